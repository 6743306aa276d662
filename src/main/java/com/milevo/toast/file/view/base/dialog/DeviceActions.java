/*
 * Turns user actions on remote-device files and on registered devices into dialogs, and then into
 * server requests. File operations (delete, copy, move, rename, new folder) show a dialog through
 * DialogShower and, once the user confirms, pass the selection to the RemoteRequestManager
 * singleton. Device operations call ApiRequests over Volley. Their success handlers update the
 * shared DriveDeviceState, AppSession or UserPreferences and report back through
 * BaseAppCompatActivity callbacks. Their error handlers first offer the error to
 * ErrorDialogs.handleNetworkError and use their own handling only when it returns false.
 * Unregistering runs alert, then an optional active-task warning, then an access update; a device
 * rename failure goes to RenameErrorListener.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.remoteupload2.RemoteUploadManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.local.folderchooser.DeviceFolderChooserDialogFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every member is static, and resource strings and colors come from
 * AppApplication.instance rather than from the passed activity.
 */
public class DeviceActions {

    // 파일/폴더 여러개
    public static void deleteFiles(FragmentManager fragmentManager,
                                   BaseAppCompatActivity activity, final String deviceId, final List<FileInfo> fileInfoList) {
        // The application context is used for strings, so the message does not depend on the
        // activity's own resources.
        final Context context = AppApplication.instance;

        final int size = fileInfoList.size();

        // An empty list returns before any dialog is built, so nothing is shown and no request is
        // sent.
        if (size == 0) {
            return;
        }

        // The singular or plural template is chosen by count, and its "@@@" is filled with the
        // object name for one item or the count otherwise, for example "3" for three selected
        // files.
        String message = context.getString(size == 1 ? R.string.file_delete_message : R.string.files_delete_message);
        message = message.replace("@@@", size == 1 ? fileInfoList.get(0).getObjectName() : String.valueOf(size));

        // On OK, the whole list goes out as a single delete request with a null third argument.
        // Dismissing the dialog leaves the selection untouched.
        DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.file_delete_title), message, context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok), false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean cancel) {
                        // delete
                        RemoteRequestManager.getInstance().sendDeleteResponse(deviceId, fileInfoList, null);
                        // The selection is cleared as soon as the request is handed off, without
                        // waiting for the server's reply.
                        activity.clearSelection();
                    }

                    @Override
                    public void onDismiss(boolean cancel) {
                        // do nothing;
                    }
                });
    }

    // 파일/폴더 여러개
    public static void copyFiles(FragmentManager fragmentManager,
                                 BaseAppCompatActivity activity, final String deviceId, final String filePath, final List<FileInfo> fileInfoList) {

        // Only a null list is rejected; an empty list still opens the folder chooser.
        if (fileInfoList == null) {
            return;
        }

        // The chooser opens in COPY mode at filePath. The destination it returns is sent with
        // COPY_FILE_REQUEST together with the full original selection.
        DialogShower.showDeviceFolderChooserDialog(fragmentManager, activity, DeviceFolderChooserDialogFragment.TYPE.COPY, deviceId, filePath, fileInfoList,
                new DeviceFolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String destPath) {
                        RemoteRequestManager.getInstance().sendCopyMoveResponse(RemoteConfig.TYPE.COPY_FILE_REQUEST, deviceId, destPath, fileInfoList);
                    }
                });

    }

    // 파일/폴더 여러개
    public static void moveFiles(FragmentManager fragmentManager,
                                 BaseAppCompatActivity activity, final String deviceId, final String filePath, final List<FileInfo> fileInfoList) {

        if (fileInfoList == null) {
            return;
        }

        // This is the same flow as copyFiles, except the chooser runs in MOVE mode and the request
        // type is MOVE_FILE_REQUEST.
        DialogShower.showDeviceFolderChooserDialog(fragmentManager, activity, DeviceFolderChooserDialogFragment.TYPE.MOVE, deviceId, filePath, fileInfoList,
                new DeviceFolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String destPath) {
                        RemoteRequestManager.getInstance().sendCopyMoveResponse(RemoteConfig.TYPE.MOVE_FILE_REQUEST, deviceId, destPath, fileInfoList);
                    }
                });
    }

    /**
     * Convenience entry point that always asks for the cancel toast if the user backs out.
     */
    public static void promptNewFolder(final FragmentManager fragmentManager,
                                       final BaseAppCompatActivity activity, final String deviceId, final String parentPath) {
        showNewFolderDialog(fragmentManager, activity, deviceId, parentPath, true);
    }

    public static void showNewFolderDialog(FragmentManager fragmentManager,
                                           BaseAppCompatActivity activity, String deviceId, String parentPath, boolean isShowCancelToast) {
        // The input is prefilled with the localized default folder name, and isFile is passed as
        // true for the new folder.
        String name = activity.getString(R.string.new_folder);
        showNameInputDialog(fragmentManager, activity, AsyncJobConfig.TYPE.NEW_FOLDER, deviceId,
                parentPath, name, true, isShowCancelToast);
    }

    /**
     * This dialog is shared by file rename and new folder. The loading bar is raised with
     * setLoadingBar before the dialog appears, and each of the three listener callbacks calls
     * showLoading(false) to take it down. The type decides the title, the edit-dialog mode and
     * which request onDoneEdit sends.
     */
    public static void showNameInputDialog(FragmentManager fragmentManager,
                                           BaseAppCompatActivity activity,
                                           final AsyncJobConfig.TYPE type,
                                           final String deviceId,
                                           final String parentPath,
                                           final String originName,
                                           final boolean isFile,
                                           final boolean isShowCancelToast) {
        activity.setLoadingBar(true, true);

        final Context context = AppApplication.instance;

        // RENAME_DRIVE counts as a rename for the title and dialog mode, but the switch in
        // onDoneEdit has no case for it, so for that type no request is sent.
        final boolean isRename = type == AsyncJobConfig.TYPE.RENAME_FILE
                || type == AsyncJobConfig.TYPE.RENAME_DRIVE;

        CommonEditTextDialogFragment.TYPE commonEditTextDialogType = isRename ?
                CommonEditTextDialogFragment.TYPE.RENAME_FILE : CommonEditTextDialogFragment.TYPE.NEW_FOLDER;

        DialogShower.showEditTextDialog(fragmentManager, activity,
                context.getString(isRename ? R.string.rename : R.string.new_folder_title), context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok), commonEditTextDialogType, originName, isFile,
                new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String newName) {
                        // Only RENAME_FILE and NEW_FOLDER send a request; any other type falls to
                        // default, and loading is still hidden afterwards.
                        switch (type) {
                            case RENAME_FILE:
                                RemoteRequestManager.getInstance().sendRenameResponse(deviceId, parentPath, originName, newName);
                                break;
                            case NEW_FOLDER:
                                // The cancel-toast flag is passed on to the make-dir request as
                                // well, not only used locally on dismiss.
                                RemoteRequestManager.getInstance().sendMakeDirResponse(deviceId, parentPath, newName, isShowCancelToast);
                                break;
                            default:
                        }
                        activity.showLoading(false);
                    }

                    @Override
                    public void onDismiss() {
                        // The cancel toast appears only when the caller asked for it, and its text
                        // follows isRename.
                        if (isShowCancelToast) {
                            ToastHelper.showToast(activity.getString(isRename ? R.string.message_cancel_rename : R.string.new_folder_cancel));
                        }
                        activity.showLoading(false);
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String noBtn, String yesBtn, boolean showToast, CommonDialogFragment.OnClickListener listener) {
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message, noBtn, yesBtn, showToast, listener);
                        activity.showLoading(false);
                    }
                });
    }

    /**
     * This sends an access update with the given enabled flag. On success it reads body.deviceName
     * and hands the id, flag and name to onFileDialogResult. If the body lacks these fields, the
     * exception is only printed and no callback fires.
     */
    public static void fetchDeviceName(final FragmentManager fragmentManager,
                                       final BaseAppCompatActivity activity, final String deviceId, final boolean enabled,
                                       final String oldName, final String tag) {
        ApiRequests.updateDeviceAccess(deviceId, enabled, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject body = response.getJSONObject("body");
                    String deviceName = body.getString("deviceName");
                    activity.onFileDialogResult(deviceId, enabled, deviceName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
                // When ErrorDialogs does not take the error, the VolleyError is converted again
                // and passed to the activity's onNetworkErrorShown.
                if (!ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, null, tag)) {
                    NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);
                    activity.onNetworkErrorShown(responseError);
                }
            }
        });
    }

    /**
     * Package-visible wrapper around the private registration-error handler.
     */
    static void handleRegistrationFailure(final BaseAppCompatActivity activity, VolleyError error) {
        handleDeviceRegistrationError(activity, error);
    }

    public static void registerDevice(final FragmentManager fragmentManager,
                                      final BaseAppCompatActivity activity, String nickname, final boolean enabled,
                                      final String oldName, final String tag) {
        String accountId = AppSession.getAccountId();
        // The device model string is sent as the device type and also serves as the nickname when
        // none is given. For example, a null nickname on a device whose model is "X1" registers as
        // type "X1" with nickname "X1".
        String type = Build.MODEL;

        if (nickname == null) {
            nickname = type;
        }
        // On success, the cached device id is cleared before the server-issued id is stored in
        // UserPreferences. The activity then gets onSheetDismissed with the requested enabled
        // flag.
        ApiRequests.registerDevice(accountId, type, nickname, enabled, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject body = response.getJSONObject("body");
                    final String deviceId = body.getString("deviceId");
                    AppSession.clearCachedDeviceId();
                    UserPreferences.setDevicesIdFromServer(deviceId);
                    activity.onSheetDismissed(deviceId, enabled);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseLog.d(ErrorClassifier.getErrorBody(error));
                NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);

                // Errors that ErrorDialogs leaves go to handleDeviceRegistrationError, which can
                // still treat a 409 DEVICE_EXIST as a successful registration.
                if (!ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, null, tag)) {
                    handleRegistrationFailure(activity, error);
                }
            }
        });
    }

    /**
     * This fetches all devices and replaces the list in DriveDeviceState. The current device is
     * marked connected directly, and every other device gets its own checkConnection request.
     * onLoadingChanged(true, false) fires once the checks have been started, before their replies
     * arrive. Each reply later calls onLoadingChanged with true as its second argument.
     */
    public static void loadDeviceList(final FragmentManager fragmentManager,
                                      final BaseAppCompatActivity activity, final String oldName, final String tag) {
        ApiRequests.getDevice(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject body = response.getJSONObject("body");
                    JSONArray deviceArray = body.getJSONArray("deviceList");
                    List<Device> devices = JsonUtil.fromJsonArray(deviceArray, Device.class);
                    DriveDeviceState.getInstance().setDevices(devices);
                    for (Device device : devices) {
                        if (device.getDeviceId().equals(AppSession.getCurrentDeviceId())) {
                            // The current device is marked connected without a network round trip.
                            device.setIsConnected(true);
                        } else {
                            updateConnectionState(activity, device.getDeviceId());
                        }
                    }
                    activity.onLoadingChanged(true, false);
                } catch (JSONException e) {
                    BaseLog.d("loadDeviceList json error : " + e.getMessage());
                    e.printStackTrace();
                    // A body missing body.deviceList reports failure with the same list-level flag
                    // (false as the second argument).
                    activity.onLoadingChanged(false, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseLog.d(ErrorClassifier.getErrorBody(error));
                NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
                if (!ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, null, tag)) {
                    // Network errors that ErrorDialogs does not take end loading with a failure
                    // report.
                    activity.onLoadingChanged(false, false);
                }
            }
        });
    }

    public static void showDeviceDisconnectAlert(final FragmentManager fragmentManager,
                                                 final BaseAppCompatActivity activity,
                                                 final Device device, final String oldName, final String tag) {
        // A null device returns without showing anything.
        if (device == null) {
            return;
        }

        final Context context = AppApplication.instance;
        String deviceName = StringUtils.truncateDefault(device.getDeviceName());
        String messageFormat = AppApplication.instance.getString(R.string.message_device_disconnect_alert, deviceName);
        SpannableString spannableString = new SpannableString(messageFormat);
        int color = ContextCompat.getColor(AppApplication.instance, R.color.A);
        // The color span starts one character after the first "[" in the formatted message and
        // covers the truncated name's length. For example, in "Disconnect [Phone]?" the "[" is at
        // 11, so the span covers 12 to 17. If the message has no "[", indexOf gives -1, so the
        // span starts at 0.
        int start = spannableString.toString().indexOf("[") + 1;
        int end = start + deviceName.length();
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The dialog has two buttons, whose labels and colors are given in the same order. Only
        // the positive button continues to confirmUnregisterDevice; the negative one just closes.
        DialogShower.showCommonDialog(fragmentManager, activity, context.getString(R.string.btn_ok), spannableString,
                2,
                new int[]{R.string.btn_ok, R.string.btn_cancel},
                new int[]{R.color.A, R.color.c12},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                confirmUnregisterDevice(fragmentManager, activity, device, oldName, tag);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Shows an edit dialog in DEVICE mode prefilled with oldName; the request itself is made by
     * renameDevice.
     */
    public static void showRenameDeviceDialog(final FragmentManager fragmentManager,
                                              final BaseAppCompatActivity activity, final String deviceId, final String oldName, final String deviceNickname, final String tag) {
        final Context context = AppApplication.instance;

        DialogShower.showEditTextDialog(fragmentManager, activity, context.getString(R.string.rename), context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok),
                CommonEditTextDialogFragment.TYPE.DEVICE, oldName, false,
                new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String newName) {
                        // query 날림.
                        if (!ObjectsCompat.equals(oldName, newName) && !newName.trim().isEmpty()) {
                            renameDevice(fragmentManager, activity, deviceId, newName.trim(), oldName, deviceNickname, tag);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Every dismissal shows the rename-cancelled toast, whatever the reason
                        // for closing.
                        ToastHelper.showToast(activity.getString(R.string.message_cancel_rename));
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String noBtn, String yesBtn, boolean showToast, CommonDialogFragment.OnClickListener listener) {
                    }
                });
    }

    /**
     * If the device still has transfers tied to it, the user must first accept a warning that they
     * will be cancelled. That path unregisters with showTransferStopMessage true, while the direct
     * path passes false.
     */
    private static void confirmUnregisterDevice(final FragmentManager fragmentManager,
                                                final BaseAppCompatActivity activity,
                                                final Device device, final String oldName, final String tag) {
        final Context context = AppApplication.instance;

        if (hasActiveTask(device.getDeviceId())) {
            DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.notification), context.getString(R.string.message_will_cancel_remained_task),
                    context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok),
                    false, new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean cancel) {
                            unregisterDevice(fragmentManager, activity, device.getDeviceId(), true, oldName, tag);
                        }

                        @Override
                        public void onDismiss(boolean cancel) {
                        }

                    }
            );
        } else {
            unregisterDevice(fragmentManager, activity, device.getDeviceId(), false, oldName, tag);
        }
    }

    /**
     * The display name is read before the request because the success handler removes the device
     * from DriveDeviceState and still needs the name for the toast and the callback.
     */
    private static void unregisterDevice(final FragmentManager fragmentManager,
                                         final BaseAppCompatActivity activity, final String deviceId,
                                         final boolean showTransferStopMessage, final String oldName, final String tag) {
        final Context context = AppApplication.instance;

        final String deviceName = DriveDeviceState.getInstance().getDeviceName(deviceId);
        ApiRequests.updateDeviceAccess(deviceId, false, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The device is removed only if it is still present, so a device already dropped
                // from state is skipped.
                if (DriveDeviceState.getInstance().findDeviceById(deviceId) != null) {
                    DriveDeviceState.getInstance().removeDevice(deviceId);
                }
                // If transfers were cancelled, the transfer-stop toast replaces the unregister
                // toast. With no cancelled transfers and an empty name, no toast is shown.
                // onRemoteFileChanged is called in every case.
                if (showTransferStopMessage) {
                    MessageHelper.showRemoteUploadStopToast();
                } else if (!TextUtils.isEmpty(deviceName)) {
                    ToastHelper.showToast(context.getString(R.string.message_device_unregistered, deviceName));
                }
                activity.onRemoteFileChanged(deviceId, deviceName, showTransferStopMessage);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseLog.d(ErrorClassifier.getErrorBody(error));
                NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
                if (!ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, null, tag)) {
                    // Errors that ErrorDialogs leaves are passed to the activity through
                    // onNetworkErrorDismissed.
                    showNetworkError(activity, error);
                }
            }
        });
    }

    /**
     * Loading is shown before the request. Both the success path and RenameErrorListener hide it
     * first. The local name and the toast are updated only if the device is still in state, but
     * onFileDialogResult is always called, with the device's access (false once it has left the
     * state).
     */
    static void renameDevice(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String deviceId,
                             final String newName, final String oldName, final String deviceNickname, final String tag) {
        final Context context = AppApplication.instance;

        activity.showLoading(true);
        ApiRequests.renameDevice(deviceId, newName, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                activity.showLoading(false);
                Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);
                if (device != null) {
                    device.setDeviceName(newName);
                    // Both names are shortened with truncateDefault before being formatted into
                    // the completion toast.
                    ToastHelper.showToast(context.getString(R.string.rename_complete_message, StringUtils.truncateDefault(oldName), StringUtils.truncateDefault(newName)));
                }
                activity.onFileDialogResult(deviceId, device != null && device.getIsAccessible(), newName);
            }
        }, new RenameErrorListener(activity, context, fragmentManager, tag, deviceId, newName, oldName, deviceNickname));
    }

/**
 * A 409 with detail code DEVICE_EXIST is handled like a successful registration. The existing id
 * is taken from the error header's detail message, stored the same way as on success, and reported
 * with enabled true.
 */
private static void handleDeviceRegistrationError(final BaseAppCompatActivity baseAppCompatActivity, VolleyError volleyError) {
        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(volleyError);
        if (responseError.getErrorCode().equals("409") && responseError.getDetailMessageCode().equals("DEVICE_EXIST")) {
            Header header = ErrorClassifier.parseHeaderFromError(volleyError);
            String deviceId = header.getDetailMessage().getDeviceId();
            AppSession.clearCachedDeviceId();
            UserPreferences.setDevicesIdFromServer(deviceId);
            baseAppCompatActivity.onSheetDismissed(deviceId, true);
        } else {
            // Any other error is logged only while the network is connected, and is always
            // reported through onNetworkErrorShown.
            if (NetworkChangeReceiver.isConnected()) {
                BaseLog.d("handleDeviceRegistrationError: " + ErrorClassifier.getErrorBody(volleyError));
            }
            baseAppCompatActivity.onNetworkErrorShown(responseError);
        }
    }

    /**
     * Returns false for a null id. For the local device it checks RemoteUploadManager active
     * uploads and UploadManager remote pending work. For any other id it checks DownloadManager
     * registration and RemoteUploadRequestManager progress for that device.
     */
    private static boolean hasActiveTask(String deviceId) {
        if (deviceId == null) {
            return false;
        }
        boolean hasActiveTask = false;

        DriveDeviceState driveDeviceState = DriveDeviceState.getInstance();
        if (driveDeviceState.isLocalDevice(deviceId)) {
            hasActiveTask = RemoteUploadManager.getInstance().hasActiveUploads() ||
                    UploadManager.getInstance().hasRemotePending();
        } else {
            hasActiveTask = DownloadManager.getInstance().isFileRegistered(deviceId) ||
                    RemoteUploadRequestManager.getInstance().hasUploadsInProgress(deviceId);
        }

        return hasActiveTask;
    }

    /**
     * Sends one request per device and stores body.isConnected through forceDeviceConnected. The
     * activity then gets onLoadingChanged(true, true) on success or (false, true) on a network
     * error. A body that cannot be parsed is only printed and no callback fires.
     */
    private static void updateConnectionState(final BaseAppCompatActivity baseAppCompatActivity, final String deviceId) {
        ApiRequests.checkConnection(deviceId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject body = response.getJSONObject("body");
                    boolean isConnected = body.getBoolean("isConnected");
                    DriveDeviceState.getInstance().forceDeviceConnected(deviceId, isConnected);
                    baseAppCompatActivity.onLoadingChanged(true, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseLog.d(ErrorClassifier.getErrorBody(error));
                baseAppCompatActivity.onLoadingChanged(false, true);
            }
        });
    }

    /**
     * Converts the Volley error and passes it to onNetworkErrorDismissed; used by
     * unregisterDevice.
     */
    private static void showNetworkError(BaseAppCompatActivity baseAppCompatActivity, VolleyError volleyError) {
        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(volleyError);
        baseAppCompatActivity.onNetworkErrorDismissed(responseError);
    }

    public static void showVersionInfoError(final FragmentManager fragmentManager,
                                            final BaseAppCompatActivity activity, final String tag) {
        final Context context = AppApplication.instance;
        // Does nothing when called from MainActivity. Otherwise tag is shown as the message body,
        // no negative label is given, and both confirming and dismissing open the REMOTE_ENTRY
        // screen.
        if (!(activity instanceof MainActivity)) {
            DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.error_version_info_title), tag, null, context.getString(R.string.btn_ok), false,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean cancel) {
                            ActivityNavigator.openRemote(activity, 0, ContentMainFragmentType.REMOTE_ENTRY, null);
                        }

                        @Override
                        public void onDismiss(boolean cancel) {
                            ActivityNavigator.openRemote(activity, 0, ContentMainFragmentType.REMOTE_ENTRY, null);
                        }

                    });
        }
    }

    public static void showMessageAndNavigateHome(final BaseAppCompatActivity activity, final String message, final String oldName) {
        // The short toast is queued before navigation, so it still shows after the screen changes.
        ToastHelper.showToastWithDuration(message, Toast.LENGTH_SHORT);
        ActivityNavigator.openRemote(activity, 0, ContentMainFragmentType.REMOTE_ENTRY, null);
    }

    /**
     * A file rename here always shows the cancel toast when the dialog is dismissed.
     */
    public static void showRenameDialog(FragmentManager fragmentManager,
                                        BaseAppCompatActivity activity, String deviceId, String parentPath,
                                        String originName, boolean isFile) {
        showNameInputDialog(fragmentManager, activity, AsyncJobConfig.TYPE.RENAME_FILE, deviceId,
                parentPath, originName, isFile, true);
    }

    public static void showActionSheet(FragmentManager fragmentManager, BaseAppCompatActivity activity,
                                       ActionSheetConfig.Type type, Bundle extras) {
        // Without extras, no sheet is shown.
        if (extras == null) {
            return;
        }
        String parentPath = extras.getString("ARG_CACHE_PATH");
        String directory = extras.getString("ARG_DIRECTORY");
        String deviceId = extras.getString("ARG_DEVICE_ID");
        GATHER_TYPE gatherType = (GATHER_TYPE) extras.getSerializable("ARG_GATHER_TYPE");
        // The file info comes from ParcelablePreferences under the "ARG_REMOTE_FILE_INFO" key, not
        // from the extras bundle.
        final FileInfo fileInfo = ParcelablePreferences.getParcelable("ARG_REMOTE_FILE_INFO", FileInfo.class);

        SheetDialogs.showRemoteFileSheetWithPaths(fragmentManager,
                type,
                fileInfo,
                parentPath,
                deviceId,
                directory,
                gatherType, action -> {
                    // Each sheet action wraps the single file in a one-item list. Rename, copy and
                    // move use the file's own directory as the parent or starting path. Action ids
                    // not listed here do nothing.
                    switch (action) {
                        case R.id.rename:
                            DeviceActions.showRenameDialog(
                                    fragmentManager,
                                    activity,
                                    deviceId,
                                    fileInfo.getDirectory(),
                                    fileInfo.getObjectName(),
                                    fileInfo.isFolder());
                            break;

                        case R.id.delete:
                            DeviceActions.deleteFiles(
                                    fragmentManager,
                                    activity,
                                    deviceId,
                                    Collections.singletonList(fileInfo));
                            break;
                        case R.id.download:
                            activity.downloadRemoteFiles(
                                    Collections.singletonList(fileInfo),
                                    deviceId);
                            break;
                        case R.id.copy:
                            DeviceActions.copyFiles(
                                    fragmentManager,
                                    activity,
                                    deviceId,
                                    fileInfo.getDirectory(),
                                    Collections.singletonList(fileInfo));
                            break;
                        case R.id.move:
                            DeviceActions.moveFiles(
                                    fragmentManager,
                                    activity,
                                    deviceId,
                                    fileInfo.getDirectory(),
                                    Collections.singletonList(fileInfo));
                            break;
                        case R.id.upload_to_mydrive:
                            FileTransferLauncher.showRemoteUploadFolderChooser(fragmentManager,
                                    activity,
                                    Collections.singletonList(fileInfo),
                                    deviceId);
                            break;
                    }
                });
    }
}
