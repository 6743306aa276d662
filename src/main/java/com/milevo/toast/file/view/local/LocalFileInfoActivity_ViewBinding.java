/*
 * Binds and releases LocalFileInfoActivity's view fields for ButterKnife. The constructor chains
 * to the base binding and then looks up each annotated view in source by id. The lookup fails,
 * naming the quoted field, if a required view is missing or has the wrong type. unbind nulls the
 * same fields in reverse.
 */
package com.milevo.toast.file.view.local;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class LocalFileInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {

    /**
     * Cleared by unbind; a null value marks this binding as already released.
     */
    private LocalFileInfoActivity target;

    @UiThread
    public LocalFileInfoActivity_ViewBinding(LocalFileInfoActivity target, View source) {
        super(target, source);
        this.target = target;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
        target.mFileIconImageView = Utils.findRequiredViewAsType(source, R.id.file_information_drive_icon, "field 'mFileIconImageView'", ImageView.class);
        target.mTypeTextView = Utils.findRequiredViewAsType(source, R.id.file_type_content, "field 'mTypeTextView'", TextView.class);
        target.mSizeTextView = Utils.findRequiredViewAsType(source, R.id.file_size_content, "field 'mSizeTextView'", TextView.class);
        target.mPathTextView = Utils.findRequiredViewAsType(source, R.id.file_path_content, "field 'mPathTextView'", TextView.class);
        target.mModifiedTextView = Utils.findRequiredViewAsType(source, R.id.file_modified_content, "field 'mModifiedTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        LocalFileInfoActivity target = this.target;
        if (target == null) {
            // A second unbind is treated as an error rather than ignored.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mToolbar = null;
            target.mContainer = null;
            target.mFileIconImageView = null;
            target.mTypeTextView = null;
            target.mSizeTextView = null;
            target.mPathTextView = null;
            target.mModifiedTextView = null;
            // This class's fields are cleared before the base class releases its own bindings.
            super.unbind();
        }
    }
}
