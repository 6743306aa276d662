/*
 * Binds the activity's spinner, list and status text fields to views found in the source view, and
 * clears them again on unbind. The constructor requires each view to exist with the expected type.
 * unbind clears the fields before the base class unbinds its own.
 */
package com.milevo.toast.file.view.updownload.remoteupload;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonSpinner;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class RemoteUploadListActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private RemoteUploadListActivity target;

    @UiThread
    public RemoteUploadListActivity_ViewBinding(RemoteUploadListActivity target, View source) {
        super(target, source);

        this.target = target;

        target.deviceSpinner = Utils.findRequiredViewAsType(source, R.id.device_spinner, "field 'deviceSpinner'", CommonSpinner.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.totalStatusTextView = Utils.findRequiredViewAsType(source, R.id.total_status_textview, "field 'totalStatusTextView'",
                TextView.class);
    }

    @Override
    public void unbind() {
        RemoteUploadListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target first makes a second unbind call throw instead of clearing the fields
        // again.
        this.target = null;

        target.deviceSpinner = null;
        target.recyclerView = null;
        target.totalStatusTextView = null;

        super.unbind();
    }
}
