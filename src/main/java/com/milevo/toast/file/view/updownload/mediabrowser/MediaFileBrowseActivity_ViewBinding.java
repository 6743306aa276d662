/*
 * Binds the activity's count text, list and upload button from a view hierarchy and routes upload
 * clicks to clickUploadBtn. unbind reverses this so the views can be released.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class MediaFileBrowseActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {

    private MediaFileBrowseActivity target;

    private View uploadButtonView;

    @UiThread
    public MediaFileBrowseActivity_ViewBinding(final MediaFileBrowseActivity target, final View source) {
        super(target, source);

        this.target = target;

        View view;
        target.mCountTextView = Utils.findRequiredViewAsType(source, R.id.count_textview, "field 'mCountTextView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        // Looks the upload button up once and uses the view for both the field and the click
        // listener.
        view = Utils.findRequiredView(source, R.id.upload_button, "field 'mUploadButton' and method 'clickUploadBtn'");
        target.mUploadButton = Utils.castView(view, R.id.upload_button, "field 'mUploadButton'", Button.class);
        uploadButtonView = view;
        // The debouncing listener drops rapid repeat clicks before clickUploadBtn runs.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.clickUploadBtn();
            }
        });
        target.mColorA = ContextCompat.getColor(source.getContext(), R.color.A);
    }

    @Override
    public void unbind() {
        MediaFileBrowseActivity target = this.target;

        // A second unbind throws, because target was already nulled by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.mCountTextView = null;
        target.mRecyclerView = null;
        target.mUploadButton = null;
        // Removes the click listener so the button no longer holds a reference back to the
        // activity.
        uploadButtonView.setOnClickListener(null);
        uploadButtonView = null;
        super.unbind();
    }
}
