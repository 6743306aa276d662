/*
 * Binder that ButterKnife.bind uses for TitleLabelViewHolder. The constructor requires a TextView
 * with id text_view in the row and assigns it to titleView; unbind sets it back to null.
 */
package com.milevo.toast.file.view.navigation.drawer.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class TitleLabelViewHolder_ViewBinding implements Unbinder {

    private TitleLabelViewHolder target;

    @UiThread
    public TitleLabelViewHolder_ViewBinding(TitleLabelViewHolder target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'titleView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TitleLabelViewHolder target = this.target;
        // A second unbind throws IllegalStateException, because the first call already set target
        // to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
    }

}
