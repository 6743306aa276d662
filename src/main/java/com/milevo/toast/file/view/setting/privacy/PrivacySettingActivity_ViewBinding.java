/*
 * Binds PrivacySettingActivity's view fields and its change-password click handler to a view
 * hierarchy, and clears them again. The constructor looks up each view by id and assigns it to the
 * activity. unbind nulls those fields, detaches the click listener and then calls the parent
 * unbind. A second unbind throws IllegalStateException.
 */
package com.milevo.toast.file.view.setting.privacy;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class PrivacySettingActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {

    private PrivacySettingActivity activity;
    private View changePasswordCell;

    @UiThread
    public PrivacySettingActivity_ViewBinding(PrivacySettingActivity target, View source) {
        super(target, source);

        activity = target;
        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.lockScreenSwitch = Utils.findRequiredViewAsType(source, R.id.setting_item_lock_screen_switch, "field 'lockScreenSwitch'", SwitchCompat.class);
        target.changePasswordCellGroup = Utils.findRequiredViewAsType(source, R.id.change_password_cell_group, "field 'changePasswordCellGroup'", Group.class);
        target.recyclerView =  Utils.findRequiredViewAsType(source,R.id.recyclerview,"field 'recyclerView'",RecyclerView.class);
        target.loginHistoryEmptyTextGroup =  Utils.findRequiredViewAsType(source,R.id.logged_in_platform_empty_text_group,"field 'loginHistoryEmptyTextGroup'",Group.class);

        changePasswordCell = Utils.findRequiredView(source, R.id.setting_cell_change_lock_screen_password, "method 'clickLockScreenChangePassword'");
        // DebouncingOnClickListener drops repeat clicks that arrive before the next frame, so a
        // quick double tap opens one change-password dialog.
        changePasswordCell.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickLockScreenChangePassword();
            }
        });

    }

    @Override
    public void unbind() {
        PrivacySettingActivity target = activity;

        // A null activity means unbind already ran on this binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        activity = null;

        target.lockScreenSwitch = null;
        target.changePasswordCellGroup = null;
        target.recyclerView = null;
        target.loginHistoryEmptyTextGroup = null;

        changePasswordCell.setOnClickListener(null);
        changePasswordCell = null;

        // The parent binding is cleared last, after this class's own fields.
        super.unbind();
    }
}
