/*
 * Wires SocketFileInfoActivity's container and six detail views to their layout ids and clears
 * them on unbind. It extends the base activity binding, which is set up first and torn down last.
 */
package com.milevo.toast.file.view.socket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class SocketFileInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private SocketFileInfoActivity target;

    @UiThread
    public SocketFileInfoActivity_ViewBinding(SocketFileInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        // The container only has to exist and stays a plain View, while each other view must be an
        // ImageView or TextView or binding fails at once.
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.fileIconImageView = Utils.findRequiredViewAsType(source, R.id.file_information_drive_icon, "field 'fileIconImageView'", ImageView.class);
        target.typeTextView = Utils.findRequiredViewAsType(source, R.id.file_type_content, "field 'typeTextView'", TextView.class);
        target.sizeTextView = Utils.findRequiredViewAsType(source, R.id.file_size_content, "field 'sizeTextView'", TextView.class);
        target.pathTextView = Utils.findRequiredViewAsType(source, R.id.file_path_content, "field 'pathTextView'", TextView.class);
        target.ownerTextView = Utils.findRequiredViewAsType(source, R.id.file_owner_content, "field 'ownerTextView'", TextView.class);
        target.modifiedTextView = Utils.findRequiredViewAsType(source, R.id.file_modified_content, "field 'modifiedTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SocketFileInfoActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws and the views are
        // released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.fileIconImageView = null;
        target.typeTextView = null;
        target.sizeTextView = null;
        target.pathTextView = null;
        target.ownerTextView = null;
        target.modifiedTextView = null;

        // The base binding is released after this class's fields, the reverse of the construction
        // order.
        super.unbind();
    }
}
