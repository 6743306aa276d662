/*
 * Binds the activity's RecyclerView field to R.id.recyclerview on construction and clears it again
 * on unbind, on top of what the base binding handles.
 */
package com.milevo.toast.file.view.main.tab.current.favorite;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class FavoriteFolderConfigureActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {

    private FavoriteFolderConfigureActivity activity;

    @UiThread
    public FavoriteFolderConfigureActivity_ViewBinding(FavoriteFolderConfigureActivity activity, View source) {
        super(activity, source);

        this.activity = activity;

        // findRequiredViewAsType throws if the view is missing or of another type, so the layout
        // must contain R.id.recyclerview as a RecyclerView.
        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview,
                "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FavoriteFolderConfigureActivity activity = this.activity;

        // A second unbind finds activity already null and throws instead of clearing twice.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.activity = null;

        activity.mRecyclerView = null;

        super.unbind();
    }
}
