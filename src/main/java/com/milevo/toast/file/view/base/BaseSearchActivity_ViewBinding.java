/*
 * Binds BaseSearchActivity's searchView after the base binding runs, and clears it again on
 * unbind.
 */
package com.milevo.toast.file.view.base;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class BaseSearchActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private BaseSearchActivity target;

    @UiThread
    public BaseSearchActivity_ViewBinding(BaseSearchActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws if source has no R.id.search_view or that view is not a SearchView.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    }

    @Override
    public void unbind() {
        BaseSearchActivity target = this.target;
        // A second unbind throws because target was nulled by the first; the field is cleared
        // before the superclass releases its own bindings.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.searchView = null;
            super.unbind();
        }
    }
}
