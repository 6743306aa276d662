/*
 * Binds PushSettingActivity's three switch fields to their layout views by id and clears them
 * again on unbind, on top of the base activity binding.
 */
package com.milevo.toast.file.view.setting.push;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class PushSettingActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    private PushSettingActivity target;

    @UiThread
    public PushSettingActivity_ViewBinding(PushSettingActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType fails at once if the id is absent or the view is not a
        // SwitchCompat, so a layout mismatch shows up here rather than later.
        target.infoPushSwitch = Utils.findRequiredViewAsType(source, R.id.info_push_switch, "field 'infoPushSwitch'", SwitchCompat.class);
        target.eventPushSwitch = Utils.findRequiredViewAsType(source, R.id.event_push_switch, "field 'eventPushSwitch'", SwitchCompat.class);
        target.backgroundNotificationSwitch = Utils.findRequiredViewAsType(source, R.id.background_notification_switch, "field 'backgroundNotificationSwitch'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        PushSettingActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.infoPushSwitch = null;
        target.eventPushSwitch = null;
        target.backgroundNotificationSwitch = null;

        super.unbind();
    }
}
