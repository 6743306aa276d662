/*
 * Connects the viewer fragment's annotated fields to views in its inflated layout. The constructor
 * looks up all four views by id and routes clicks on the launch button to clickLaunchApp. unbind
 * reverses that, and a second call throws.
 */
package com.milevo.toast.file.view.remote.file;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class RemoteFileViewerFragment_ViewBinding implements Unbinder {
    private RemoteFileViewerFragment target;
    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View launchOtherAppView;

    @UiThread
    public RemoteFileViewerFragment_ViewBinding(final RemoteFileViewerFragment target, View source) {
        this.target = target;

        // The Utils lookups fail when the view is absent or of the wrong type, naming the field in
        // the message.
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.file_viewer_textview, "field 'mTextView'", TextView.class);
        target.mFileIconView = Utils.findRequiredViewAsType(source, R.id.file_viewer_normal_icon, "field 'mFileIconView'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.file_viewer_launch_other_app, "field 'mLaunchOtherAppBtn' and method 'clickLaunchApp'");
        target.mLaunchOtherAppBtn = Utils.castView(view, R.id.file_viewer_launch_other_app, "field 'mLaunchOtherAppBtn'", Button.class);
        this.launchOtherAppView = view;
        // The debouncing listener suppresses rapid repeat taps before calling clickLaunchApp.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickLaunchApp();
            }
        });
        target.fileIconBgView = Utils.findRequiredView(source, R.id.file_viewer_icon_bg, "field 'fileIconBgView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoteFileViewerFragment remoteFileViewerFragment = this.target;
        // A null target means unbind already ran.
        if (remoteFileViewerFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        remoteFileViewerFragment.mTextView = null;
        remoteFileViewerFragment.mFileIconView = null;
        remoteFileViewerFragment.mLaunchOtherAppBtn = null;
        remoteFileViewerFragment.fileIconBgView = null;
        this.launchOtherAppView.setOnClickListener(null);
        this.launchOtherAppView = null;
    }
}
