package com.milevo.toast.file.view.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.maintenance.MaintenanceDialogFragment;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.CommonRadioDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.BaseAlertDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.drive.folderchooser.FolderChooserDialogFragment;
import com.milevo.toast.file.view.local.folderchooser.DeviceFolderChooserDialogFragment;
import com.milevo.toast.file.view.local.report.CleanFileSuccessDialogFragment;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.main.ConnectionInduceDialogFragment;
import com.milevo.toast.file.view.setting.lockscreen.LockScreenDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog 처리 helper
 */
public class DialogShower {

    /**
     * 주어진 {@link FragmentManager}와 child {@link FragmentManager}에 있는 {@link DialogFragment}를 닫는다.
     * maintenance, update, lock screen dialog는 닫지 않는다.
     *
     * @param fragmentManager dialog를 닫을 {@link FragmentManager}
     */
    public static void dismissDialogs(final FragmentManager fragmentManager) {
        final List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return;
        }
        for (final Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                final DialogFragment dialogFragment = (DialogFragment) fragment;
                final String tag = dialogFragment.getTag();
                // These four tags are kept open. Two of them must match the tags used by
                // showMaintenanceDialog and showLockScreenDialog; renaming either tag makes that
                // dialog closable here. A dialog with no tag is always dismissed, and that
                // includes those shown with getTag() before being added.
                if (tag == null || !(tag.equals("MaintenanceDialogFragment") ||
                        tag.equals("TAG_MAINTENANCE_DIALOG") ||
                        tag.equals("TAG_UPDATE_DIALOG") ||
                        tag.equals("LockScreenDialogFragment"))) {
                    // dismissAllowingStateLoss lets this run even after the activity state has
                    // been saved.
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
            // Recurses into the children of every fragment, not only dialogs, so dialogs nested
            // anywhere below are closed too.
            dismissDialogs(fragment.getChildFragmentManager());
        }
    }

    /**
     * 특정 method를 wifi 경고를 수반하여 호출한다.
     *
     * @param activity       activity {@link BaseAppCompatActivity} instance
     * @param targetMethodId 호출할 method id
     * @param params         method 파라미터
     */
    public static void runWithWifiWarning(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String targetMethodId, final Object[] params, final Class[] types) {
        final Context context = AppApplication.appContext;
        // When mobile data is restricted, the target runs only after the user agrees. Dismissing
        // drops the call entirely.
        if (NetworkChangeReceiver.isMobileRestricted()) {
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    context.getString(R.string.updownload_wifi_setting_title),
                    context.getString(R.string.updownload_wifi_setting_message),
                    context.getString(R.string.btn_cancel),
                    context.getString(R.string.btn_ok),
                    false,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                            // The wifi-only setting is switched off and the change announced
                            // before the target runs, so the call starts with the new network rule
                            // already in place.
                            AppPreferences.setWifiOnly(false);
                            AppRefresher.notifyNetworkChanged();
                            MethodInvoker.callMethod(activity, targetMethodId, params, types);
                        }

                        @Override
                        public void onDismiss(boolean isChecked) {
                        }
                    });
        } else {
            MethodInvoker.callMethod(activity, targetMethodId, params, types);
        }
    }

    /**
     * 특정 method를 wifi 경고 및 중복 파일 체크를 수반하여 호출한다.
     *
     * @param activity       활동 {@link BaseAppCompatActivity} instance
     * @param checkDuplicate 중복 파일 체크 여부
     * @param targetMethodId 호출할 메소드 ID
     * @param params         파라미터 리스트
     */
    public static void runWithWifiWarningAndDuplicateCheck(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final boolean checkDuplicate, final String targetMethodId, final Object[] params, final Class[] types) {
        // Same flow as runWithWifiWarning, but the duplicate check runs after the wifi question is
        // answered, so two dialogs can appear in a row.
        final Context context = AppApplication.appContext;
        if (NetworkChangeReceiver.isMobileRestricted()) {
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    context.getString(R.string.updownload_wifi_setting_title),
                    context.getString(R.string.updownload_wifi_setting_message),
                    context.getString(R.string.btn_cancel),
                    context.getString(R.string.btn_ok),
                    false,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                            AppPreferences.setWifiOnly(false);
                            AppRefresher.notifyNetworkChanged();
                            DialogShower.runWithOptionalDuplicateFileCheck(
                                    fragmentManager,
                                    activity,
                                    checkDuplicate,
                                    targetMethodId,
                                    params,
                                    types);
                        }

                        @Override
                        public void onDismiss(boolean isChecked) {
                        }
                    });
        } else {
            DialogShower.runWithOptionalDuplicateFileCheck(
                    fragmentManager,
                    activity,
                    checkDuplicate,
                    targetMethodId,
                    params,
                    types);
        }
    }

    /**
     * Goes through the duplicate-file check only when checkDuplicate is true; otherwise the target
     * is called at once.
     */
    public static void runWithOptionalDuplicateFileCheck(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final boolean checkDuplicate, final String targetMethodId, final Object[] params, final Class[] types) {
        if (checkDuplicate) {
            DialogShower.runWithDuplicateFileCheck(fragmentManager, activity, targetMethodId, params, types);
        } else {
            MethodInvoker.callMethod(activity, targetMethodId, params, types);
        }
    }

    public static void runWithDuplicateFileCheck(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String targetMethodId, final Object[] params, final Class[] types) {
        final Context context = AppApplication.appContext;
        if (!AppPreferences.isDuplicateFileSettingDone()) {
            // The flag is set before the dialog shows, so the question is asked at most once even
            // if the dialog fails to show or the user leaves. If showing fails, the target is not
            // called on this attempt.
            AppPreferences.setDuplicateFileSettingDone();
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    context.getString(R.string.label_duplicate_file_item),
                    context.getString(R.string.duplicate_file_message),
                    context.getString(R.string.duplicate_file_dialog_cancel),
                    context.getString(R.string.duplicate_file_dialog_ok),
                    false,
                    new CommonDialogFragment.OnClickListener() {
                        // Both paths store a rename choice and then call the target. Confirming
                        // turns renaming on and dismissing turns it off, so the target runs either
                        // way.
                        @Override
                        public void onConfirm(boolean isChecked) {
                            AppPreferences.setRenameDuplicateFile(true);
                            MethodInvoker.callMethod(activity, targetMethodId, params, types);
                        }

                        @Override
                        public void onDismiss(boolean isChecked) {
                            AppPreferences.setRenameDuplicateFile(false);
                            MethodInvoker.callMethod(activity, targetMethodId, params, types);
                        }
                    });
        } else {
            MethodInvoker.callMethod(activity, targetMethodId, params, types);
        }
    }

    /**
     * {@link CleanFileSuccessDialogFragment}을 보여준다.
     *
     * @param fragmentManager          {@link FragmentManager} 객체
     * @param activity                 activity {@link BaseAppCompatActivity} 인스턴스
     * @param localReportContentType   {@link LocalReportContentType} 객체
     * @param cleanedFileSize          total size of the deleted files
     * @param deletedFileCount         number of deleted files
     * @param onDialogDismissListener  dialog 종료 시 수행될 작업 객체
     */
    public static void showCleanFileSuccessDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final LocalReportContentType localReportContentType, final long cleanedFileSize, final int deletedFileCount, final CleanFileSuccessDialogFragment.OnDismissListener onDialogDismissListener) {
        // Show failures, such as an already saved state or a dead window token, are caught and
        // only logged. The dismiss listener is set before show so that it is in place when the
        // dialog closes.
        try {
            final CleanFileSuccessDialogFragment cleanFileSuccessDialogFragment = CleanFileSuccessDialogFragment.newInstance(localReportContentType, cleanedFileSize, deletedFileCount);
            cleanFileSuccessDialogFragment.setDismissListener(onDialogDismissListener);
            cleanFileSuccessDialogFragment.show(fragmentManager, "CleanFileSuccessDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showCleanFileSuccessDialogFragment> ex" + e);
        }
    }

    /**
     * 메시지 dialog를 보여준다.
     *
     * @param activity    activity {@link BaseAppCompatActivity} 인스턴스
     * @param title       title 문자열
     * @param message     message 문자열
     * @param onClickListener  {@link DialogInterface.OnClickListener} 인스턴스
     */
    public static void showMessageDialog(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final SpannableString message, final DialogInterface.OnClickListener onClickListener) {
        // One button gets one label and one colour; the array lengths must match buttonCount.
        showCommonDialog(fragmentManager,
                activity,
                title,
                message,
                1,
                new int[]{R.string.btn_ok},
                new int[]{R.color.A},
                onClickListener);
    }

    /**
     * 메시지 dialog를 보여준다.
     *
     * @param activity    activity {@link BaseAppCompatActivity} 인스턴스
     * @param title       title 문자열
     * @param message     message 문자열
     * @param buttonCount dialog button 갯수
     * @param buttonIds   dialog button 문자열 id array
     * @param colorIds    dialog button 색상 id array
     * @param listener    {@link DialogInterface.OnClickListener} 인스턴스. {@code null}이면 button 클릭 시 dialog를 닫는다.
     */
    public static void showCommonDialog(FragmentManager fragmentManager,
                                        final BaseAppCompatActivity activity,
                                        final String title,
                                        final SpannableString message,
                                        final int buttonCount,
                                        @StringRes final int[] buttonIds,
                                        @ColorRes final int[] colorIds,
                                        final DialogInterface.OnClickListener listener) {
        try {
            final BaseAlertDialogFragment baseAlertDialogFragment = new BaseAlertDialogFragment();
            // view에 dialog fragment를 보여 주도록 설정
            baseAlertDialogFragment.setTitle(title).setMessage(message).setButtons(buttonCount, buttonIds, colorIds).setOnButtonClickListener((listener == null) ? ((dialog, which) -> baseAlertDialogFragment.dismiss()) : listener).setCancelable(false);
            // getTag() on a fragment not yet added returns null, so this dialog is shown without a
            // tag and cannot be looked up by tag later.
            baseAlertDialogFragment.show(fragmentManager, baseAlertDialogFragment.getTag());
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showCommonDialogFragment> ex" + e);
            // Here activity is used with no null check, unlike in showConfirmDialogFull.
            ToastHelper.showToast(activity.getString(R.string.error_general_server));
        }
    }

    /**
     * 확인 dialog를 보여준다.
     *
     * @param activity    activity {@link BaseAppCompatActivity} 인스턴스
     * @param title       title 문자열
     * @param message     message 문자열
     * @param cancelLabel "취소" 문자열
     * @param okLabel     "확인" 문자열
     * @param hasCheckBox   checkbox 관련 설정 값
     * @param onClickListener  {@link CommonDialogFragment.OnClickListener} 인스턴스
     */
    public static void showConfirmDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final String message, final String cancelLabel, final String okLabel, final boolean hasCheckBox, final CommonDialogFragment.OnClickListener onClickListener) {
        // Every confirm dialog shown through this method is added under the same tag.
        showConfirmDialogWithTag(fragmentManager, activity, title, message, cancelLabel, okLabel, hasCheckBox, onClickListener, "CommonDialogFragment");
    }

    /**
     * tag에 의한 확인 dialog를 보여준다.
     *
     * @param activity    activity {@link BaseAppCompatActivity} 인스턴스
     * @param title       title 문자열
     * @param message     message 문자열
     * @param cancelLabel "취소" 문자열
     * @param okLabel     "확인" 문자열
     * @param hasCheckBox   checkbox 관련 설정 값
     * @param onClickListener  {@link CommonDialogFragment.OnClickListener} 인스턴스
     * @param tag         dialog tag 문자열
     */
    public static void showConfirmDialogWithTag(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final String message, final String cancelLabel, final String okLabel, final boolean hasCheckBox, final CommonDialogFragment.OnClickListener onClickListener, final String tag) {
        // This variant's check box, when shown, starts checked and has the default label.
        showConfirmDialogFull(fragmentManager, activity, title, message, cancelLabel, okLabel, hasCheckBox, true, null, onClickListener, tag);
    }

    /**
     * tag에 의한 확인 dialog를 보여준다.
     *
     * @param activity    activity {@link BaseAppCompatActivity} 인스턴스
     * @param title       title 문자열
     * @param message     message 문자열
     * @param cancelLabel "취소" 문자열
     * @param okLabel     "확인" 문자열
     * @param hasCheckBox checkbox 표시 여부
     * @param isChecked   checkbox 선택 여부
     * @param checkBoxLabel     체크박스 label
     * @param onClickListener  {@link CommonDialogFragment.OnClickListener} 인스턴스
     * @param tag         dialog tag 문자열
     */
    public static void showConfirmDialogFull(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final String message, final String cancelLabel, final String okLabel, final boolean hasCheckBox, final boolean isChecked, final String checkBoxLabel, final CommonDialogFragment.OnClickListener onClickListener, final String tag) {
        // Any Exception is caught here, not only the two show failures. Activity is checked for
        // null and destruction before its loading indicator is hidden and the toast is shown.
        try {
            final CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(title, message, cancelLabel, okLabel, hasCheckBox, isChecked, checkBoxLabel);
            commonDialogFragment.setListener(onClickListener);
            commonDialogFragment.show(fragmentManager, tag);
        } catch (Exception e) {
            BaseLog.d("showCommonDialogFragment> ex" + e);
            if (activity != null && !activity.isDestroyed()) {
                activity.showLoading(false);
                ToastHelper.showToast(activity.getString(R.string.error_general_server));
            }
        }
    }

    /**
     * edit text dialog를 보여준다.
     *
     * @param activity    activity {@link BaseAppCompatActivity} 인스턴스
     * @param title       title 문자열
     * @param confirmText 확인 메시지 문자열
     * @param hintText    힌트 메시지 문자열
     * @param type        {@link CommonEditTextDialogFragment.TYPE}
     * @param tag         dialog에 전달할 문자열
     * @param hasError    error 표시 여부
     * @param onClickListener  {@link CommonEditTextDialogFragment.OnClickListener} 인스턴스
     */
    public static void showEditTextDialog(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final String confirmText, final String hintText, final CommonEditTextDialogFragment.TYPE type, final String tag, final boolean hasError, final CommonEditTextDialogFragment.OnClickListener onClickListener) {
        try {
            final CommonEditTextDialogFragment commonEditTextDialogFragment
                    = CommonEditTextDialogFragment.newInstance(title, confirmText, hintText, type, tag, hasError);
            commonEditTextDialogFragment.setListener(onClickListener);
            // The tag argument only goes into the dialog's own arguments; the fragment is always
            // added under this fixed tag.
            commonEditTextDialogFragment.show(fragmentManager, "CommonEditTextDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showCommonEditTextDialogFragment> ex" + e);
            activity.showLoading(false);
            ToastHelper.showToast(activity.getString(R.string.error_general_server));
        }
    }

    /**
     * radio dialog를 보여준다.
     *
     * @param activity     activity {@link BaseAppCompatActivity} 인스턴스
     * @param title        title 문자열
     * @param message      message 문자열
     * @param okLabel      "확인" 문자열
     * @param items        실행할 목록 문자열 array
     * @param checkedIndex 선택된 index
     * @param onClickListener   {@link CommonRadioDialogFragment.OnClickListener} 인스턴스
     */
    public static void showRadioDialog(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final String message, final String okLabel, final String[] items, final int checkedIndex, final CommonRadioDialogFragment.OnClickListener onClickListener) {
        try {
            final CommonRadioDialogFragment commonRadioDialogFragment
                    = CommonRadioDialogFragment.newInstance(title, message, okLabel, items, checkedIndex);
            commonRadioDialogFragment.setListener(onClickListener);
            // A failure here is only logged; there is no toast and the loading indicator is left
            // as it is.
            commonRadioDialogFragment.show(fragmentManager, commonRadioDialogFragment.getTag());
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showCommonRadioDialogFragment> ex " + e);
        }
    }

    /**
     * 결제 type이면 결제 안내 dialog를, 그 외에는 연결 유도 dialog를 보여준다.
     *
     * @param storageId    storage id
     * @param connectionInduceDialogFragmentTYPE {@link ConnectionInduceDialogFragment.TYPE}
     */
    public static void showConnectionInduceOrPaymentDialog(FragmentManager fragmentManager, final String storageId, final ConnectionInduceDialogFragment.TYPE connectionInduceDialogFragmentTYPE) {
        final Context context = AppApplication.appContext;

        // Payment types get a fixed dialog with one button, no cancel button and no listener. Any
        // exception while showing it is ignored.
        if (connectionInduceDialogFragmentTYPE == ConnectionInduceDialogFragment.TYPE.PAYMENT_DRIVE ||
                connectionInduceDialogFragmentTYPE == ConnectionInduceDialogFragment.TYPE.PAYMENT_DEVICE) {
            try {
                final CommonDialogFragment commonDialogFragment
                        = CommonDialogFragment.newInstance(
                        context.getString(R.string.payment_prevent_title),
                        context.getString(R.string.payment_prevent_message),
                        null,
                        ViewUtils.getStringById(R.string.payment_prevent_btn),
                        false,
                        false,
                        null
                );
                commonDialogFragment.setListener(null);
                commonDialogFragment.show(fragmentManager, "CommonDialogFragment");
            } catch (Exception e) {
                // ignore
            }
        } else {
            showConnectionInduceDialog(fragmentManager, storageId, connectionInduceDialogFragmentTYPE, null);
        }
    }

    /**
     * 유도 연결 dialog를 보여준다.
     *
     * @param storageId    storage id
     * @param connectionInduceDialogFragmentTYPE {@link ConnectionInduceDialogFragment.TYPE}
     * @param onClickListener   {@link ConnectionInduceDialogFragment.OnClickListener} 인스턴스
     */
    public static void showConnectionInduceDialog(FragmentManager fragmentManager, final String storageId, final ConnectionInduceDialogFragment.TYPE connectionInduceDialogFragmentTYPE, final ConnectionInduceDialogFragment.OnClickListener onClickListener) {
        // storageId is passed as the message argument. The title and remember text stay null, and
        // both flags are false.
        showConnectionInduceDialogFull(fragmentManager, null, storageId, false, false, null, connectionInduceDialogFragmentTYPE, onClickListener);
    }

    /**
     * 완전한 유도 연결 dialog를 보여준다.
     *
     * @param title        title 문자열
     * @param message      message 문자열
     * @param isNeedSpecItem dialog에 전달할 설정 값
     * @param isRemember   dialog에 전달할 설정 값
     * @param rememberText dialog에 전달할 문자열
     * @param connectionInduceDialogFragmentTYPE {@link ConnectionInduceDialogFragment.TYPE}
     * @param onClickListener   {@link ConnectionInduceDialogFragment.OnClickListener} 인스턴스, {@code null}이면 설정하지 않는다.
     */
    public static void showConnectionInduceDialogFull(FragmentManager fragmentManager, final String title, final String message, final boolean isNeedSpecItem, final boolean isRemember, final String rememberText, final ConnectionInduceDialogFragment.TYPE connectionInduceDialogFragmentTYPE, final ConnectionInduceDialogFragment.OnClickListener onClickListener) {
        try {
            final ConnectionInduceDialogFragment connectionInduceDialogFragment = ConnectionInduceDialogFragment.newInstance(connectionInduceDialogFragmentTYPE, title, message, isNeedSpecItem, isRemember, rememberText);
            // A null listener leaves the fragment's listener as it was.
            if (onClickListener != null) {
                connectionInduceDialogFragment.setListener(onClickListener);
            }
            connectionInduceDialogFragment.show(fragmentManager, connectionInduceDialogFragment.getTag());
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showConnectionInduceDialogFragment> ex:" + e);
        }
    }

    /**
     * 디바이스 폴더 chooser dialog를 보여준다.
     *
     * @param activity                     activity {@link BaseAppCompatActivity} 인스턴스
     * @param folderChooserMode            {@link DeviceFolderChooserDialogFragment.TYPE}
     * @param title                        title 문자열
     * @param message                      message 문자열
     * @param selectFileInfoList           선택된 {@link FileInfo} list
     * @param onFolderChooserDialogDismissListener 폴더 chooser dialog 종료 시 수행할 작업 객체
     */
    public static void showDeviceFolderChooserDialog(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final DeviceFolderChooserDialogFragment.TYPE folderChooserMode, final String title, final String message, final List<FileInfo> selectFileInfoList, final DeviceFolderChooserDialogFragment.OnDismissListener onFolderChooserDialogDismissListener) {
        // The listener is set before show. On a show failure the loading indicator is hidden and a
        // general error toast is shown.
        try {
            final DeviceFolderChooserDialogFragment deviceFolderChooserDialogFragment
                    = DeviceFolderChooserDialogFragment.newInstance(folderChooserMode, title, message, selectFileInfoList);
            deviceFolderChooserDialogFragment.setOnDismissListener(onFolderChooserDialogDismissListener);
            deviceFolderChooserDialogFragment.show(fragmentManager, deviceFolderChooserDialogFragment.getTag());
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showFolderChooserDialogFragment> ex" + e);
            activity.showLoading(false);
            ToastHelper.showToast(activity.getString(R.string.error_general_server));
        }
    }

    /**
     * 폴더 chooser dialog를 보여준다.
     *
     * @param fragmentManager              {@link FragmentManager} 인스턴스
     * @param activity                     activity {@link BaseAppCompatActivity} 인스턴스
     * @param title                        title 문자열
     * @param message                      message 문자열
     * @param selectedFileName             선택된 파일 이름 list
     * @param driveId                      드라이브 ID
     * @param folderChooserMode            dialog에 전달할 설정 값
     * @param initialDirectoryName         시작 폴더
     * @param deepLevelFolderNames         하위 폴더 이름 list
     * @param onUploadFolderChooserDismissListener 폴더 chooser dialog 종료 시 수행할 작업객체
     */
    public static void showFolderChooserDialog(FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String title, final String message, final ArrayList<String> selectedFileName, final String driveId, final boolean folderChooserMode, final String initialDirectoryName, final ArrayList<String> deepLevelFolderNames, final FolderChooserDialogFragment.OnDismissListener onUploadFolderChooserDismissListener) {
        // Same failure handling as the device folder chooser: hide loading, then show a general
        // error toast.
        try {
            final FolderChooserDialogFragment folderChooserDialogFragment = FolderChooserDialogFragment.newInstance(title, message, selectedFileName, driveId, folderChooserMode, initialDirectoryName, deepLevelFolderNames);
            folderChooserDialogFragment.setOnDismissListener(onUploadFolderChooserDismissListener);
            folderChooserDialogFragment.show(fragmentManager, folderChooserDialogFragment.getTag());
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showFolderChooserDialogFragment> ex" + e);
            activity.showLoading(false);
            ToastHelper.showToast(activity.getString(R.string.error_general_server));
        }
    }

    /**
     * {@link LockScreenDialogFragment}를 보여준다.
     *
     * @param isOutsideCancellable 이미 보이는 dialog가 있을 때 닫고 새로 보여줄지 여부
     * @param fragmentManager      {@link FragmentManager} 인스턴스
     * @param activity             activity {@link BaseAppCompatActivity} 인스턴스
     * @param lockScreenDialogFragmentTYPE {@link LockScreenDialogFragment.TYPE}
     * @param onClickListener           {@link LockScreenDialogFragment.OnDismissListener} 인스턴스
     */
    public static void showLockScreenDialog(boolean isOutsideCancellable, FragmentManager fragmentManager, final BaseAppCompatActivity activity, final LockScreenDialogFragment.TYPE lockScreenDialogFragmentTYPE, final LockScreenDialogFragment.OnDismissListener onClickListener) {
        // Other dialogs are closed first. An existing lock screen survives because its tag is
        // exempt, so the lookup below can still find it.
        dismissDialogs(fragmentManager);

        final Fragment lockScreenDialogFragment = fragmentManager.findFragmentByTag("LockScreenDialogFragment");
        try {
            // If a lock screen already exists and isOutsideCancellable is true, it is dismissed
            // and replaced. If it is false, the existing one is kept and nothing new is shown. The
            // cast assumes nothing else is added under this tag.
            if (lockScreenDialogFragment != null && isOutsideCancellable) {
                // 이미 있는 경우 기존 dialog를 닫고 새 LockScreenDialogFragment 표시
                ((LockScreenDialogFragment) lockScreenDialogFragment).dismiss();
            }
            if (lockScreenDialogFragment == null || isOutsideCancellable) {
                final LockScreenDialogFragment lockScreenDialogFragmentNew = LockScreenDialogFragment.newInstance(lockScreenDialogFragmentTYPE);
                lockScreenDialogFragmentNew.setDismissListener(onClickListener);
                // This tag must match both the lookup above and the exemption in dismissDialogs.
                lockScreenDialogFragmentNew.show(fragmentManager, "LockScreenDialogFragment");
            }

        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showLockScreenDialogFragment> ex" + e);
        }
    }

    /**
     * dialog maintenance를 보여준다.
     *
     * @param activity {@link BaseAppCompatActivity} instance
     * @param summary  summary 문자열
     * @param period   period 문자열
     * @param infoUrl  url address
     */
    static void showMaintenanceDialog(FragmentManager fragmentManager, final BaseAppCompatActivity activity,
                                      final String title, final String period, final String summary, final String telBusi, final String infoUrl,
                                      final MaintenanceDialogFragment.OnClickListener onClickListener) {
        try {
            final MaintenanceDialogFragment maintenanceDialogFragment = MaintenanceDialogFragment.newInstance(title, period, summary, telBusi, infoUrl);
            maintenanceDialogFragment.setListener(onClickListener);
            // This tag is exempt in dismissDialogs, so a maintenance dialog stays open when other
            // dialogs are closed.
            maintenanceDialogFragment.show(fragmentManager, "MaintenanceDialogFragment");
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("showMaintenanceDialogFragment> ex" + e);
            activity.showLoading(false);
            ToastHelper.showToast(activity.getString(R.string.error_general_server));
        }
    }

}
