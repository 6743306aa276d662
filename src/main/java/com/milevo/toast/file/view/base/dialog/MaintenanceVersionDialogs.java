/*
 * Shows the dialogs an activity raises for service maintenance, forced updates, startup failure
 * and remote version notices, and starts the background version and maintenance check service.
 * checkMaintenanceAndVersion checks the error payload first through handleMaintenanceResponse. It
 * then parses the launching payload and saves the client version into AppSession. Finally it
 * either shows the maintenance dialog or passes the parsed version, which may be null, to the
 * activity's checkMinVersion. The maintenance, failure and must-update dialogs exit the app
 * through finishAffinityAndExit on both confirm and dismiss, while the remote version dialog
 * navigates onward instead.
 */
package com.milevo.toast.file.view.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.maintenance.MaintenanceDialogFragment;
import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckService;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.initialinfo.MaintenanceByLaunching;
import com.milevo.toast.file.model.initialinfo.ToastVersion;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONObject;

/**
 * 점검/버전 관련 다이얼로그 유틸 클래스.
 */
public class MaintenanceVersionDialogs {

    /**
     * Runs from both confirm and dismiss, so the user moves on either way. A remote entry opens
     * the remote device info screen with argument 3; otherwise it opens the remote screen at
     * REMOTE_ENTRY. The check service starts afterwards only when shouldCheck is true.
     */
    private static void navigateAfterUpdate(FragmentManager fm, BaseAppCompatActivity activity, boolean shouldCheck, boolean isRemoteEntry) {
        if (isRemoteEntry) {
            ActivityNavigator.openRemoteDeviceInfo(activity, 3);
        } else {
            ActivityNavigator.openRemote(activity, 0, ContentMainFragmentType.REMOTE_ENTRY, null);
        }
        if (shouldCheck) {
            startVersionCheckService(fm, activity);
        }
    }

    /**
     * 업데이트 버전을 체크하는 서비스 시작.
     */
    public static void startVersionCheckService(FragmentManager fm, Activity activity) {
        // Skips enqueueing while the service is already running, so repeated calls do not queue
        // duplicate work.
        if (!AppUtils.isServiceRunning(AppApplication.appContext, VersionAndMaintenanceCheckService.class)) {
            VersionAndMaintenanceCheckService.enqueue(activity.getApplicationContext());
        }
    }

    /**
     * 점검 및 버전체크
     *
     * @param fm 프래그먼트 메니저
     * @param activity 액티비티
     * @param data 데이터
     * @param errJsondata 에러정보 데이터
     */
    public static void checkMaintenanceAndVersion(FragmentManager fm, BaseAppCompatActivity activity, String data, String errJsondata) {
        // The error payload takes priority, and when it signals maintenance the launching data is
        // never parsed.
        if (handleMaintenanceResponse(fm, activity, errJsondata)) return;

        // Stays null when data is null or parsing fails before the client version is read, so
        // checkMinVersion then receives null.
        ToastVersion toastVersion = null;
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                JSONObject launchingJson = json.getJSONObject("launching");

                String toastVersionJson = launchingJson.getJSONObject("client").toString();
                toastVersion = JsonUtil.fromJson(toastVersionJson, ToastVersion.class);
                // The version is saved before the maintenance code is inspected, so it is stored
                // even when the maintenance dialog ends the flow.
                AppSession.saveToastVersion(toastVersion, toastVersionJson);

                MaintenanceByLaunching maintenance = JsonUtil.fromJsonObject(launchingJson.getJSONObject("maintenance"), MaintenanceByLaunching.class);
                // A null code throws a NullPointerException here, which the catch below logs
                // before falling through to checkMinVersion.
                if (maintenance.getCode().equals("MAINTENANCE")) {
                    // Empty timestamps become null, so the dialog omits its date line. A
                    // non-numeric value throws NumberFormatException, which is caught below.
                    Long startTimestamp = TextUtils.isEmpty(maintenance.getStartTimestamp()) ? null : Long.valueOf(maintenance.getStartTimestamp());
                    Long endTimestamp = TextUtils.isEmpty(maintenance.getEndTimestamp()) ? null : Long.valueOf(maintenance.getEndTimestamp());
                    showMaintenanceDialog(fm, activity, startTimestamp, endTimestamp);
                    return;
                }
            } catch (Exception e) {
                // Any missing key ("launching", "client", "maintenance") or bad value only gets
                // logged, and control continues to the version check with whatever toastVersion
                // was set.
                BaseLog.d("checkMaintenanceAndVersion Exception> " + e);
            }
        }
        // Reached only when no maintenance dialog was shown.
        activity.checkMinVersion(toastVersion);
    }

    /**
     * 점검 및 버전 에러 처리
     *
     * @param fm 프래그먼트 메니저
     * @param activity 액티비티
     * @param errJsondata 에러JSON데이터
     */
    public static boolean handleMaintenanceResponse(FragmentManager fm, BaseAppCompatActivity activity, String errJsondata) {
        // Returns true only after showing the maintenance dialog for an error that maps to code
        // 953. Null input, an unparsed header or any other code returns false so the caller
        // carries on.
        if (errJsondata == null) return false;

        Header header = ErrorClassifier.parseHeader(errJsondata);
        // 953: 점검 중 에러 코드
        if (header != null && ErrorCodeMapper.getCodeFromMessage(header.getResultCode(), header.getDetailMessage()) == 953) {
            Message message = header.getDetailMessage();
            showMaintenanceDialog(fm, activity, message.getStartTimestamp(), message.getEndTimestamp());
            return true;
        }
        return false;
    }


    /**
     * Every path out of this dialog, confirm or dismiss, exits the app, so a failure here is
     * terminal.
     */
    public static void showFailureDialog(FragmentManager fm, BaseAppCompatActivity activity) {
        Context context = AppApplication.appContext;
        DialogShower.showConfirmDialogWithTag(fm, activity, context.getString(R.string.failure_title),
                context.getString(R.string.failure_message),
                null, context.getString(R.string.btn_ok),
                false, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checked) {
                        AppUtils.finishAffinityAndExit(activity);
                    }

                    @Override
                    public void onDismiss(boolean checked) {
                        AppUtils.finishAffinityAndExit(activity);
                    }
                }, "TAG_MAINTENANCE_DIALOG");
    }

    /**
     * 업데이트를 유도하는 다이얼로그를 노출한다.
     *
     * @param fragmentManager 프래그먼트 매니저
     */
    public static void showMustUpdateDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity, String url) {
        Context context = AppApplication.appContext;
        DialogShower.showConfirmDialogWithTag(fragmentManager, activity, context.getString(R.string.error_update_dialog_title),
                context.getString(R.string.message_must_update),
                null, context.getString(R.string.btn_update),
                false, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checked) {
                        // Hands the url to whichever app handles ACTION_VIEW, then exits this app
                        // regardless of whether that launch succeeds.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        AppUtils.finishAffinityAndExit(activity);
                    }

                    @Override
                    public void onDismiss(boolean checked) {
                        AppUtils.finishAffinityAndExit(activity);
                    }
                }, "TAG_UPDATE_DIALOG");
    }

    /**
     * A missing detail message yields null timestamps, which makes the dialog appear without a
     * date range.
     */
    public static void showMaintenanceFromError(FragmentManager fragmentManager, BaseAppCompatActivity activity, NetworkResponseError errorResponse) {
        Message message = errorResponse.getDetailMessage();
        Long startTimestamp = message == null ? null : message.getStartTimestamp();
        Long endTimestamp = message == null ? null : message.getEndTimestamp();
        showMaintenanceDialog(fragmentManager, activity, startTimestamp, endTimestamp);
    }

    /**
     * 서비스 점검 다이얼로그를 노출한다.
     */
    public static void showMaintenanceDialog(FragmentManager fm, BaseAppCompatActivity activity, Long startTimestamp, Long endTimestamp) {
        Context context = AppApplication.appContext;
        String maintenanceDateStr = null;
        // The date line is built only when both timestamps are present; otherwise null is passed
        // and no range is shown.
        if (startTimestamp != null && endTimestamp != null) {
            boolean isSameDay = DateTimeFormats.isSameDay(startTimestamp, endTimestamp);

            String startTimeStr = DateTimeFormats.formatDateWithPattern(startTimestamp, "MM/dd(EEE) HH:mm");

            String endTimeStr;
            // When start and end fall on the same day, the end shows only "HH:mm" after a full
            // "MM/dd(EEE) HH:mm" start. Otherwise the end repeats the full date pattern.
            if (isSameDay) {
                endTimeStr = DateTimeFormats.formatDateWithPattern(endTimestamp, "HH:mm");
            } else {
                endTimeStr = DateTimeFormats.formatDateWithPattern(endTimestamp, "MM/dd(EEE) HH:mm");
            }
            maintenanceDateStr = context.getString(R.string.maintenance_date, startTimeStr, endTimeStr);
        }

        DialogShower.showMaintenanceDialog(fm, activity, context.getString(R.string.maintenance_title),
                context.getString(R.string.maintenance_message),
                null, context.getString(R.string.btn_ok),
                maintenanceDateStr, new MaintenanceDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.finishAffinityAndExit(activity);
                    }

                    @Override
                    public void onDismiss() {
                        AppUtils.finishAffinityAndExit(activity);
                    }
                });
    }

    public static void showVersionUpdateDialog(FragmentManager fm, BaseAppCompatActivity activity, String message, boolean shouldCheck, boolean isRemoteEntry) {
        // Returns early if a dialog with this tag is already showing, so repeated calls do not
        // stack. Otherwise all other dialogs are dismissed first, leaving this one alone on
        // screen.
        if (fm.findFragmentByTag("REMOTE_VERSION_UPDATE") != null) return;
        DialogShower.dismissDialogs(fm);

        DialogShower.showConfirmDialogWithTag(fm,
                activity, null, message,
                null, AppApplication.appContext.getString(R.string.btn_ok),
                false, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checked) {
                        navigateAfterUpdate(fm, activity, shouldCheck, isRemoteEntry);
                    }

                    @Override
                    public void onDismiss(boolean checked) {
                        navigateAfterUpdate(fm, activity, shouldCheck, isRemoteEntry);
                    }
                }, "REMOTE_VERSION_UPDATE");
    }

}
