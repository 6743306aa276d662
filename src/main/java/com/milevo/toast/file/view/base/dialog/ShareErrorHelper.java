/*
 * Turns a network error's status code and detail code into a localized message and, when asked,
 * shows it as a toast or as a titled confirm dialog. getErrorMessageByCode uses a per-status
 * lookup for "400", "401", "403" and "404", and the broad default lookup for any other or null
 * status. Each lookup returns the generic problem string for a null or unrecognized detail code,
 * and logs that code. handleError resolves the message first, then looks up a title from the
 * detail code alone: a title means a dialog, and no title means a short toast.
 */
package com.milevo.toast.file.view.base.dialog;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.pridalio.android.toastappbase.log.BaseLog;

public class ShareErrorHelper {

    /**
     * Returns whether a message was resolved, whether or not isShowDialog let it be shown. For
     * example, status "400" with "SHARE-0003" yields both the restriction message and a title, so
     * a dialog appears. "SHARE-0001" has a message but no title, so it shows as a toast.
     */
    public static boolean handleError(FragmentManager fragmentManager, BaseAppCompatActivity activity, NetworkResponseError networkResponseError, boolean isShowDialog) {
        String message = getErrorMessage(networkResponseError);
        boolean isSuccess = message != null;
        if (isSuccess && isShowDialog) {
            String title = getErrorTitle(networkResponseError.getDetailMessageCode());
            if (TextUtils.isEmpty(title)) {
                ToastHelper.showToastWithDuration(message, Toast.LENGTH_SHORT);
            } else {
                // The dialog has only an OK button (the cancel label is null), no checkbox and a
                // null click listener.
                DialogShower.showConfirmDialog(fragmentManager, activity, title, message,
                        null, activity.getString(R.string.btn_ok), false, null);
            }
        }
        return isSuccess;
    }

    /**
     * For status "401", only the two authentication detail codes are recognized. Any other detail
     * code, including ones the default lookup knows, gives the generic problem string.
     */
    private static String getAuthenticationErrorMessage(String detailMessage) {
        // A switch on a String throws NullPointerException for null, so every lookup checks for
        // null before switching.
        if (detailMessage == null) {
            BaseLog.d("getAuthenticationErrorMessage.detailMessage null");
            return AppApplication.appContext.getString(R.string.error_problem);
        }

        switch (detailMessage) {
            case "SHARE-0007":
                return AppApplication.appContext.getString(R.string.error_authentication_failed_for_user);
            case "SHARE-0008":
                return AppApplication.appContext.getString(R.string.error_authentication_failed_for_link);
            default:
                BaseLog.d("getAuthenticationErrorMessage [ " + detailMessage + " ]");
                return AppApplication.appContext.getString(R.string.error_problem);
        }
    }

    /**
     * For status "400". This lookup covers most of the default lookup's codes but not
     * "SHARE-0000", "SHARE-0007", "SHARE-0008" or "SHARE-0010", which give the generic string
     * here. "SHARE-0011" is recognized only here.
     */
    private static String getBadRequestErrorMessage(String detailMessage) {
        if (detailMessage == null) {
            BaseLog.d("getBadRequestErrorMessage.detailMessage null");
            return AppApplication.appContext.getString(R.string.error_problem);
        }

        switch (detailMessage) {
            case "SHARE-0001":
                return AppApplication.appContext.getString(R.string.error_already_shared_object);
            case "SHARE-0002":
                return AppApplication.appContext.getString(R.string.error_include_disallowed_keyword);
            // Several detail codes share one message through case fall-through. getErrorTitle
            // groups the same codes for their titles.
            case "SHARE-0003":
            case "NOT_ALLOWED_SHARE":
                return AppApplication.appContext.getString(R.string.error_restriction_share);
            case "SHARE-0004":
            case "SHARE-0005":
            case "SHARE-000A":
                return AppApplication.appContext.getString(R.string.error_backend);
            case "SHARE-0006":
                return AppApplication.appContext.getString(R.string.error_expired_invitation);
            case "SHARE-0009":
                return AppApplication.appContext.getString(R.string.error_not_permitted_for_share);
            case "SHARE-000B":
                return AppApplication.appContext.getString(R.string.error_invite_count_limit_exceeded);
            case "SHARE-000C":
                return AppApplication.appContext.getString(R.string.error_invalid_end_date);
            case "SHARE-000D":
                return AppApplication.appContext.getString(R.string.error_unavailable_invitee);
            case "SHARE-0011":
                return AppApplication.appContext.getString(R.string.error_share_user_count_exceeded);
            case "INVITE-0001":
                return AppApplication.appContext.getString(R.string.error_invalid_invitee_id);
            case "INVITE-0003":
                return AppApplication.appContext.getString(R.string.error_unable_invite_myself);
            case "INVITE-0004":
                return AppApplication.appContext.getString(R.string.error_not_found_user_in_service);
            default:
                BaseLog.d("getBadRequestErrorMessage [ " + detailMessage + " ]");
                return AppApplication.appContext.getString(R.string.error_problem);
        }
    }

    /**
     * Used for a null status and for any status without its own lookup, such as "500" or "0". With
     * no detail code, the status decides: "0" gives the network error string and any other status
     * the generic problem string. This lookup knows every detail code of the status-specific
     * lookups except "SHARE-0011".
     */
    private static String getDefaultErrorMessage(String errorCode, String detailMessage) {
        if (detailMessage == null) {
            BaseLog.d("getErrorMessage.detailMessage: " + errorCode);
            return AppApplication.appContext.getString(StringUtils.isEqual(errorCode, "0") ? R.string.network_error : R.string.error_problem);
        }

        switch (detailMessage) {
            case "SHARE-0000":
                return AppApplication.appContext.getString(R.string.error_share_user_not_found);
            case "SHARE-0001":
                return AppApplication.appContext.getString(R.string.error_already_shared_object);
            case "SHARE-0002":
                return AppApplication.appContext.getString(R.string.error_include_disallowed_keyword);
            case "SHARE-0003":
            case "NOT_ALLOWED_SHARE":
                return AppApplication.appContext.getString(R.string.error_restriction_share);
            case "SHARE-0004":
            case "SHARE-0005":
            case "SHARE-000A":
                return AppApplication.appContext.getString(R.string.error_backend);
            case "SHARE-0006":
                return AppApplication.appContext.getString(R.string.error_expired_invitation);
            case "SHARE-0007":
                return AppApplication.appContext.getString(R.string.error_authentication_failed_for_user);
            case "SHARE-0008":
                return AppApplication.appContext.getString(R.string.error_authentication_failed_for_link);
            case "SHARE-0009":
                return AppApplication.appContext.getString(R.string.error_not_permitted_for_share);
            case "SHARE-000B":
                return AppApplication.appContext.getString(R.string.error_invite_count_limit_exceeded);
            case "SHARE-000C":
                return AppApplication.appContext.getString(R.string.error_invalid_end_date);
            case "SHARE-000D":
                return AppApplication.appContext.getString(R.string.error_unavailable_invitee);
            case "SHARE-0010":
                return AppApplication.appContext.getString(R.string.error_access_count_limit_exceeded);
            case "INVITE-0001":
                return AppApplication.appContext.getString(R.string.error_invalid_invitee_id);
            case "INVITE-0003":
                return AppApplication.appContext.getString(R.string.error_unable_invite_myself);
            case "INVITE-0004":
                return AppApplication.appContext.getString(R.string.error_not_found_user_in_service);
            default:
                BaseLog.d("getErrorMessage [ " + detailMessage + " ]");
                return AppApplication.appContext.getString(R.string.error_problem);
        }
    }

    // Returns null when the error has no dialog title, so a toast is shown instead
    private static String getErrorTitle(String detailMessage) {
        // The title depends only on the detail code and never on the status. For example,
        // "SHARE-0000" gives the not-found title, while codes such as "SHARE-0001", "SHARE-0008",
        // "SHARE-000B" and the INVITE codes fall to the default branch and show as toasts.
        if (detailMessage == null) {
            BaseLog.d("getErrorMessage.detailMessage null");
            return null;
        }

        switch (detailMessage) {
            case "SHARE-0000":
                return AppApplication.appContext.getString(R.string.title_not_found);
            case "SHARE-0003":
            case "NOT_ALLOWED_SHARE":
                return AppApplication.appContext.getString(R.string.title_restriction_share);
            case "SHARE-0004":
            case "SHARE-0005":
            case "SHARE-000A":
                return AppApplication.appContext.getString(R.string.title_backend);
            case "SHARE-0006":
                return AppApplication.appContext.getString(R.string.title_expired_invitation);
            case "SHARE-0007":
                return AppApplication.appContext.getString(R.string.title_authentication_failed_for_user);
            case "SHARE-0009":
                return AppApplication.appContext.getString(R.string.title_not_permitted);
            case "SHARE-000D":
                return AppApplication.appContext.getString(R.string.title_unavailable_invitee);
            case "SHARE-0010":
                return AppApplication.appContext.getString(R.string.title_expired_access_count);
            default:
                BaseLog.d("getErrorMessage [ " + detailMessage + " ]");
                return null;
        }
    }

    /**
     * For status "403", only "SHARE-0010" has its own message.
     */
    private static String getForbiddenErrorMessage(String detailMessage) {
        if (detailMessage == null) {
            BaseLog.d("getForbiddenErrorMessage.detailMessage null");
            return AppApplication.appContext.getString(R.string.error_problem);
        }

        switch (detailMessage) {
            case "SHARE-0010":
                return AppApplication.appContext.getString(R.string.error_access_count_limit_exceeded);
            default:
                BaseLog.d("getForbiddenErrorMessage [ " + detailMessage + " ]");
                return AppApplication.appContext.getString(R.string.error_problem);
        }
    }

    /**
     * For status "404", only "SHARE-0000" has its own message.
     */
    private static String getNotFoundErrorMessage(String detailMessage) {
        if (detailMessage == null) {
            BaseLog.d("getNotFoundErrorMessage.detailMessage null");
            return AppApplication.appContext.getString(R.string.error_problem);
        }

        switch (detailMessage) {
            case "SHARE-0000":
                return AppApplication.appContext.getString(R.string.error_share_user_not_found);
            default:
                BaseLog.d("getNotFoundErrorMessage [ " + detailMessage + " ]");
                return AppApplication.appContext.getString(R.string.error_problem);
        }
    }

    /**
     * Passes the error's status code and detail code on; this is also the path handleError uses to
     * decide between showing and reporting nothing.
     */
    public static String getErrorMessage(NetworkResponseError networkResponseError) {
        return getErrorMessageByCode(networkResponseError.getErrorCode(), networkResponseError.getDetailMessageCode());
    }

    public static String getErrorMessageByCode(String errorCode, String detailMessage) {
        // A null status cannot go through the string switch, so it goes to the default lookup,
        // which then passes the null on to StringUtils.isEqual.
        if (errorCode == null) return getDefaultErrorMessage(errorCode, detailMessage);

        switch (errorCode) {
            case "400":
                return getBadRequestErrorMessage(detailMessage);
            case "404":
                return getNotFoundErrorMessage(detailMessage);
            case "401":
                return getAuthenticationErrorMessage(detailMessage);
            case "403":
                return getForbiddenErrorMessage(detailMessage);
            default:
                return getDefaultErrorMessage(errorCode, detailMessage);
        }
    }
}
