/*
 * Decides at screen start whether the current activity must be sent to the splash or login screen,
 * and routes activity results for two request codes. redirectIfLoginNeeded classifies the activity
 * with instanceof checks: login-flow screens, share screens (isShareActivity) and screens exempt
 * under a preview login (isLoginFlowExempt). It then checks session state from AppSession,
 * LoginConfig and AppRefresher. The actual screen changes are delegated to the application-level
 * ActivityNavigator. onActivityResultRouted forwards request 9002 to GoogleSignInHelper, the same
 * code GoogleSignInHelper.startSignIn launches with.
 */
package com.milevo.toast.file.view.base.dialog;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.WebViewActivity;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.drive.share.external.ExternalShareActivity;
import com.milevo.toast.file.view.drive.share.external.ShareLinkLauncherActivity;
import com.milevo.toast.file.view.drive.shareupload.ShareUploadActivity;
import com.milevo.toast.file.view.local.LocalFileInfoActivity;
import com.milevo.toast.file.view.local.UsbAttachListenerActivity;
import com.milevo.toast.file.view.local.audioplayer.AudioPlayerActivity;
import com.milevo.toast.file.view.local.audioplayer.EditPlaylistActivity;
import com.milevo.toast.file.view.local.compress.LocalArchiveEntryListActivity;
import com.milevo.toast.file.view.local.ftp.FtpActivity;
import com.milevo.toast.file.view.local.installedapp.InstalledAppActivity;
import com.milevo.toast.file.view.local.photoviewer.LocalPhotoViewerActivity;
import com.milevo.toast.file.view.local.search.LocalSearchActivity;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.UpdateActivity;
import com.milevo.toast.file.view.main.login.LoginActivity;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderConfigureActivity;
import com.milevo.toast.file.view.remote.RemoteActivity;
import com.milevo.toast.file.view.remote.device.RegisterDeviceActivity;
import com.milevo.toast.file.view.setting.AppInfoActivity;
import com.milevo.toast.file.view.setting.CurrentDeviceInfoActivity;
import com.milevo.toast.file.view.setting.HelpActivity;
import com.milevo.toast.file.view.setting.permission.PermissionAgreementActivity;
import com.milevo.toast.file.view.setting.product.catalog.ProductCatalogActivity;
import com.milevo.toast.file.view.socket.SocketFileInfoActivity;
import com.milevo.toast.file.view.socket.SocketStorageMainActivity;
import com.milevo.toast.file.view.socket.viewer.SocketPhotoViewerActivity;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaBrowseActivity;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaFileBrowseActivity;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaFolderBrowseActivity;
import com.milevo.toast.file.view.updownload.upload.UploadListActivity;

/**
 * Handles activity routing, login redirection, and activity result dispatching.
 */
public class ActivityNavigator {

    /**
     * Checks if login is needed and redirects if necessary.
     * Activities belonging to the login flow (Login, Update, etc.) are treated separately.
     *
     * @param activity The current activity.
     * @param intent   The intent (may be modified for login redirect).
     * @return true if redirect occurred, false otherwise.
     */
    public static boolean redirectIfLoginNeeded(BaseAppCompatActivity activity, Intent intent) {
        // A WebViewActivity counts as part of the login flow only when its intent carries
        // ARG_IS_LOGIN_FLOW set to true. A WebViewActivity without that extra is an ordinary
        // screen, and it is exempt from the preview-login check further down.
        boolean isChangeDeviceShown = activity instanceof WebViewActivity &&
                intent.getBooleanExtra("ARG_IS_LOGIN_FLOW", false);
        boolean isLoginFlow = isChangeDeviceShown
                || activity instanceof UpdateActivity
                || activity instanceof LoginActivity
                || activity instanceof RegisterDeviceActivity;
        // The share check is made here so that the first branch below can test it before the
        // general missing-user branch.
        boolean isSharedActivity = isShareActivity(activity);

        // This branch comes first, so a share screen whose user is missing is sent to the splash
        // with its intent kept. The later missing-user branch would otherwise drop the intent. A
        // share screen that has a user and is logged in skips this branch.
        if (isSharedActivity && (AppSession.isUserMissing() || !LoginConfig.isLoggedIn())) {
            if (LoginConfig.isPreviewLogin()) {
                // A preview login is reset to TYPE.NONE before the share screen is redirected. The
                // login started below is then also requested with TYPE.NONE.
                LoginConfig.setCurrentType(LoginConfig.TYPE.NONE);
            }
            // The share screen's canonical class name goes into the intent passed on. Both
            // sub-branches hand this intent to the next screen, to the splash or to the login
            // activity.
            intent.putExtra("ARG_PASS_BY_ACTIVITY", activity.getClass().getCanonicalName());
            if (AppSession.isUserMissing()) {
                com.milevo.toast.file.application.ActivityNavigator.openSplash(activity, intent, true);
            } else {
                com.milevo.toast.file.application.ActivityNavigator.startLoginActivity(activity, Activity.RESULT_CANCELED, null,
                        LoginConfig.TYPE.NONE, intent);
                // Only the login-activity path finishes the share screen here. The splash path
                // leaves finishing to the navigator's openSplash.
                activity.finish();
            }
        } else if (!isLoginFlow && AppSession.isUserMissing()) {
            // Outside the login flow, a missing user restarts from the splash without passing the
            // intent on, and this screen ends.
            com.milevo.toast.file.application.ActivityNavigator.openSplash(activity, null, true);
        } else if (!isLoginFlow && LoginConfig.isPreviewLogin() && !isLoginFlowExempt(activity)) {
            // A non-login screen under a preview login that is not in the exemption list only
            // finishes and opens nothing else. Exempt screens fall through and return false. For
            // example, ExternalShareActivity while logged in under a preview login reaches this
            // branch and finishes.
            activity.finish();
        } else if (isLoginFlow && !(activity instanceof UpdateActivity) && !AppRefresher.isReady()) {
            // Login-flow screens other than UpdateActivity restart from the splash while
            // AppRefresher is not ready. Because UpdateActivity is in the login flow, it also
            // skips the two previous branches, so it always returns false here.
            com.milevo.toast.file.application.ActivityNavigator.openSplash(activity, null, true);
        } else {
            // Reached when no redirect rule applies, for example a MainActivity with a user
            // present and no preview login.
            return false;
        }

        // Every branch that was taken reports true, including the preview-login branch that only
        // finishes the screen.
        return true;
    }

    /**
     * Screens that stay open under a preview login. This list is consulted only by the
     * preview-login branch of redirectIfLoginNeeded.
     */
    private static boolean isLoginFlowExempt(BaseAppCompatActivity activity) {
        return activity instanceof MainActivity ||
                activity instanceof FtpActivity ||
                activity instanceof WebViewActivity ||
                activity instanceof InstalledAppActivity ||
                activity instanceof PermissionAgreementActivity ||
                activity instanceof LocalPhotoViewerActivity ||
                activity instanceof LocalFileInfoActivity ||
                activity instanceof HelpActivity ||
                activity instanceof AppInfoActivity ||
                activity instanceof LocalSearchActivity ||
                activity instanceof AudioPlayerActivity ||
                activity instanceof EditPlaylistActivity ||
                activity instanceof SocketStorageMainActivity ||
                activity instanceof SocketPhotoViewerActivity ||
                activity instanceof SocketFileInfoActivity ||
                activity instanceof MediaBrowseActivity ||
                activity instanceof MediaFolderBrowseActivity ||
                activity instanceof MediaFileBrowseActivity ||
                activity instanceof DownloadListActivity ||
                activity instanceof UploadListActivity ||
                activity instanceof RemoteActivity ||
                activity instanceof LocalArchiveEntryListActivity ||
                activity instanceof CurrentDeviceInfoActivity ||
                activity instanceof ProductCatalogActivity;
    }

    /**
     * Checks whether the activity is one of the local or socket file screens listed below.
     */
    public static boolean isNoRedirectActivity(BaseAppCompatActivity activity) {
        // True for the 13 screens listed. It overlaps the preview-login exemption list, except for
        // FavoriteFolderConfigureActivity and UsbAttachListenerActivity, which appear only here.
        // redirectIfLoginNeeded does not call it.
        return activity instanceof LocalSearchActivity
                || activity instanceof FtpActivity
                || activity instanceof InstalledAppActivity
                || activity instanceof LocalPhotoViewerActivity
                || activity instanceof LocalFileInfoActivity
                || activity instanceof AudioPlayerActivity
                || activity instanceof EditPlaylistActivity
                || activity instanceof SocketFileInfoActivity
                || activity instanceof LocalArchiveEntryListActivity
                || activity instanceof FavoriteFolderConfigureActivity
                || activity instanceof SocketStorageMainActivity
                || activity instanceof SocketPhotoViewerActivity
                || activity instanceof UsbAttachListenerActivity;
    }

    /**
     * Handles activity result routing for the shared intent request and Google sign-in.
     */
    public static void onActivityResultRouted(FragmentManager fm, BaseAppCompatActivity activity,
                                              int requestCode, int resultCode, Intent data) {
        // Request codes other than 0 and 9002 are ignored.
        switch (requestCode) {
            case 0: // shared intent request
                // Only the shared-intent request is gated on RESULT_OK. A canceled result delivers
                // nothing to the activity.
                if (resultCode == Activity.RESULT_OK) {
                    activity.handleSharedIntent(data);
                }
                break;
            case 9002: // Google sign-in request
                // The sign-in result is forwarded whatever its resultCode. GoogleSignInHelper
                // reads success or cancellation from the sign-in result inside data.
                GoogleSignInHelper.handleSignInResult(fm, activity, data);
                break;
        }
    }

    private static boolean isShareActivity(BaseAppCompatActivity activity) {
        // CurrentDeviceInfoActivity is treated as a share screen here and is also in the
        // preview-login exemption list. Being logged out sends it through the share branch.
        return activity instanceof ExternalShareActivity ||
                activity instanceof ShareUploadActivity ||
                activity instanceof ShareLinkLauncherActivity ||
                activity instanceof CurrentDeviceInfoActivity;
    }
}
