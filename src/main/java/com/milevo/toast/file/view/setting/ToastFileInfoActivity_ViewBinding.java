/*
 * Binds the required content view of ToastFileInfoActivity into mContentView and clears it again
 * in unbind. unbind may run once; a second call throws IllegalStateException.
 */
package com.milevo.toast.file.view.setting;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class ToastFileInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private ToastFileInfoActivity target;

    @UiThread
    public ToastFileInfoActivity_ViewBinding(ToastFileInfoActivity target, View view) {
        super(target, view);
        this.target = target;
        target.mContentView = Utils.findRequiredView(view, R.id.content, "field 'mContentView'");
    }

    @Override
    public void unbind() {
        ToastFileInfoActivity target = this.target;
        if (target != null) {
            // Nulling target first is what makes a later unbind reach the throw.
            this.target = null;
            target.mContentView = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
