/*
 * Turns request failures into user-facing dialogs and reports whether the caller still has to deal
 * with the error. handleNetworkError maps a NetworkResponseError to an int code and passes it,
 * with the detail Message, to handleError. handleError tests its cases in a fixed order and
 * returns true once it has shown a dialog, logged out, or chosen to ignore the code. Codes 940 and
 * 942 go through logoutWithDialog, which clears login state and then calls showLoginDialog to move
 * to login or splash once the dialog closes. Only when a share link is supplied does
 * handleErrorCode get to test the 2000-range codes.
 */
package com.milevo.toast.file.view.base.dialog;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.login.LoginActivity;

/**
 * Error dialog helper
 */
public class ErrorDialogs {

    /**
     * network request에 의해 발생된 에러를 handling 한다.
     *
     * @param activity            activity {@link BaseAppCompatActivity} instance
     * @param networkResponseError {@link NetworkResponseError} instance
     * @param shareLink            share link가 있는 경우는 error dialog에서 "확인"을 누르 경우 해당 link로 이동
     * @param loginId              로그인 화면으로 이동할 때 전달할 loginId
     * @return 처리된 에러 여부 {@code boolean} instance
     */
    public static boolean handleNetworkError(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final NetworkResponseError networkResponseError, final String shareLink, final String loginId) {
        // Every branch below tests this mapped code, not the raw code on the response.
        final int errorCode = ErrorCodeMapper.getErrorCode(networkResponseError.getErrorCode(), networkResponseError.getDetailMessageCode(), networkResponseError.getDetailMessageMsg());
        final Message message = networkResponseError.getDetailMessage();
        return handleError(fragmentManager, activity, errorCode, message, shareLink, loginId);
    }

    /**
     * error code에 의해 발생된 에러를 handling 한다.
     *
     * @param activity {@link BaseAppCompatActivity} instance
     * @param errorCode error code
     * @param message   {@link Message} instance
     * @param shareLink share link가 있는 경우는 error dialog에서 "확인"을 누르 경우 해당 link로 이동
     * @param loginId   로그인 화면으로 이동할 때 전달할 loginId
     * @return 처리된 에러 여부 {@code boolean} instance
     */
    public static boolean handleError(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final int errorCode, final Message message, final String shareLink, final String loginId) {
        // The description comes from the mapped code alone; the Message fields are only matched
        // against fixed strings, and a null Message leaves both null, so those two branches are
        // skipped.
        final String description = ErrorMessageHelper.getErrorMessageByCode(errorCode);
        final String code = (message != null) ? message.getCode() : null;
        final String msg = (message != null) ? message.getMsg() : null;

        // Order decides the outcome: 953 returns true with no UI, and the numeric logout codes win
        // over the Message checks, so code 940 with msg REQUEST_RATE_LIMIT_EXCEEDED still logs
        // out.
        if (errorCode == 953) {
            // do nothing.
            return true;
        } else if (errorCode == 940 || errorCode == 942) {
            logoutWithDialog(fragmentManager, activity, description, loginId);
            return true;
        } else if (msg != null && msg.equals("REQUEST_RATE_LIMIT_EXCEEDED")) {
            // Only the title differs from the share-restriction dialog below; both show the mapped
            // description with a single OK label and no listener.
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    activity.getString(R.string.title_google_api_limit_over),
                    description,
                    null,
                    activity.getString(R.string.btn_ok),
                    false,
                    null);
            return true;
        } else if (code != null && code.equals("NOT_ALLOWED_SHARE")) {
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    activity.getString(R.string.title_restriction_share),
                    description,
                    null,
                    activity.getString(R.string.btn_ok),
                    false,
                    null);
            return true;
        } else if (shareLink != null) {
            return handleErrorCode(fragmentManager, activity, errorCode, message, shareLink, loginId);
        } else {
            return false;
        }
    }

    /**
     * Called only from handleError, and only with a non-null shareLink, so the shareLink test
     * below always passes on that path.
     */
    private static boolean handleErrorCode(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final int errorCode, final Message errorMessage, final String shareLink, final String loginId) {
        final String description = ErrorMessageHelper.getErrorMessageByCode(errorCode);
        final String code = (errorMessage != null) ? errorMessage.getCode() : null;
        final String msg = (errorMessage != null) ? errorMessage.getMsg() : null;

        // Any of these codes, with a share link present, shows the description and then opens the
        // link.
        if (shareLink != null &&
                (errorCode == 2003 ||
                        errorCode == 2004 ||
                        errorCode == 2006 ||
                        errorCode == 2009 ||
                        errorCode == 2014)
                ) {
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    null,
                    description,
                    null,
                    activity.getString(R.string.btn_ok),
                    false,
                    new CommonDialogFragment.OnClickListener() {
                        // Confirm and dismiss do the same thing, so the link opens however the
                        // dialog is closed.
                        @Override
                        public void onConfirm(boolean isChecked) {
                            ActivityNavigator.openShareLink(activity, 0, shareLink);
                        }

                        @Override
                        public void onDismiss(boolean isChecked) {
                            ActivityNavigator.openShareLink(activity, 0, shareLink);
                        }
                    });
            return true;
        } else if (errorCode == 2012 ||
                errorCode == 2015 ||
                errorCode == 2001 ||
                errorCode == 2002 ||
                errorCode == 2005 ||
                errorCode == 2007 ||
                errorCode == 2008 ||
                errorCode == 2009 ||
                errorCode == 2010 ||
                errorCode == 2011 ||
                errorCode == 2013) {
            // These codes end the activity as cancelled once the dialog closes; for example code
            // 2012 shows its description, and either button then calls finishAsCancelled.
            DialogShower.showConfirmDialog(
                    fragmentManager,
                    activity,
                    null,
                    description,
                    null,
                    activity.getString(R.string.btn_ok),
                    false,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                            activity.finishAsCancelled();
                        }

                        @Override
                        public void onDismiss(boolean isChecked) {
                            activity.finishAsCancelled();
                        }
                    });
            return true;
        } else {
            // Returning false leaves the error for the caller to handle.
            return false;
        }
    }

    /**
     * 로그인 정보를 지우고 로그인 dialog를 보여준다.
     */
    public static void logoutWithDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String message, final String loginId) {
        // Login state is cleared before the dialog is requested, so it is gone even if showing the
        // dialog fails, since showConfirmDialogFull catches the exception and only logs and
        // toasts.
        LoginConfig.logOutAll(activity, null);
        LoginConfig.setLoginId(null);

        showLoginDialog(fragmentManager, activity, message, loginId);
    }

    /**
     * dialog를 보여주고 닫히면 로그인 화면으로 이동한다. (LoginActivity인 경우 splash로 이동)
     *
     * @param message 다이얼로그 메시지
     * @param loginId 로그인 화면으로 이동할 때 전달할 loginId
     */
    public static void showLoginDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final String message, final String loginId) {
        // The OK label is read from the application context rather than the activity.
        DialogShower.showConfirmDialog(
                fragmentManager,
                activity,
                null,
                message,
                null,
                AppApplication.appContext.getString(R.string.btn_ok),
                false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isChecked) {
                        // Inside LoginActivity the user is sent to splash instead of reopening
                        // login; everywhere else login starts with the given loginId and type
                        // NONE.
                        if (!(activity instanceof LoginActivity)) {
                            ActivityNavigator.startLoginWithType(activity, 0, loginId, LoginConfig.TYPE.NONE);
                        } else {
                            ActivityNavigator.openSplash(activity, null, false);
                        }
                    }

                    // Dismissal takes the same route as confirm, so the user always leaves this
                    // screen after the message.
                    @Override
                    public void onDismiss(boolean isChecked) {
                        if (!(activity instanceof LoginActivity)) {
                            ActivityNavigator.startLoginWithType(activity, 0, loginId, LoginConfig.TYPE.NONE);
                        } else {
                            ActivityNavigator.openSplash(activity, null, false);
                        }
                    }
                });
    }
}
