/*
 * Binds RemoteDeviceInfoActivity to its layout. The constructor stores the required RecyclerView
 * in mRecyclerView and sends taps on the add-service guide cell to clickAddServiceGuide through a
 * debouncing listener. unbind clears the field and the listener, then defers to the base binding.
 * It may run once; a second call throws IllegalStateException.
 */
package com.milevo.toast.file.view.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class RemoteDeviceInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private RemoteDeviceInfoActivity target;
    /**
     * This cell is held only so unbind can remove its click listener.
     */
    private View addServiceGuideCell;

    @UiThread
    public RemoteDeviceInfoActivity_ViewBinding(final RemoteDeviceInfoActivity target, View view) {
        super(target, view);
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        View guideView = Utils.findRequiredView(view, R.id.setting_cell_add_service_guide, "method 'clickAddServiceGuide'");
        this.addServiceGuideCell = guideView;
        // The debouncing listener drops a tap that comes right after an accepted one, so a quick
        // double tap opens the tutorial once.
        guideView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickAddServiceGuide();
            }
        });
    }

    @Override
    public void unbind() {
        RemoteDeviceInfoActivity target = this.target;
        if (target != null) {
            // target is cleared first, so a repeat call falls through to the throw.
            this.target = null;
            target.mRecyclerView = null;
            this.addServiceGuideCell.setOnClickListener(null);
            this.addServiceGuideCell = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
