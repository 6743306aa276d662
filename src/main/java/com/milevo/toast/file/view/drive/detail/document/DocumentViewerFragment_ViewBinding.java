/*
 * Connects the fragment's view fields and two click handlers to an inflated layout, and undoes
 * that on unbind. The constructor looks up each required id, which fails when a view is missing or
 * has the wrong type. It wraps the two clicks in debouncing listeners that call clickOpenUrlButton
 * and clickLaunchApp. The two clickable views are kept, so unbind can detach their listeners after
 * clearing the fragment's fields.
 */
package com.milevo.toast.file.view.drive.detail.document;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;
import com.milevo.toast.file.view.drive.detail.document.viewer.DocumentView;

public class DocumentViewerFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null marks the bindings as already cleared.
     */
    private DocumentViewerFragment target;

    /**
     * Kept only so that unbind can remove their click listeners.
     */
    private View launchOtherAppView;
    private View openUrlButtonView;

    @UiThread
    public DocumentViewerFragment_ViewBinding(final DocumentViewerFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent from the source view or the view is not of the requested
        // type.
        target.documentView = Utils.findRequiredViewAsType(source, R.id.documentView, "field 'documentView'", DocumentView.class);
        target.mPageNumberTextView = Utils.findRequiredViewAsType(source, R.id.page_number_text, "field 'mPageNumberTextView'", TextView.class);
        target.hashTagViewer = Utils.findRequiredViewAsType(source, R.id.hash_tag_viewer, "field 'hashTagViewer'", HashTagViewer.class);
        // The description names both the field and the method, so a missing view is reported
        // against both.
        view = Utils.findRequiredView(source, R.id.open_url_button, "field 'openUrlButton' and method 'clickOpenUrlButton'");
        target.openUrlButton = Utils.castView(view, R.id.open_url_button, "field 'openUrlButton'", Button.class);
        openUrlButtonView = view;
        // The debouncing listener drops rapid repeat clicks before they reach the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickOpenUrlButton();
            }
        });
        target.fileViewLayout = Utils.findRequiredView(source, R.id.include_file_viewer, "field 'fileViewLayout'");
        target.textView = Utils.findRequiredViewAsType(source, R.id.file_viewer_textview, "field 'textView'", TextView.class);
        target.fileIconImageView = Utils.findRequiredViewAsType(source, R.id.file_viewer_normal_icon, "field 'fileIconImageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.file_viewer_launch_other_app, "field 'launchOtherAppBtn' and method 'clickLaunchApp'");
        target.launchOtherAppBtn = Utils.castView(view, R.id.file_viewer_launch_other_app, "field 'launchOtherAppBtn'", Button.class);
        launchOtherAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickLaunchApp();
            }
        });
        target.shareFileIconBgView = Utils.findRequiredView(source, R.id.share_file_viewer_icon_bg, "field 'shareFileIconBgView'");
        target.fileIconBgView = Utils.findRequiredView(source, R.id.file_viewer_icon_bg, "field 'fileIconBgView'");
        target.centerGuideline = Utils.findRequiredViewAsType(source, R.id.center_guide, "field 'centerGuideline'", Guideline.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DocumentViewerFragment target = this.target;
        // A second unbind throws instead of failing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields stops the fragment from holding views after its view is destroyed.
        target.documentView = null;
        target.mPageNumberTextView = null;
        target.hashTagViewer = null;
        target.openUrlButton = null;
        target.fileViewLayout = null;
        target.textView = null;
        target.fileIconImageView = null;
        target.launchOtherAppBtn = null;
        target.shareFileIconBgView = null;
        target.fileIconBgView = null;
        target.centerGuideline = null;

        // Listeners are removed so the views no longer refer to the fragment.
        openUrlButtonView.setOnClickListener(null);
        openUrlButtonView = null;
        launchOtherAppView.setOnClickListener(null);
        launchOtherAppView = null;
    }
}
