/*
 * Looks up the activity's RecyclerView and status TextView by id when constructed, and clears both
 * references in unbind, after which a second unbind throws.
 */
package com.milevo.toast.file.view.updownload.download;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class DownloadListActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {

    private DownloadListActivity activity;

    @UiThread
    public DownloadListActivity_ViewBinding(DownloadListActivity activity, View source) {
        super(activity, source);
        this.activity = activity;

        // findRequiredViewAsType throws when the id is missing from the layout or has another
        // type, so the layout must contain both views.
        activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview,
                                        "field 'recyclerView'", RecyclerView.class);
        activity.totalStatusTextView = Utils.findRequiredViewAsType(source, R.id.total_status_textview,
                                               "field 'totalStatusTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        DownloadListActivity target = activity;
        // activity is cleared on the first unbind, so a second call fails here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        activity = null;

        target.recyclerView = null;
        target.totalStatusTextView = null;

        // The base class unbinds after this class has cleared its own fields.
        super.unbind();
    }

}
