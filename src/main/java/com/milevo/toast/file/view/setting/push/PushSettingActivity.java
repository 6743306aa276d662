/*
 * Shows and edits push-notification preferences with three switches. Info push and event push are
 * saved to the server through PushSettingViewModel, while the background-notification switch
 * writes straight to AppPreferences. The loaded setting flows from the view model's pushResult
 * into onPushLoaded, which copies it onto the switches and then attaches the toggle listeners.
 * Each toggle builds a Push from the current state of both server-backed switches and saves it,
 * and the outcome comes back through saveResult into handleSaveResult. On any error, or when the
 * turn-off dialog is dismissed, refreshSwitches rolls the switches back to the view model's last
 * known setting.
 */
package com.milevo.toast.file.view.setting.push;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.push.Push;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.history.PushRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;

public class PushSettingActivity extends BaseAppCompatActivity {

    @BindView(R.id.info_push_switch)
    SwitchCompat infoPushSwitch;
    @BindView(R.id.event_push_switch)
    SwitchCompat eventPushSwitch;
    @BindView(R.id.background_notification_switch)
    SwitchCompat backgroundNotificationSwitch;

    /**
     * True only from an event-push toggle until the next non-LOADING save result, so the dated
     * toast appears for event-push changes and not for info-push saves.
     */
    private boolean userChanged;
    private PushSettingViewModel viewModel;
    /**
     * Kept as fields so refreshSwitches can detach and re-attach the same listener instances.
     */
    private final CompoundButton.OnCheckedChangeListener infoPushListener = (buttonView, isChecked) -> onInfoPushToggled(buttonView, isChecked);
    private final CompoundButton.OnCheckedChangeListener eventPushListener = (buttonView, isChecked) -> onEventPushToggled(buttonView, isChecked);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid() returns true, onCreate stops here, before any layout or view
        // model is set up.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_setting_push);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }

        setToolbarTitle(getString(R.string.label_push_setting_title));
    }

    private void onInfoPushToggled(CompoundButton buttonView, boolean isChecked) {
        // Turning info push off needs confirmation first.
        if (isChecked) {
            savePushSetting();
        } else {
            // The switch already shows unchecked here; the dialog either saves that state or rolls
            // it back when dismissed.
            showPushOffDialog();
        }
    }

    private void onEventPushToggled(CompoundButton buttonView, boolean isChecked) {
        // Marks this save as user-driven so handleSaveResult shows the event-push toast on
        // success.
        userChanged = true;
        savePushSetting();
    }

    /**
     * Reads both switches at call time, so a save started by either one sends the full pair; for
     * example, info on and event off sends notification true and ad false.
     */
    private void savePushSetting() {
        Push push = new Push();
        push.setNotificationAgreement(infoPushSwitch.isChecked());
        push.setAdAgreement(eventPushSwitch.isChecked());
        viewModel.updatePush(push);
    }

    private void setupViewModel() {
        // The factory always builds a PushSettingViewModel around the shared PushRepository
        // instance, whatever class is requested.
        viewModel = new ViewModelProvider(this, new PushSettingViewModel.Factory(PushRepository.getInstance())).get(PushSettingViewModel.class);
        // Observing pushResult is what runs the load mapping, which stores the setting in the view
        // model before onPushLoaded reads it.
        viewModel.getPushResult().observe(this, resource -> onPushLoaded(resource));
        viewModel.getSaveResult().observe(this, resource -> handleSaveResult(resource));
    }

    private void showPushOffDialog() {
        showConfirmDialogFull(null,
                getString(R.string.message_confirm_device_push_off),
                getString(R.string.btn_cancel),
                getString(R.string.btn_push_off),
                false,
                false,
                null,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isCanceled) {
                        savePushSetting();
                    }

                    @Override
                    public void onDismiss(boolean canceled) {
                        // Restores both switches from the view model's stored setting, so a
                        // cancelled turn-off puts info push back on.
                        refreshSwitches();
                    }
                });
    }

    private void init() {
        setupViewModel();
    }

    /**
     * Precondition: the view model's stored setting is non-null, since its agreements are read
     * without a check.
     */
    private void refreshSwitches() {
        Push push = viewModel.getPushSetting();
        boolean notificationAgreement = push.isNotificationAgreement();

        // Detach the listeners while updating, so that setting the values does not trigger them.
        infoPushSwitch.setOnCheckedChangeListener(null);
        eventPushSwitch.setOnCheckedChangeListener(null);

        infoPushSwitch.setChecked(notificationAgreement);
        eventPushSwitch.setChecked(push.isAdAgreement());

        infoPushSwitch.setOnCheckedChangeListener(infoPushListener);
        eventPushSwitch.setOnCheckedChangeListener(eventPushListener);

        // background-notification
        backgroundNotificationSwitch.setChecked(AppPreferences.isCanStartBackgroundService());
        backgroundNotificationSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> AppPreferences.setCanStartBackgroundService(isChecked));
    }

    private void showEventPushToast(boolean isChecked) {
        // In this pattern the month and day are not zero-padded, and the date ends with a dot.
        String date = DateTimeFormats.formatDateWithPattern(System.currentTimeMillis(), "yyyy.M.d.");

        String message;

        if (isChecked) {
            message = getString(R.string.message_event_push_on, date);
        } else {
            message = getString(R.string.message_event_push_off, date);
        }

        ToastHelper.showToast(message);
    }

    private void handleError(Throwable errorObj) {
        if (errorObj == null) {
            return;
        }

        // JSON parse failures get the no-response message; Volley errors are logged and offered to
        // handleNetworkError first, falling back to the generic network message; any other
        // Throwable shows nothing.
        if (errorObj instanceof JSONException) {
            showErrorMessage(getString(R.string.no_response_error));
        } else if (errorObj instanceof VolleyError) {
            VolleyError error = (VolleyError) errorObj;
            BaseLog.d(ErrorClassifier.getErrorBody(error));

            if (!handleNetworkError(ErrorClassifier.toNetworkResponseError(error))) {
                showErrorMessage(getString(R.string.network_error));
            }
        }

        // Every non-null error reverts the switches to the last known setting, which undoes a
        // toggle whose save failed.
        refreshSwitches();
    }

    private void handleSaveResult(Resource<Object> result) {
        if (result == null) {
            return;
        }

        switch (result.status) {
            case SUCCESS:
                if (userChanged) {
                    // Reads the switch after the save, so the toast reports the event-push state
                    // now on screen.
                    showEventPushToast(eventPushSwitch.isChecked());
                }
                break;
            case ERROR:
                handleError(result.error);
                break;
            default:
                break;
        }

        // LOADING keeps the flag, so the later SUCCESS or ERROR of the same save can still see it.
        if (result.status != Status.LOADING) {
            userChanged = false;
        }
    }

    private void onPushLoaded(Resource<Push> result) {
        if (result == null) {
            return;
        }

        switch (result.status) {
            case SUCCESS:
                Push push = result.data;
                // A SUCCESS without data leaves the switches and their listeners as they were.
                if (push != null) {
                    refreshSwitches();
                    infoPushSwitch.setOnCheckedChangeListener(infoPushListener);
                    eventPushSwitch.setOnCheckedChangeListener(eventPushListener);
                }
                break;
            case ERROR:
                handleError(result.error);
                break;
            default:
                break;
        }
    }
}
