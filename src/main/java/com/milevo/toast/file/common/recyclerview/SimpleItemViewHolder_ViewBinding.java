/*
 * Fills SimpleItemViewHolder.textView from the view with id text_view, failing when that view is
 * missing or of another type; unbind clears the field. unbind drops its target before clearing, so
 * a second call throws IllegalStateException.
 */
package com.milevo.toast.file.common.recyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class SimpleItemViewHolder_ViewBinding implements Unbinder {
    private SimpleItemViewHolder target;

    @UiThread
    public SimpleItemViewHolder_ViewBinding(SimpleItemViewHolder target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SimpleItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
    }
}
