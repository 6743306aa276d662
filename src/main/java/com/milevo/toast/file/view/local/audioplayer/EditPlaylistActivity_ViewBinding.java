/*
 * Connects EditPlaylistActivity's topSelectModeBar field to the view with id top_select_mode_bar,
 * and clears it again on unbind. A second unbind throws IllegalStateException.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;

public class EditPlaylistActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private EditPlaylistActivity target;

    @UiThread
    public EditPlaylistActivity_ViewBinding(EditPlaylistActivity target, View source) {
        super(target, source);

        this.target = target;

        // Throws when the id is missing or the view is not a TopSelectModeBar.
        target.topSelectModeBar = Utils.findRequiredViewAsType(source, R.id.top_select_mode_bar, "field 'topSelectModeBar'", TopSelectModeBar.class);
    }

    @Override
    public void unbind() {
        EditPlaylistActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Set to null first so that a repeated unbind fails the check above.
        this.target = null;

        target.topSelectModeBar = null;

        super.unbind();
    }
}
