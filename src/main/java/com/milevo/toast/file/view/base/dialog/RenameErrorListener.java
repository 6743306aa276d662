/*
 * Handles Volley errors for device rename requests and keeps every renameDevice argument so it can
 * report the failure or retry. It hides loading first. With no HTTP response, it shows a failure
 * toast and calls onNetworkErrorShown. Otherwise ErrorDialogs gets the first chance to handle the
 * error. After that, a 404 drops the device from state, and a 409 NAME_CONFLICT header leads to a
 * dialog offering the server's recommended name. Confirming that dialog runs renameDevice again,
 * so a later failure returns to a new instance of this class.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.RecommendNameGenerationResult;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

final class RenameErrorListener implements Response.ErrorListener {
    final BaseAppCompatActivity activity;
    final String oldName;
    final String newName;
    /**
     * Holds the device nickname and passes it unchanged into any retry.
     */
    final String extra;
    final Context context;
    final FragmentManager manager;
    final String tag;
    final String deviceId;

    RenameErrorListener(BaseAppCompatActivity baseAppCompatActivity,
                        Context context,
                        FragmentManager fragmentManager,
                        String tag,
                        String deviceId,
                        String newName,
                        String oldName,
                        String deviceNickname) {
        activity = baseAppCompatActivity;
        this.context = context;
        manager = fragmentManager;
        this.tag = tag;
        this.deviceId = deviceId;
        this.newName = newName;
        this.oldName = oldName;
        extra = deviceNickname;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        activity.showLoading(false);
        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(volleyError);
        // Volley leaves networkResponse null when no HTTP reply arrived, for example on a timeout
        // or no connection.
        if (volleyError.networkResponse == null) {
            BaseLog.d(ErrorClassifier.getErrorBody(volleyError));
            ToastHelper.showToast(context.getString(R.string.rename_fail));
            activity.onNetworkErrorShown(ErrorClassifier.toNetworkResponseError(volleyError));
        } else if (!ErrorDialogs.handleNetworkError(manager, activity, responseError, null, tag)) {
            // A 404 means the device is treated as gone. Its name is read before removal so the
            // callback can still report it, and no failure toast is shown.
            if (responseError.getErrorCode().equals("404")) {
                String deviceName = DriveDeviceState.getInstance().getDeviceName(deviceId);
                DriveDeviceState.getInstance().removeDevice(deviceId);
                activity.onRemoteFileChanged(deviceId, deviceName, false);
                return;
            }

            Header header = ErrorClassifier.parseHeaderFromError(volleyError);
            if (header != null) {
                String resultCode = header.getResultCode();

                Message detailMessage = header.getDetailMessage();
                String detailMessageCode = detailMessage.getCode();
                RecommendNameGenerationResult result = detailMessage.getRecommendNameGenerationResult();

                // Both the result code and the detail code must be present and match for the
                // conflict branch. Without a recommendation result it falls back to the failure
                // toast.
                if (StringUtils.equalsNonNull(resultCode, "409") && StringUtils.equalsNonNull(detailMessageCode, "NAME_CONFLICT")) {
                    if (result == null) {
                        ToastHelper.showToast(context.getString(R.string.rename_fail));
                    } else if (result.getStatus().equals("SUCCESS")) {
                        String recommendedName = result.getRecommendName();
                        String message = context.getString(R.string.rename_device_message);
                        // "$$$" is replaced with the rejected name and "@@@" with the suggestion.
                        // For example, "Tab" with the recommendation "Tab (1)" asks whether to use
                        // "Tab (1)".
                        message = message.replace("$$$", newName);
                        message = message.replace("@@@", recommendedName);
                        DialogShower.showConfirmDialog(manager, activity, context.getString(R.string.rename), message, context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok), false,
                                new RenameConfirmListener(this, recommendedName));
                    } else {
                        // If the server could not produce a recommendation, an OK-only notice with
                        // no listener is shown instead.
                        DialogShower.showConfirmDialog(manager, activity, activity.getString(R.string.rename), activity.getString(R.string.error_overlay_device_name), null, activity.getString(R.string.btn_ok), false, null);
                    }
                } else {
                    // A header whose codes do not match, or a missing header, ends in the generic
                    // rename-failure toast.
                    ToastHelper.showToast(context.getString(R.string.rename_fail));
                }
            } else {
                ToastHelper.showToast(context.getString(R.string.rename_fail));
            }
        }
    }
}
