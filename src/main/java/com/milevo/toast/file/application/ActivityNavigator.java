/*
 * Builds an explicit Intent per destination screen, puts extras under fixed key names and sends
 * nearly every start through startForResult. From a non-activity context that method makes a plain
 * start; from an activity it calls startActivityForResult and may add the slide animation. Some
 * objects are not put in the intent but handed over through ParcelablePreferences just before the
 * intent is built, so that call stays ahead of the start. Many public methods are aliases that
 * forward unchanged to one implementation. Flows that replace the screen (splash, update, sign-in
 * to main) clear the task or finish the caller after starting.
 */
package com.milevo.toast.file.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.video.VideoPlay;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.WebViewActivity;
import com.milevo.toast.file.view.billing.PremiumSubscriptionActivity;
import com.milevo.toast.file.view.drive.detail.document.DocumentViewerActivity;
import com.milevo.toast.file.view.drive.detail.file.FileViewerActivity;
import com.milevo.toast.file.view.drive.detail.video.VideoViewerActivity;
import com.milevo.toast.file.view.drive.filelist.FileListActivity;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.hashtag.HashTagSettingActivity;
import com.milevo.toast.file.view.drive.photoviewer.PhotoViewerActivity;
import com.milevo.toast.file.view.drive.search.SearchActivity;
import com.milevo.toast.file.view.drive.share.external.ShareLinkLauncherActivity;
import com.milevo.toast.file.view.drive.share.setting.ShareSettingActivity;
import com.milevo.toast.file.view.drive.share.setting.info.ShareUserInfoActivity;
import com.milevo.toast.file.view.drive.share.tutorial.ShareTutorialActivity;
import com.milevo.toast.file.view.drive.shareupload.ShareUploadActivity;
import com.milevo.toast.file.view.local.LocalFileInfoActivity;
import com.milevo.toast.file.view.local.audioplayer.AudioPlayerActivity;
import com.milevo.toast.file.view.local.audioplayer.EditPlaylistActivity;
import com.milevo.toast.file.view.local.compress.LocalArchiveEntryListActivity;
import com.milevo.toast.file.view.local.ftp.FtpActivity;
import com.milevo.toast.file.view.local.installedapp.InstalledAppActivity;
import com.milevo.toast.file.view.local.photoviewer.LocalPhotoViewerActivity;
import com.milevo.toast.file.view.local.search.LocalSearchActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.SplashActivity;
import com.milevo.toast.file.view.main.UpdateActivity;
import com.milevo.toast.file.view.main.login.LoginActivity;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderConfigureActivity;
import com.milevo.toast.file.view.remote.RemoteActivity;
import com.milevo.toast.file.view.remote.device.DeviceDetailActivity;
import com.milevo.toast.file.view.remote.device.RegisterDeviceActivity;
import com.milevo.toast.file.view.remote.file.RemoteFileViewerActivity;
import com.milevo.toast.file.view.remote.photoviewer.RemotePhotoViewerActivity;
import com.milevo.toast.file.view.setting.AppInfoActivity;
import com.milevo.toast.file.view.setting.CurrentDeviceInfoActivity;
import com.milevo.toast.file.view.setting.HelpActivity;
import com.milevo.toast.file.view.setting.MediaQualityActivity;
import com.milevo.toast.file.view.setting.RemoteDeviceInfoActivity;
import com.milevo.toast.file.view.setting.ToastFileInfoActivity;
import com.milevo.toast.file.view.setting.autoupload.AutoUploadSettingActivity;
import com.milevo.toast.file.view.setting.drive.DriveInfoActivity;
import com.milevo.toast.file.view.setting.mypage.MyPageActivity;
import com.milevo.toast.file.view.setting.permission.PermissionAgreementActivity;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.SDCardWritePermissionKind;
import com.milevo.toast.file.view.setting.privacy.PrivacySettingActivity;
import com.milevo.toast.file.view.setting.product.catalog.ProductCatalogActivity;
import com.milevo.toast.file.view.setting.product.catalog.ProductType;
import com.milevo.toast.file.view.setting.product.usageinfo.ProductInfoActivity;
import com.milevo.toast.file.view.setting.push.PushSettingActivity;
import com.milevo.toast.file.view.socket.SocketFileInfoActivity;
import com.milevo.toast.file.view.socket.SocketStorageMainActivity;
import com.milevo.toast.file.view.socket.viewer.SocketPhotoViewerActivity;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaBrowseActivity;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaFolderBrowseActivity;
import com.milevo.toast.file.view.updownload.remoteupload.RemoteUploadListActivity;
import com.milevo.toast.file.view.updownload.upload.UploadListActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Every screen change of the app. The int after the context is the transition: 3 slides the new
 * screen in from the right (its finish slides back), any other value keeps the default.
 * Request codes are fixed per target, as the screens that read the results expect them.
 */
public class ActivityNavigator {

    /**
     * openHashTagSettings and openShareSettings both start with this code, so the code alone
     * doesn't tell which screen returned.
     */
    public static final int REQUEST_SHARE_SETTING = 10000;
    /**
     * Both permission-agreement starts use it, with or without an SD card kind.
     */
    public static final int REQUEST_PERMISSION = 10500;
    /**
     * startDeviceConnect uses it, and so does openRemoteDeviceTutorial through it.
     */
    public static final int REQUEST_REGISTER_DEVICE = 11000;
    /**
     * Fixed by openWebViewWithLogin; openWebViewFull takes any code.
     */
    public static final int REQUEST_TERMS = 12000;

    /**
     * The only value that changes the animation; 0 and every other int leave the platform default.
     */
    private static final int TRANSITION_SLIDE = 3;

    /**
     * Explicit class target, so no intent resolution takes place.
     */
    private static Intent intent(Context context, Class<?> target) {
        return new Intent(context, target);
    }

    private static void start(Context context, Intent intent, int transition) {
        // -1 is negative, so startActivityForResult acts as a plain start and no result is
        // delivered back.
        startForResult(context, intent, transition, -1);
    }

    private static void startForResult(Context context, Intent intent, int transition, int requestCode) {
        // Application or service contexts can't start into the caller's task, so they take the
        // plain-start path below.
        if (!(context instanceof Activity)) {
            // NEW_TASK is required outside an activity; both the transition and any request code
            // are lost on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        // overridePendingTransition applies to the start just made, so it must follow it directly;
        // slide_out_left moves the caller out to the left.
        if (transition == TRANSITION_SLIDE) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    private static void viewUri(Context context, String url) {
        // Implicit ACTION_VIEW: the system picks an app for the URL's scheme. With none installed,
        // startActivity throws ActivityNotFoundException, and nothing here catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Always the default animation and no result.
        start(context, intent, 0);
    }

    // ---- start, sign-in, main

    public static void openSplash(Activity activity, Intent passIntent, boolean finish) {
        Intent intent = intent(activity, SplashActivity.class);
        AppUtils.copyIntent(intent, passIntent);
        // setFlags runs after the copy and replaces every flag, leaving only these two. CLEAR_TASK
        // with NEW_TASK removes all activities of the task, so splash becomes its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Started directly rather than through start(), so there is no transition or request code.
        activity.startActivity(intent);
        // Only openSplash callers choose; openSplashClearTask always finishes.
        if (finish) {
            activity.finish();
        }
    }

    public static void openSplashClearTask(Activity activity) {
        // No intent is passed on, and the caller is finished.
        openSplash(activity, null, true);
    }

    public static void openUpdate(Activity activity, Intent launchIntent) {
        Intent intent = intent(activity, UpdateActivity.class);
        AppUtils.copyIntent(intent, launchIntent);
        // No flags and no transition; the caller is finished right after, so the update screen
        // replaces it.
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Shared by every sign-in start. The login id and type are put after the copy, so they win
     * over any extras of the same name the copy brought.
     */
    private static Intent loginIntent(Activity activity, String loginId, LoginConfig.TYPE type, Intent passIntent) {
        Intent intent = intent(activity, LoginActivity.class);
        AppUtils.copyIntent(intent, passIntent);
        intent.putExtra("ARG_LOGIN_ID", loginId);
        intent.putExtra("ARG_LOGIN_TYPE", type);
        return intent;
    }

    public static void startLoginActivity(Activity activity, int transition, String loginId, LoginConfig.TYPE type, Intent passIntent) {
        start(activity, loginIntent(activity, loginId, type, passIntent), transition);
    }

    /**
     * Same as the five-argument form with no intent passed on; startLoginWithType is identical.
     */
    public static void startLoginActivity(Activity activity, int transition, String loginId, LoginConfig.TYPE type) {
        startLoginActivity(activity, transition, loginId, type, null);
    }

    public static void startLoginWithType(Activity activity, int transition, String loginId, LoginConfig.TYPE type) {
        startLoginActivity(activity, transition, loginId, type, null);
    }

    public static void startLogin(Activity activity, int transition, String loginId) {
        // Sign-in with LoginConfig.TYPE.NONE and nothing passed on.
        startLoginActivity(activity, transition, loginId, LoginConfig.TYPE.NONE, null);
    }

    /** From the update screen: sign-in becomes the root of a new task. */
    public static void startLoginWithIntent(Activity activity, int transition, String loginId, Intent appIntent) {
        // The sign-in type is read from appIntent, and appIntent's content is copied in as well.
        Intent intent = loginIntent(activity, loginId, LoginConfig.getTypeFromIntent(appIntent), appIntent);
        // addFlags keeps any flags the copy set, unlike the setFlags call in openSplash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        start(activity, intent, transition);
        activity.finish();
    }

    /**
     * Shared by the main-screen starts; openMainActivityWithIntent takes only its extras.
     */
    private static Intent mainIntent(Context context, String driveId, ContentMainFragmentType type, String deviceId) {
        Intent intent = intent(context, MainActivity.class);
        intent.putExtra("ARG_DRIVE_ID", driveId);
        intent.putExtra("ARG_CONTENT_TYPE", type);
        intent.putExtra("ARG_DEVICE_ID", deviceId);
        // If MainActivity is already in the task, CLEAR_TOP closes everything above it and
        // SINGLE_TOP hands the new extras to that instance through onNewIntent instead of
        // recreating it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public static void openMainActivity(Activity activity, int transition, String driveId, ContentMainFragmentType type, String deviceId) {
        // Example: transition 3 with a null drive id and DRIVE_TAB slides the main screen in, with
        // null ARG_DRIVE_ID and ARG_DEVICE_ID extras.
        start(activity, mainIntent(activity, driveId, type, deviceId), transition);
    }

    public static void startMainActivity(Activity activity, int transition, String driveId, ContentMainFragmentType type, String deviceId) {
        // Same as openMainActivity.
        openMainActivity(activity, transition, driveId, type, deviceId);
    }

    /** From sign-in: the main screen becomes the root of a new task and keeps the passed extras. */
    public static void openMainActivityWithIntent(Activity activity, int transition, String driveId, ContentMainFragmentType type, String deviceId, Intent passIntent) {
        Intent intent = intent(activity, MainActivity.class);
        AppUtils.copyIntent(intent, passIntent);
        // putExtras(Intent) takes only mainIntent's extras, so its three ARG_ values override
        // copied ones of the same name, while its CLEAR_TOP and SINGLE_TOP flags are not carried
        // over.
        intent.putExtras(mainIntent(activity, driveId, type, deviceId));
        // Replaces every flag set so far, both copied and otherwise.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Through start(), so the slide still applies and no result is expected.
        start(activity, intent, transition);
        activity.finish();
    }

    public static void openAddService(Activity activity, int transition) {
        // Main screen on the drive tab with neither a drive id nor a device id.
        openMainActivity(activity, transition, null, ContentMainFragmentType.DRIVE_TAB, null);
    }

    // ---- web

    private static Intent webIntent(Context context, String url, boolean loginBridge) {
        Intent intent = intent(context, WebViewActivity.class);
        // URL and login-bridge flag are the extras every web view start carries.
        intent.putExtra("ARG_URL", url);
        intent.putExtra("ARG_SHOULD_LOGIN_BRIDGE", loginBridge);
        return intent;
    }

    public static void openWebView(Activity activity, int transition, String url, boolean loginBridge) {
        start(activity, webIntent(activity, url, loginBridge), transition);
    }

    public static void startWebViewActivity(Activity activity, int transition, String url, boolean loginBridge) {
        // Same as openWebView.
        openWebView(activity, transition, url, loginBridge);
    }

    public static void openWebViewWithLogin(Activity activity, int transition, String url, boolean loginBridge, boolean removeWebViewData) {
        // Always a login flow, with the result under REQUEST_TERMS (12000).
        openWebViewFull(activity, transition, url, loginBridge, removeWebViewData, REQUEST_TERMS, true);
    }

    public static void openWebViewFull(Activity activity, int transition, String url, boolean loginBridge,
                                       boolean removeWebViewData, int requestCode, boolean loginFlow) {
        Intent intent = webIntent(activity, url, loginBridge);
        intent.putExtra("ARG_SHOULD_REMOVE_WEB_VIEW_DATA", removeWebViewData);
        intent.putExtra("ARG_IS_LOGIN_FLOW", loginFlow);
        // The code is used as given; a negative one starts without a result, as start() does.
        startForResult(activity, intent, transition, requestCode);
    }

    public static void openBrowser(Activity activity, String url) {
        // Opens in whatever app handles the URL, not in WebViewActivity.
        viewUri(activity, url);
    }

    public static void openExternalBrowser(Activity activity, String url, ShareContainer shareContainer) {
        // The share container goes through ParcelablePreferences; the intent carries only the URL.
        ParcelablePreferences.setParcelable("ARG_SHARE_CONTAINER", shareContainer);
        viewUri(activity, url);
    }

    public static void openAppSettings(Activity activity) {
        // The package:<name> data selects this app's page in system settings; it is started
        // directly, with no transition or request code.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // ---- permissions

    public static void openPermissionAgreementWithKind(Activity activity, int transition, PermissionType[] types, SDCardWritePermissionKind kind) {
        Intent intent = intent(activity, PermissionAgreementActivity.class);
        // An array of types in one extra, so one screen handles several permissions.
        intent.putExtra("ARG_PERMISSION_TYPES", types);
        intent.putExtra("ARG_SD_CARD_WRITE_PERMISSION_KIND", kind);
        // Result under REQUEST_PERMISSION (10500).
        startForResult(activity, intent, transition, REQUEST_PERMISSION);
    }

    public static void openPermissionAgreement(Activity activity, int transition, PermissionType[] types) {
        // NONE as the kind when there is no SD card case.
        openPermissionAgreementWithKind(activity, transition, types, SDCardWritePermissionKind.NONE);
    }

    public static void startPermissionActivity(Activity activity, int transition, PermissionType[] types) {
        // Same as openPermissionAgreement.
        openPermissionAgreement(activity, transition, types);
    }

    public static void startSdCardPermissionActivity(Activity activity, int transition, PermissionType[] types, SDCardWritePermissionKind kind) {
        // Same as openPermissionAgreementWithKind.
        openPermissionAgreementWithKind(activity, transition, types, kind);
    }

    // ---- drive

    public static void openFileList(Activity activity, int transition, String folderObjectId, String folderName, ShareContainer shareContainer) {
        // Handed over before the intent is built; the intent holds only folder id and name.
        ParcelablePreferences.setParcelable("ARG_SHARE_CONTAINER", shareContainer);
        Intent intent = intent(activity, FileListActivity.class);
        intent.putExtra("ARG_FOLDER_OBJECT_ID", folderObjectId);
        intent.putExtra("ARG_FOLDER_NAME", folderName);
        start(activity, intent, transition);
    }

    /**
     * Shared part of the drive viewers: stores the share container, then puts object, folder and
     * drive ids and the gather-view flag. Callers add their own extras and start it.
     */
    private static Intent viewerIntent(Activity activity, Class<?> target, String objectId, String folderObjectId,
                                       String driveId, boolean hasGatherView, ShareContainer shareContainer) {
        ParcelablePreferences.setParcelable("ARG_SHARE_CONTAINER", shareContainer);
        Intent intent = intent(activity, target);
        intent.putExtra("ARG_OBJECT_ID", objectId);
        intent.putExtra("ARG_FOLDER_OBJECT_ID", folderObjectId);
        intent.putExtra("ARG_DRIVE_ID", driveId);
        intent.putExtra("ARG_HAS_GATHER_VIEW", hasGatherView);
        return intent;
    }

    public static void openPhotoViewer(Activity activity, int transition, String objectId, String searchKeyword,
                                       String folderObjectId, String nextPageToken, MetaObject metaObject, String driveId,
                                       DRIVE_GATHER_TYPE gatherType, boolean hasGatherView, ShareContainer shareContainer) {
        // The meta object also goes through ParcelablePreferences, under its own key, and not into
        // the intent.
        ParcelablePreferences.setParcelable("ARG_META_OBJECT", metaObject);
        Intent intent = viewerIntent(activity, PhotoViewerActivity.class, objectId, folderObjectId, driveId, hasGatherView, shareContainer);
        // Search keyword, page token and gather type are extras only the photo viewer gets.
        intent.putExtra("ARG_SEARCH_KEYWORD", searchKeyword);
        intent.putExtra("ARG_NEXT_PAGE_TOKEN", nextPageToken);
        intent.putExtra("ARG_GATHER_TYPE", gatherType);
        start(activity, intent, transition);
    }

    public static void openVideoViewer(Activity activity, int transition, String objectId, String folderObjectId,
                                       String driveId, boolean hasGatherView, ShareContainer shareContainer) {
        // Only the shared viewer extras.
        start(activity, viewerIntent(activity, VideoViewerActivity.class, objectId, folderObjectId, driveId, hasGatherView, shareContainer), transition);
    }

    public static void openFileViewer(Activity activity, int transition, String objectId, String folderObjectId,
                                      String driveId, boolean hasGatherView, ShareContainer shareContainer) {
        start(activity, viewerIntent(activity, FileViewerActivity.class, objectId, folderObjectId, driveId, hasGatherView, shareContainer), transition);
    }

    public static void openDocumentViewer(Activity activity, int transition, String objectId, String folderObjectId, String driveId,
                                          boolean bookmarked, boolean hasGatherView, ShareContainer shareContainer) {
        Intent intent = viewerIntent(activity, DocumentViewerActivity.class, objectId, folderObjectId, driveId, hasGatherView, shareContainer);
        // The document viewer's one extra beyond the shared ones.
        intent.putExtra("ARG_IS_BOOKMARKED", bookmarked);
        start(activity, intent, transition);
    }

    public static void openFileInfo(Activity activity, int transition, String objectId, ShareContainer shareContainer, boolean canMoveToFileList) {
        // Same file viewer with no folder or drive id and the gather view off, plus
        // ARG_CAN_MOVE_TO_FILE_LIST.
        Intent intent = viewerIntent(activity, FileViewerActivity.class, objectId, null, null, false, shareContainer);
        intent.putExtra("ARG_CAN_MOVE_TO_FILE_LIST", canMoveToFileList);
        start(activity, intent, transition);
    }

    /** Streams the playable URL in the device's video player. */
    public static void openVideoPlayer(Activity activity, int transition, String objectId, VideoPlay play,
                                       MetaObject metaObject, ShareContainer shareContainer) {
        // Implicit, so any installed player that accepts video can take it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType sets both together; calling setData and setType separately would make
        // each clear the other. play must be non-null here.
        intent.setDataAndType(Uri.parse(play.getPlayUrl()), "video/*");
        start(activity, intent, transition);
    }

    public static void openSearch(Activity activity, int transition) {
        // No keyword or query key, unlike openSearchWithKey.
        start(activity, intent(activity, SearchActivity.class), transition);
    }

    public static void openSearchWithKey(Activity activity, String keyword, ObjectApiQueryBuilder.QueryKey queryKey, int transition) {
        Intent intent = intent(activity, SearchActivity.class);
        intent.putExtra("ARG_SEARCH_KEYWORD", keyword);
        intent.putExtra("ARG_QUERY_KEY", queryKey);
        start(activity, intent, transition);
    }

    public static void openHashTagSettings(Activity activity, ArrayList<String> objectIds, int transition) {
        Intent intent = intent(activity, HashTagSettingActivity.class);
        // Result under REQUEST_SHARE_SETTING (10000), the code openShareSettings also uses.
        intent.putStringArrayListExtra("ARG_OBJECT_IDS", objectIds);
        startForResult(activity, intent, transition, REQUEST_SHARE_SETTING);
    }

    public static void openShareSettings(Activity activity, int transition, MetaObject metaObject) {
        // The meta object goes both to ParcelablePreferences and into the intent as
        // ARG_META_OBJECT.
        ParcelablePreferences.setParcelable("ARG_META_OBJECT", metaObject);
        Intent intent = intent(activity, ShareSettingActivity.class);
        intent.putExtra("ARG_META_OBJECT", metaObject);
        startForResult(activity, intent, transition, REQUEST_SHARE_SETTING);
    }

    public static void startShareSettingActivity(Activity activity, int transition, MetaObject metaObject) {
        // Same as openShareSettings.
        openShareSettings(activity, transition, metaObject);
    }

    public static void openShareUserInfo(Activity activity, int transition, String shareObjectId) {
        Intent intent = intent(activity, ShareUserInfoActivity.class);
        // This key has the EXTRA_ prefix, unlike the ARG_ keys elsewhere; it must match exactly.
        intent.putExtra("EXTRA_SHARE_OBJECT_ID", shareObjectId);
        start(activity, intent, transition);
    }

    public static void openShareTutorial(Activity activity, String shareDirection) {
        Intent intent = intent(activity, ShareTutorialActivity.class);
        intent.putExtra("ARG_SHARE_DIRECTION", shareDirection);
        // Always the default animation.
        start(activity, intent, 0);
    }

    public static void openShareLink(Activity activity, int transition, String shareUrl) {
        Intent intent = intent(activity, ShareLinkLauncherActivity.class);
        // The URL is the intent's data, not an extra.
        intent.setData(Uri.parse(shareUrl));
        start(activity, intent, transition);
    }

    public static void openShareUpload(Activity activity, int transition, Intent sharedIntent) {
        Intent intent = intent(activity, ShareUploadActivity.class);
        // sharedIntent must be non-null, since its clip data is read directly.
        AppUtils.copyIntent(intent, sharedIntent);
        // Clip data set explicitly carries the shared items' URIs over to the upload screen.
        intent.setClipData(sharedIntent.getClipData());
        // Extends the read grant to content URIs in the data and clip data, so the upload screen
        // can open items another app shared.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, intent, transition);
    }

    public static void openDriveInfo(Activity activity, int transition) {
        start(activity, intent(activity, DriveInfoActivity.class), transition);
    }

    public static void openDriveDetail(Activity activity, int transition, String driveId) {
        // Opens ToastFileInfoActivity with just the drive id.
        Intent intent = intent(activity, ToastFileInfoActivity.class);
        intent.putExtra("ARG_DRIVE_ID", driveId);
        start(activity, intent, transition);
    }

    // ---- transfers

    public static void startMediaUploadActivity(Activity activity, int transition, StatusConfig.UPLOAD_TYPE uploadType,
                                                String toFolderObjectId, String toFolderObjectPath, String toDriveId, String shareToken) {
        Intent intent = intent(activity, MediaBrowseActivity.class);
        // Stored as the enum's ordinal, the same int openMediaFolderBrowser takes directly;
        // reordering StatusConfig.UPLOAD_TYPE constants changes the stored numbers.
        putUploadTarget(intent, uploadType.ordinal(), toFolderObjectId, toFolderObjectPath, toDriveId, shareToken);
        start(activity, intent, transition);
    }

    public static void openMediaFolderBrowser(Activity activity, int transition, int uploadType, MediaUtil.MEDIA_TYPE mediaType,
                                              String toFolderObjectId, String toFolderObjectPath, String toDriveId, String shareToken) {
        Intent intent = intent(activity, MediaFolderBrowseActivity.class);
        putUploadTarget(intent, uploadType, toFolderObjectId, toFolderObjectPath, toDriveId, shareToken);
        // The media type is the only extra beyond the upload target.
        intent.putExtra("ARG_MEDIA_TYPE", mediaType);
        start(activity, intent, transition);
    }

    private static void putUploadTarget(Intent intent, int uploadType, String toFolderObjectId, String toFolderObjectPath,
                                        String toDriveId, String shareToken) {
        // Written the same way for both media browsers; null ids or tokens go in as null extras.
        intent.putExtra("ARG_UPLOAD_TYPE", uploadType);
        intent.putExtra("ARG_TO_FOLDER_OBJECT_ID", toFolderObjectId);
        intent.putExtra("ARG_TO_FOLDER_OBJECT_PATH", toFolderObjectPath);
        intent.putExtra("ARG_TO_DRIVE_ID", toDriveId);
        intent.putExtra("ARG_SHARE_TOKEN", shareToken);
    }

    public static void openUploadList(Context context, int transition) {
        // Takes a Context so non-activity code can call it; from there start adds NEW_TASK and the
        // transition is dropped.
        start(context, intent(context, UploadListActivity.class), transition);
    }

    public static void showUploadList(Context context, int transition) {
        // Same as openUploadList.
        openUploadList(context, transition);
    }

    public static void startUploadListActivity(Context context, int transition) {
        // Same as openUploadList.
        openUploadList(context, transition);
    }

    public static void openDownloadList(Context context, int transition) {
        start(context, intent(context, DownloadListActivity.class), transition);
    }

    public static void showDownloadList(Context context, int transition) {
        // Same as openDownloadList.
        openDownloadList(context, transition);
    }

    public static void startDownloadListActivity(Context context, int transition) {
        // Same as openDownloadList.
        openDownloadList(context, transition);
    }

    public static void openRemoteUploadList(Context context, int transition) {
        start(context, intent(context, RemoteUploadListActivity.class), transition);
    }

    public static void showRemoteUploadList(Context context, int transition) {
        // Same as openRemoteUploadList.
        openRemoteUploadList(context, transition);
    }

    public static void startRemoteUploadListActivity(Context context, int transition) {
        // Same as openRemoteUploadList.
        openRemoteUploadList(context, transition);
    }

    // ---- this device

    public static void openLocalSearch(Activity activity, int transition) {
        start(activity, intent(activity, LocalSearchActivity.class), transition);
    }

    public static void openLocalFileInfo(Activity activity, int transition, FileInfo fileInfo, GATHER_TYPE gatherType) {
        // The file info goes through ParcelablePreferences under ARG_FILE_INFO; the intent holds
        // only the gather type.
        ParcelablePreferences.setParcelable("ARG_FILE_INFO", fileInfo);
        Intent intent = intent(activity, LocalFileInfoActivity.class);
        intent.putExtra("ARG_GATHER_TYPE", gatherType);
        start(activity, intent, transition);
    }

    public static void openLocalPhotoViewer(Activity activity, int transition, FileInfo fileInfo, int offset,
                                            String nextPageToken, GATHER_TYPE gatherType) {
        ParcelablePreferences.setParcelable("ARG_FILE_INFO", fileInfo);
        Intent intent = intent(activity, LocalPhotoViewerActivity.class);
        // Offset and page token travel in the intent; the file info goes through
        // ParcelablePreferences.
        intent.putExtra("ARG_OFFSET", offset);
        intent.putExtra("ARG_NEXT_PAGE_TOKEN", nextPageToken);
        intent.putExtra("ARG_GATHER_TYPE", gatherType);
        start(activity, intent, transition);
    }

    public static void openLocalArchiveList(Activity activity, String filePath, int transition) {
        Intent intent = intent(activity, LocalArchiveEntryListActivity.class);
        // A path string, not a FileInfo.
        intent.putExtra("ARG_FILE_PATH", filePath);
        start(activity, intent, transition);
    }

    public static void openFile(Activity activity, String path, int transition) {
        // No activity is started here: FileOpener.openFileByName gets the path and its last
        // segment, so /sdcard/a/b.zip gives b.zip.
        FileOpener.openFileByName(activity, path, new File(path).getName());
    }

    public static void openFavoriteFolderConfigure(Activity activity, int transition) {
        start(activity, intent(activity, FavoriteFolderConfigureActivity.class), transition);
    }

    public static void openFtp(Activity activity, int transition) {
        start(activity, intent(activity, FtpActivity.class), transition);
    }

    public static void openInstalledApps(Activity activity, int transition) {
        start(activity, intent(activity, InstalledAppActivity.class), transition);
    }

    public static void openAudioPlayer(Activity activity) {
        // Audio player and playlist editor always start with the default animation.
        start(activity, intent(activity, AudioPlayerActivity.class), 0);
    }

    public static void openEditPlaylist(Activity activity) {
        start(activity, intent(activity, EditPlaylistActivity.class), 0);
    }

    public static void openCurrentDeviceInfo(Activity activity, int transition) {
        start(activity, intent(activity, CurrentDeviceInfoActivity.class), transition);
    }

    public static void openAutoUploadSettings(Activity activity, int transition) {
        start(activity, intent(activity, AutoUploadSettingActivity.class), transition);
    }

    public static void openMediaQuality(Activity activity, int transition) {
        start(activity, intent(activity, MediaQualityActivity.class), transition);
    }

    // ---- other devices, network storage

    public static void openRemote(Activity activity, int transition, ContentMainFragmentType type, String deviceId) {
        Intent intent = intent(activity, RemoteActivity.class);
        // Content type and device id are the extras the main screen also takes, without a drive
        // id.
        intent.putExtra("ARG_CONTENT_TYPE", type);
        intent.putExtra("ARG_DEVICE_ID", deviceId);
        start(activity, intent, transition);
    }

    public static void openRemoteDeviceInfo(Activity activity, int transition) {
        start(activity, intent(activity, RemoteDeviceInfoActivity.class), transition);
    }

    public static void openDeviceDetail(Activity activity, int transition, String deviceId, boolean nonRegisteredCurrent) {
        Intent intent = intent(activity, DeviceDetailActivity.class);
        intent.putExtra("ARG_DEVICE_ID", deviceId);
        // The device id and this flag are the only extras.
        intent.putExtra("ARG_NON_REGISTERED_CURRENT", nonRegisteredCurrent);
        start(activity, intent, transition);
    }

    public static void startDeviceConnect(Activity activity, int transition, String osType) {
        Intent intent = intent(activity, RegisterDeviceActivity.class);
        intent.putExtra("ARG_OS_TYPE", osType);
        // Result under REQUEST_REGISTER_DEVICE (11000).
        startForResult(activity, intent, transition, REQUEST_REGISTER_DEVICE);
    }

    public static void openRemoteDeviceTutorial(Activity activity, int transition, String osType) {
        // Same start as startDeviceConnect, including its request code.
        startDeviceConnect(activity, transition, osType);
    }

    public static void openRemoteFileInfo(Activity activity, int transition, FileInfo fileInfo, String deviceId, GATHER_TYPE gatherType) {
        ParcelablePreferences.setParcelable("ARG_FILE_INFO", fileInfo);
        // Same screen and file-info key as openLocalFileInfo, with ARG_DEVICE_ID added.
        Intent intent = intent(activity, LocalFileInfoActivity.class);
        intent.putExtra("ARG_DEVICE_ID", deviceId);
        intent.putExtra("ARG_GATHER_TYPE", gatherType);
        start(activity, intent, transition);
    }

    public static void openRemoteFileViewer(Activity activity, int transition, FileInfo fileInfo, String deviceId, GATHER_TYPE gatherType) {
        // The remote viewers hand over the file info under ARG_REMOTE_FILE_INFO, not
        // ARG_FILE_INFO.
        ParcelablePreferences.setParcelable("ARG_REMOTE_FILE_INFO", fileInfo);
        Intent intent = intent(activity, RemoteFileViewerActivity.class);
        intent.putExtra("ARG_DEVICE_ID", deviceId);
        intent.putExtra("ARG_GATHER_TYPE", gatherType);
        start(activity, intent, transition);
    }

    public static void openRemotePhotoViewer(Activity activity, int transition, FileInfo fileInfo, String deviceId, int offset,
                                             String nextPageToken, GATHER_TYPE gatherType) {
        ParcelablePreferences.setParcelable("ARG_REMOTE_FILE_INFO", fileInfo);
        Intent intent = intent(activity, RemotePhotoViewerActivity.class);
        intent.putExtra("ARG_DEVICE_ID", deviceId);
        // Same paging extras as the local photo viewer, plus the device id.
        intent.putExtra("ARG_OFFSET", offset);
        intent.putExtra("ARG_NEXT_PAGE_TOKEN", nextPageToken);
        intent.putExtra("ARG_GATHER_TYPE", gatherType);
        start(activity, intent, transition);
    }

    public static void openSocketStorageMain(Activity activity) {
        // Always the default animation.
        start(activity, intent(activity, SocketStorageMainActivity.class), 0);
    }

    public static void openSocketFileInfo(Activity activity, SocketFileObject socketFile, String storageName) {
        // The socket file goes through ParcelablePreferences; the storage name goes into the
        // intent under KEY_STORAGE_NAME.
        ParcelablePreferences.setParcelable("ARG_SOCKET_FILE", socketFile);
        Intent intent = intent(activity, SocketFileInfoActivity.class);
        intent.putExtra("KEY_STORAGE_NAME", storageName);
        start(activity, intent, 0);
    }

    public static void openSocketPhotoViewer(Activity activity, String displayName, SocketFileObject socketFile) {
        // Same key as openSocketFileInfo, with the display name in the intent.
        ParcelablePreferences.setParcelable("ARG_SOCKET_FILE", socketFile);
        Intent intent = intent(activity, SocketPhotoViewerActivity.class);
        intent.putExtra("ARG_SOCKET_DISPLAY_NAME", displayName);
        start(activity, intent, 0);
    }

    // ---- menu, products

    public static void openHelp(Activity activity, int transition) {
        start(activity, intent(activity, HelpActivity.class), transition);
    }

    public static void startAppInfo(Activity activity, int transition) {
        start(activity, intent(activity, AppInfoActivity.class), transition);
    }

    public static void openPrivacySettings(Activity activity, int transition) {
        start(activity, intent(activity, PrivacySettingActivity.class), transition);
    }

    public static void openPushSettings(Activity activity, int transition) {
        start(activity, intent(activity, PushSettingActivity.class), transition);
    }

    public static void openMyPage(Activity activity, int transition) {
        start(activity, intent(activity, MyPageActivity.class), transition);
    }

    public static void openPremiumSubscription(Activity activity) {
        // Always the default animation.
        start(activity, intent(activity, PremiumSubscriptionActivity.class), 0);
    }

    public static void openProductCatalog(Activity activity, int transition, ProductType productType) {
        Intent intent = intent(activity, ProductCatalogActivity.class);
        // Passed as the enum's name, a String, or null when no type is given.
        intent.putExtra("ARG_PRODUCT_TYPE", productType == null ? null : productType.name());
        start(activity, intent, transition);
    }

    public static void openProductInfo(Activity activity, int transition, String groupCode) {
        Intent intent = intent(activity, ProductInfoActivity.class);
        // The group code is the only extra.
        intent.putExtra("ARG_PRODUCT_GROUP_CODE", groupCode);
        start(activity, intent, transition);
    }
}
