/*
 * Binds the activity's toolbar and storage RecyclerView fields from the inflated view and clears
 * them on unbind; the activity checks mRecyclerView for null to detect that unbound state.
 */
package com.milevo.toast.file.view.remote.device;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class DeviceDetailActivity_ViewBinding
        extends BaseAppCompatActivity_ViewBinding
{
    private DeviceDetailActivity activity;

    @UiThread
    public DeviceDetailActivity_ViewBinding(DeviceDetailActivity activity, View source)
    {
        super(activity, source);
        this.activity = activity;
        // findRequiredViewAsType throws if the id is missing or has the wrong type; the quoted
        // field name appears in that error.
        activity.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.storage_summary_recyclerview,
                "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        // A second unbind throws. The fields are nulled before the base class unbinds its own
        // bindings.
        DeviceDetailActivity obj = activity;
        if (obj == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            activity = null;
            obj.mToolbar = null;
            obj.mRecyclerView = null;
            super.unbind();
            return;
        }
    }
}
