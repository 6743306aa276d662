/*
 * Binds the activity's list and header views by id after the base binding has run, and on unbind
 * clears them before calling the base unbind.
 */
package com.milevo.toast.file.view.setting.autoupload;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class AutoUploadSettingActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private AutoUploadSettingActivity target;

    @UiThread
    public AutoUploadSettingActivity_ViewBinding(AutoUploadSettingActivity target, View view) {
        // Calls super first, so the base class fields are bound before these two.
        super(target, view);
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.headerTextView = Utils.findRequiredViewAsType(view, R.id.folder_list_header_textview, "field 'headerTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        AutoUploadSettingActivity target = this.target;
        // A second unbind throws, because target was already set to null by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.recyclerView = null;
        target.headerTextView = null;

        super.unbind();
    }
}
