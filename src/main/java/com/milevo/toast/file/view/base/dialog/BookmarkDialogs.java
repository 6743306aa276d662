/*
 * Runs the dialog flows for renaming files and drives, creating folders, toggling bookmarks, and
 * connecting or disconnecting drives. Each flow is a static method that calls an ApiRequests
 * endpoint and reacts in its success and error callbacks. Entry points such as
 * showNameInputDialog, showNewFolderDialog and showDriveActionSheet collect input and hand it to
 * request methods, which can loop back into a dialog when the server reports a name conflict.
 * Results reach the rest of the app through EventBus events, DriveDeviceState updates, activity
 * callbacks and toasts. Error callbacks first let ErrorDialogs.handleNetworkError deal with a
 * failure, then branch on 404, trashed and name-conflict cases.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.event.AddMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.BookmarkMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.ChangeMetaObjectEvent;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.RecommendNameGenerationResult;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. All state lives in the activity, the fragment manager
 * and the singletons the methods call.
 */
public class BookmarkDialogs {

    /**
     * Opens the shared name dialog in file-rename mode, prefilled with the current name. That name
     * is also passed as originName, which later renames are compared against. Cancelling shows a
     * toast because showResultMessage is true.
     */
    public static void showRenameFileDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity, String objectId, String inputName, String parentId, boolean isShort, String dialogTag, String errorDialogTag, String displayName) {
        showNameInputDialog(fragmentManager, activity, AsyncJobConfig.TYPE.RENAME_FILE, objectId, inputName, parentId, inputName, isShort, dialogTag, errorDialogTag, displayName, true);
    }

    /**
     * Sends the rename and handles the outcome. On success the parsed MetaObject is broadcast so
     * listings can update. On a 409 NAME_CONFLICT that carries a generated suggestion, the method
     * offers that suggestion and recurses with it. It returns at once when the raw input equals
     * originName; that comparison is made before trimming.
     */
    public static void requestRenameFile(FragmentManager fragmentManager, BaseAppCompatActivity activity, String objectId, String inputName, String parentId, String originName, String dialogTag, String errorDialogTag, String displayName) {
        if (inputName.equals(originName)) return;

        final Context context = AppApplication.appContext;
        final String trimmedName = inputName.trim();

        // Both callbacks clear this loading indicator before doing anything else.
        activity.showLoading(true);

        ApiRequests.renameFile(objectId, trimmedName, displayName, response -> {
            activity.showLoading(false);

            try {
                // The response body holds the renamed object. Its tag flag is recomputed from its
                // user hash tags before it is posted as a ChangeMetaObjectEvent with parentId, so
                // the listing under that parent can replace the entry.
                MetaObject object = JsonUtil.fromJsonObject(response.getJSONObject("body"), MetaObject.class);

                object.setHasTag(MetaObjectConfig.hasUserHashTags(object));
                EventBus.getDefault().post(new ChangeMetaObjectEvent(object, parentId));

                // Both names are shortened to 13 with truncateKeepExtension, so long names fit the
                // toast and still show their extension.
                ToastHelper.showToast(context.getString(R.string.rename_complete_message, StringUtils.truncateKeepExtension(originName, 13), StringUtils.truncateKeepExtension(trimmedName, 13)));
            } catch (JSONException e) {
                // A body that cannot be parsed is reported as a failed rename, and no event is
                // posted.
                ToastHelper.showToast(context.getString(R.string.rename_fail));
            }
        }, volleyError -> {
            activity.showLoading(false);

            NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(volleyError);

            // When handleNetworkError returns true it has already dealt with the failure, so no
            // other handling runs.
            if (ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, errorDialogTag, dialogTag)) return;

            // A 404 means the object is gone, and a trashed error means it is in the trash. In
            // either case notifyObjectNotFound posts the matching event and the rename stops here.
            boolean notFound = networkResponseError.getErrorCode().equals("404");
            boolean trashed = ErrorClassifier.isTrashedError(networkResponseError);
            if (notFound || trashed) {
                notifyObjectNotFound(objectId, notFound);
                return;
            }

            // Other failures are read from the response header. If there is no header, or the code
            // is anything other than a 409 NAME_CONFLICT carrying a suggestion, the generic
            // failure toast is shown.
            final Header header = ErrorClassifier.parseHeaderFromError(volleyError);
            if (header != null) {
                final String resultCode = header.getResultCode();
                final Message message = header.getDetailMessage();
                final String resultMessageCode = message.getCode();
                final RecommendNameGenerationResult recommendNameGenerationResult = message.getRecommendNameGenerationResult();

                if ((StringUtils.equalsNonNull(resultCode, "409") && StringUtils.equalsNonNull(resultMessageCode, "NAME_CONFLICT")) && recommendNameGenerationResult != null) {

                    // A SUCCESS status means the server produced a free name. Example: with
                    // trimmed name report.pdf and suggestion report (1).pdf, the $$$ and @@@
                    // placeholders in the confirm text become those two names.
                    if (recommendNameGenerationResult.getStatus().equals("SUCCESS")){
                        final String recommendName = recommendNameGenerationResult.getRecommendName();
                        final String confirmMessage = context.getString(R.string.rename_file_message).replace("$$$", trimmedName).replace("@@@", recommendName);

                        DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.rename), confirmMessage, context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok), false, new CommonDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm(boolean checkBoxEnabled) {
                                // This repeats the guard at the top of requestRenameFile. The
                                // retry keeps the first originName, so the success toast shows the
                                // name as it was before any attempt.
                                if (!recommendName.equals(originName)) {
                                    requestRenameFile(fragmentManager, activity, objectId, recommendName, parentId, originName, dialogTag, errorDialogTag, displayName);
                                }
                            }

                            @Override
                            public void onDismiss(boolean checkBoxEnabled) {
                                ToastHelper.showToast(activity.getString(R.string.message_cancel_rename));
                            }
                        });
                    } else {
                        // The server reported a conflict but could not generate a suggestion, so
                        // only a toast is shown.
                        ToastHelper.showToast(context.getString(R.string.error_904_overlay_object_name));
                    }
                } else {
                    ToastHelper.showToast(context.getString(R.string.rename_fail));
                }
            } else {
                ToastHelper.showToast(context.getString(R.string.rename_fail));
            }
        });
    }

    /**
     * Applies a confirmed bookmark change locally. It sets the flag on the given MetaObject, posts
     * BookmarkMetaObjectEvent so views holding the object can refresh, and shows an added or
     * removed toast. A null object is ignored.
     */
    private static void setBookmarkState(MetaObject object, boolean bookmark) {
        if (object == null) {
            return;
        }

        object.setBookmarked(bookmark);
        EventBus.getDefault().post(new BookmarkMetaObjectEvent(object));
        MessageHelper.showToastRes(bookmark ?
                R.string.message_bookmark_added :
                R.string.message_bookmark_removed);
    }

    /**
     * Shows the edit-text dialog used for file rename, drive rename and new folder, then routes
     * the edited name by type. RENAME_FILE goes to requestRenameFile and RENAME_DRIVE to
     * requestRenameDrive. NEW_FOLDER goes to checkAndCreateFolder with confirmation off, so the
     * name is checked once more before the folder is created or a suggestion is offered. For
     * NEW_FOLDER, objectId is the parent folder id.
     */
    public static void showNameInputDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity, AsyncJobConfig.TYPE type, String objectId, String inputName, String parentId, String originName,
                                           boolean isShort, String dialogTag, String errorDialogTag, String displayName, boolean showResultMessage) {
        activity.setLoadingBar(true, true);

        final Context context = AppApplication.appContext;
        // RENAME_FILE and RENAME_DRIVE map to their own dialog types. Every other type, NEW_FOLDER
        // included, gets the new-folder dialog and title.
        final boolean rename = type == AsyncJobConfig.TYPE.RENAME_FILE || type == AsyncJobConfig.TYPE.RENAME_DRIVE;
        final CommonEditTextDialogFragment.TYPE dialogType = rename ?
                (type == AsyncJobConfig.TYPE.RENAME_FILE ?
                        CommonEditTextDialogFragment.TYPE.RENAME_FILE : CommonEditTextDialogFragment.TYPE.RENAME_DRIVE)
                : CommonEditTextDialogFragment.TYPE.NEW_FOLDER;

        DialogShower.showEditTextDialog(fragmentManager, activity,
                context.getString(rename ? R.string.rename : R.string.new_folder_title),
                context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok),
                dialogType, inputName, isShort, new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String resultInputName) {
                        switch (type) {
                            case RENAME_FILE:
                                requestRenameFile(fragmentManager, activity, objectId, resultInputName, parentId, originName, dialogTag, errorDialogTag, displayName);
                                break;

                            case RENAME_DRIVE:
                                requestRenameDrive(fragmentManager, activity, objectId, resultInputName, originName, dialogTag);
                                break;

                            case NEW_FOLDER:
                                checkAndCreateFolder(fragmentManager, activity, type, objectId, resultInputName, false, originName, isShort, dialogTag, errorDialogTag, displayName, showResultMessage);
                                break;

                            default:
                                break;
                        }

                        activity.showLoading(false);
                    }

                    @Override
                    public void onDismiss() {
                        // The cancel toast appears only when the caller asked for result messages;
                        // the loading indicator is cleared either way.
                        if (showResultMessage) {
                            ToastHelper.showToast(activity.getString(rename ? R.string.message_cancel_rename : R.string.new_folder_cancel));
                        }

                        activity.showLoading(false);
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String cancelBtn, String okBtn, boolean enableVisibilityCheckBox, CommonDialogFragment.OnClickListener listener) {
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message, cancelBtn, okBtn, enableVisibilityCheckBox, listener);

                        activity.showLoading(false);
                    }
                });
    }

    /**
     * Asks for confirmation before disconnecting a drive, with the drive's display name
     * highlighted in the message. Only the positive button goes on to disconnectDrive.
     */
    private static void showDisconnectDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity, MetaDrive metaDrive, String dialogTag) {
        final Context context = AppApplication.appContext;

        String message = context.getString(R.string.message_drive_disconnect_alert, metaDrive.getDisplayName(), metaDrive.getUserId());
        // Zero-width spaces are inserted across the whole message, so span positions must be
        // measured in the spaced text, not the raw display name.
        message = StringUtils.insertZeroWidthSpaces(message);

        SpannableString spannableString = new SpannableString(message);
        int themeColorAccent = ContextCompat.getColor(AppApplication.appContext, R.color.A);
        // The span starts two characters past the first [ and runs for the length of the spaced
        // display name. Example: with [ at index 10 and a spaced name of length 7, the colored
        // range is 12 to 19. If the message has no [, indexOf returns -1 and the span starts at 1.
        int startIndex = message.indexOf("[") + 2;
        int endIndex = startIndex + StringUtils.insertZeroWidthSpaces(metaDrive.getDisplayName()).length();

        spannableString.setSpan(new ForegroundColorSpan(themeColorAccent), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Two buttons are shown, OK then cancel. Each is paired with the color at the same
        // position in the color array.
        DialogShower.showCommonDialog(fragmentManager,
                activity,
                context.getString(R.string.drive_disconnect),
                spannableString, 2,
                new int[] { R.string.btn_ok, R.string.btn_cancel },
                new int[] { R.color.A, R.color.c12 }, (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            disconnectDrive(fragmentManager, activity, metaDrive.getDriveId(), metaDrive.getDisplayName(), metaDrive.getUserId(), dialogTag);
                            break;

                        default: break;
                    }
                });
    }

    /**
     * Opens the file action sheet for a drive, passing its name and id but no object or parent
     * data. The rename and disconnect items lead to their dialogs; any other item is ignored.
     */
    public static void showDriveActionSheet(FragmentManager fragmentManager, BaseAppCompatActivity activity, ActionSheetConfig.Type type, MetaDrive metaDrive, String dialogTag) {
        SheetDialogs.showFileActionSheet(fragmentManager, type, metaDrive.getDisplayName(), metaDrive.getDriveId(),
                null, null, false, false, false, item -> {
                    switch (item) {
                        case R.id.rename:
                            showDriveRenameDialog(fragmentManager, activity, metaDrive.getDriveId(), metaDrive.getDisplayName(), dialogTag);
                            break;

                        case R.id.disconnect_drive:
                            showDisconnectDialog(fragmentManager, activity, metaDrive, dialogTag);
                            break;

                        default:
                            break;
                    }
                });
    }

    /**
     * Adds or removes a bookmark depending on the object's current flag. The local flag changes
     * only after the server confirms. A null object is ignored.
     */
    public static void toggleBookmark(FragmentManager fragmentManager, BaseAppCompatActivity activity, String dialogTag, MetaObject object) {
        if (object == null) {
            return;
        }

        String objectId = object.getObjectId();
        if (object.isBookmarked()) {
            ApiRequests.deleteBookmark(objectId, response -> {
                try {
                    Headers header = JsonUtil.fromJsonObject(response.getJSONObject("header"), Headers.class);
                    // The flag changes only when the header reports success. A header that fails
                    // or cannot be parsed leaves the object as it was, and the exception is only
                    // printed.
                    if (header.getIsSuccessful()) {
                        setBookmarkState(object, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, volleyError -> {
                NetworkResponseError error = ErrorClassifier.toNetworkResponseError(volleyError);

                BaseLog.d("RemoveBookmark - fail : " + error, volleyError);

                if (ErrorDialogs.handleNetworkError(fragmentManager, activity, error, null, dialogTag)) {
                    return;
                }

                // BOOKMARK_NOT_FOUND means the server already has no bookmark, so the local state
                // is set to removed to match it.
                String messageCode = error.getDetailMessageCode();
                if (messageCode != null && messageCode.equals("BOOKMARK_NOT_FOUND")) {
                    setBookmarkState(object, false);
                }
            });
        } else {
            ApiRequests.addBookmark(objectId, response -> {
                try {
                    Headers header = JsonUtil.fromJsonObject(response.getJSONObject("header"), Headers.class);
                    if (header.getIsSuccessful()) {
                        setBookmarkState(object, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, volleyError -> {
                NetworkResponseError error = ErrorClassifier.toNetworkResponseError(volleyError);

                BaseLog.d("AddBookmark - fail : " + error, volleyError);

                if (ErrorDialogs.handleNetworkError(fragmentManager, activity, error, null, dialogTag)) {
                    return;
                }

                String messageCode = error.getDetailMessageCode();
                // BOOKMARK_EXIST means the server already has the bookmark, so the local state is
                // set to added to match it.
                if (messageCode != null && messageCode.equals("BOOKMARK_EXIST")) {
                    setBookmarkState(object, true);
                }
            });
        }
    }

    /**
     * Parses the drive JSON into DriveInfo, records it in the DriveDeviceState singleton, and
     * shows a toast with the drive's name and user id.
     */
    public static void connectDrive(String driveInfoJson) {
        final Context context = AppApplication.appContext;

        final DriveInfo driveInfo = JsonUtil.fromJson(driveInfoJson, DriveInfo.class);

        DriveDeviceState.getInstance().updateDrive(driveInfo);

        String toastMessage = context.getString(R.string.message_drive_connect,
                driveInfo.getDisplayName(),
                driveInfo.getUserId());
        ToastHelper.showToast(toastMessage);
    }

    /**
     * Asks the server whether trimmedName is free under parentId, then moves the new-folder flow
     * on from the answer. With forceToShowConfirmDialog true, it reopens the name dialog prefilled
     * with either the name or the server's suggestion. With it false, it creates the folder
     * directly when the name is free, or asks whether to use the suggestion. Only NEW_FOLDER leads
     * to any action on success. A null parentId ends the call before loading is shown.
     */
    public static void checkAndCreateFolder(FragmentManager fragmentManager, BaseAppCompatActivity activity, AsyncJobConfig.TYPE type, String parentId, String inputName, boolean forceToShowConfirmDialog, String originName,
                                      boolean isShort, String dialogTag, String errorDialogTag, String displayName, boolean showResultMessage) {
        if (parentId == null) {
            return;
        }

        final Context context = AppApplication.appContext;
        final boolean createFolder = type == AsyncJobConfig.TYPE.NEW_FOLDER;
        final String trimmedName = inputName.trim();

        activity.setLoadingBar(true, true);

        ApiRequests.checkName(parentId, trimmedName, false, displayName,
                response -> {
                    activity.showLoading(false);

                    try {
                        // Only the first entry of body.results is read; its available flag and
                        // recommendName decide the path.
                        JSONArray bodyResultsJsonArray = response.getJSONObject("body").getJSONArray("results");
                        JSONObject resultJSONObject = bodyResultsJsonArray.getJSONObject(0);

                        boolean available = resultJSONObject.getBoolean("available");
                        String recommendName = resultJSONObject.getString("recommendName");

                        if (createFolder) {
                            if (forceToShowConfirmDialog) {
                                // Passing parentId as the dialog's objectId makes onDoneEdit call
                                // this method again with confirmation off, so the edited name is
                                // checked once more.
                                showNameInputDialog(fragmentManager, activity, type, parentId, available ? trimmedName : recommendName, null, originName, isShort, dialogTag, errorDialogTag, displayName, showResultMessage);
                            } else {
                                if (available) {
                                    requestCreateFolder(fragmentManager, activity, parentId, trimmedName, dialogTag, errorDialogTag, displayName, showResultMessage);
                                } else {
                                    // The $$$ placeholder becomes the typed name and @@@ becomes
                                    // the server's suggestion.
                                    final String confirmMessage = context.getString(R.string.new_folder_message).replace("$$$", trimmedName).replace("@@@", recommendName);
                                    DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.new_folder_title), confirmMessage, context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok), false, new CommonDialogFragment.OnClickListener() {
                                        @Override
                                        public void onConfirm(boolean checkBoxEnabled) {
                                            // Creates the folder under the suggested name, not the
                                            // typed one.
                                            requestCreateFolder(fragmentManager, activity, parentId, recommendName, dialogTag, errorDialogTag, displayName,showResultMessage );
                                        }

                                        @Override
                                        public void onDismiss(boolean checkBoxEnabled) {
                                            if (showResultMessage) ToastHelper.showToast(context.getString(R.string.new_folder_cancel));
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        ToastHelper.showToast(context.getString(createFolder ? R.string.new_folder_fail : R.string.rename_fail));
                    }
                }, volleyError -> {
            activity.showLoading(false);

            NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(volleyError);

            if (ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, errorDialogTag, dialogTag)) return;

            // Here the not-found and trashed checks apply to the parent folder the new folder
            // would go into.
            boolean notFound = networkResponseError.getErrorCode().equals("404");
            boolean trashed = ErrorClassifier.isTrashedError(networkResponseError);
            if (notFound || trashed) {
                notifyObjectNotFound(parentId, notFound);
                return;
            }

            // A name-length error gets its own toast in every mode. Otherwise the forced flow
            // reopens an empty name dialog so the user can still type a name, while the direct
            // flow just reports failure.
            if (ErrorClassifier.isFileNameSizeError(networkResponseError)) {
                ToastHelper.showToast(context.getString(R.string.exceed_file_name_error));
            } else {
                if (createFolder) {
                    if (forceToShowConfirmDialog) {
                        showNameInputDialog(fragmentManager, activity, type, parentId, "", null, originName, isShort, dialogTag, errorDialogTag, displayName, showResultMessage);
                    } else {
                        ToastHelper.showToast(context.getString(R.string.new_folder_fail));
                    }
                } else {
                    ToastHelper.showToast(context.getString(R.string.rename_fail));
                }
            }
        });
    }

    /**
     * Checks the drive with requestServiceAbout before removing it. On success it removes the
     * drive from DriveDeviceState if it is still listed and notifies the activity through
     * onErrorShown. A 404 also removes it, but with a different toast. A 423 shows the
     * initial-sync toast, and any other error a generic problem toast.
     */
    public static void disconnectDrive(FragmentManager fragmentManager, BaseAppCompatActivity activity, String driveId, String displayName, String userId, String dialogTag) {
        final Context context = AppApplication.appContext;

        ApiRequests.requestServiceAbout(driveId,
                response -> {
                    if (DriveDeviceState.getInstance().findDrive(driveId) != null)
                        DriveDeviceState.getInstance().removeDrive(driveId);
                    activity.onErrorShown(driveId);

                    ToastHelper.showToast(context.getString(R.string.message_drive_disconnect, displayName, userId));
                },
                volleyError -> {
                    NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(volleyError);

                    if (ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, null, dialogTag)) return;

                    if (networkResponseError.getErrorCode().equals("404")) {
                        DriveDeviceState.getInstance().removeDrive(driveId);
                        activity.onErrorShown(driveId);
                        ToastHelper.showToast(context.getString(R.string.disconnect_drive_toast));
                    } else if (networkResponseError.getErrorCode().equals("423")) {
                        ToastHelper.showToastWithDuration(context.getString(R.string.error_drive_init_syncing), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showToastWithDuration(context.getString(R.string.error_problem), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Posts ERROR_DELETED when notFound is true and ERROR_TRASHED otherwise, together with the
     * object id. Both cases then show the same not-exist toast.
     */
    public static void notifyObjectNotFound(String objectId, boolean notFound) {
        AsyncJobEvent.TYPE errorType = notFound? AsyncJobEvent.TYPE.ERROR_DELETED : AsyncJobEvent.TYPE.ERROR_TRASHED;
        EventBus.getDefault().post(new AsyncJobEvent(errorType, objectId));
        ToastHelper.showToast(AppApplication.appContext.getString(R.string.not_exist_file_message));
    }

    /**
     * Creates the folder with the trimmed name. On success the new folder is parsed from
     * body.dirs[0] and posted as an AddMetaObjectEvent for its single parent. The completion toast
     * appears only if showResultMessage is true. A parse failure is only logged, with no toast.
     */
    public static void requestCreateFolder(FragmentManager fragmentManager, BaseAppCompatActivity activity, String parentId, String inputName, String dialogTag, String errorDialogTag, String displayName, boolean showResultMessage) {
        activity.setLoadingBar(true, true);

        final Context context = AppApplication.appContext;
        final String trimmedName = inputName.trim();

        ApiRequests.makeFolder(parentId, trimmedName, displayName,
                response -> {
                    activity.showLoading(false);
                    try {
                        MetaObject object = JsonUtil.fromJsonObject(response.getJSONObject("body").getJSONArray("dirs").getJSONObject(0), MetaObject.class);
                        EventBus.getDefault().post(new AddMetaObjectEvent(object, Collections.singletonList(parentId), true));

                        if (showResultMessage) {
                            ToastHelper.showToast(context.getString(R.string.new_folder_complete_message, trimmedName));
                        }
                    } catch (JSONException e) {
                        BaseLog.d("make folder exception : " + e);
                    }
                }, volleyError -> {
            activity.showLoading(false);

            NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(volleyError);

            if (ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, errorDialogTag, dialogTag)) return;

            boolean notFound = networkResponseError.getErrorCode().equals("404");
            boolean trashed = ErrorClassifier.isTrashedError(networkResponseError);
            if (notFound || trashed) {
                notifyObjectNotFound(parentId, notFound);
                return;
            }

            // A name-length error gets its own toast; every other remaining failure gets the
            // general new-folder failure toast.
            ToastHelper.showToast(context.getString(ErrorClassifier.isFileNameSizeError(networkResponseError) ? R.string.exceed_file_name_error : R.string.new_folder_fail));
        });
    }

    /**
     * Starts the new-folder flow with result toasts turned on.
     */
    public static void showNewFolderDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity, String parentId, String dialogTag, String errorDialogTag, String displayName) {
        startNewFolderFlow(fragmentManager, activity, parentId, dialogTag, errorDialogTag, displayName, true);
    }

    /**
     * Starts with the default new-folder string as the proposed name and confirmation forced. The
     * server check therefore runs first, and the dialog then opens with a name that is free or
     * with the server's suggestion.
     */
    public static void startNewFolderFlow(FragmentManager fragmentManager, BaseAppCompatActivity activity, String parentId, String dialogTag, String errorDialogTag, String displayName, boolean showResultMessage) {
        final Context context = AppApplication.appContext;

        checkAndCreateFolder(fragmentManager, activity, AsyncJobConfig.TYPE.NEW_FOLDER, parentId, context.getString(R.string.new_folder), true, null, false, dialogTag, errorDialogTag, displayName, showResultMessage);
    }

    /**
     * Shows a notice with only an OK button. Confirming and dismissing both open the main activity
     * on the drive tab for driveId, so any way of closing the dialog leads there.
     */
    public static void showNotificationAndOpenDrive(FragmentManager fragmentManager, BaseAppCompatActivity activity, String message, String driveId) {
        DialogShower.showConfirmDialog(fragmentManager, activity,
                AppApplication.appContext.getString(R.string.notification), message,
                null, AppApplication.appContext.getString(R.string.btn_ok), false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checkBoxEnabled) {
                        ActivityNavigator.openMainActivity(activity,
                                0,
                                driveId,
                                ContentMainFragmentType.DRIVE_TAB,
                                null);
                    }

                    @Override
                    public void onDismiss(boolean checkBoxEnabled) {
                        ActivityNavigator.openMainActivity(activity,
                                0,
                                driveId,
                                ContentMainFragmentType.DRIVE_TAB,
                                null);
                    }
                });
    }

    /**
     * Opens the name dialog in drive-rename mode, prefilled with the current name. It passes no
     * parent, error tag or display name, since requestRenameDrive takes none of them.
     */
    public static void showDriveRenameDialog(FragmentManager fragmentManager, BaseAppCompatActivity activity, String driveId, String originName, String dialogTag) {
        showNameInputDialog(fragmentManager, activity, AsyncJobConfig.TYPE.RENAME_DRIVE, driveId, originName, null, originName, false, dialogTag, null, null, true);
    }

    /**
     * Renames a drive through getServiceAboutByName with the trimmed name, and on success reports
     * the new name to the activity through onPathChanged. It returns at once when the raw input
     * equals originName. A 404 removes the drive locally. A 409 NAME_CONFLICT with a generated
     * suggestion offers that suggestion and recurses with it.
     */
    public static void requestRenameDrive(FragmentManager fragmentManager, BaseAppCompatActivity activity, String driveId, String inputName, String originName, String dialogTag) {
        if (inputName.equals(originName)) return;

        final Context context = AppApplication.appContext;
        final String trimmedName = inputName.trim();

        activity.showLoading(true);

        ApiRequests.getServiceAboutByName(driveId, trimmedName,
                response -> {
                    activity.showLoading(false);
                    activity.onPathChanged(driveId, trimmedName);
                    ToastHelper.showToast(context.getString(R.string.rename_complete_message, StringUtils.truncateDefault(originName), StringUtils.truncateDefault(trimmedName)));
                }, volleyError -> {
            activity.showLoading(false);

            NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(volleyError);

            if (ErrorDialogs.handleNetworkError(fragmentManager, activity, networkResponseError, null, dialogTag)) return;

            if (networkResponseError.getErrorCode().equals("404")) {
                DriveDeviceState.getInstance().removeDrive(driveId);
                activity.onErrorShown(driveId);
                ToastHelper.showToast(context.getString(R.string.disconnect_drive_toast));
                return;
            }

            final Header header = ErrorClassifier.parseHeaderFromError(volleyError);
            if (header != null) {
                final String resultCode = header.getResultCode();
                final Message message = header.getDetailMessage();
                final String resultMessageCode = message.getCode();
                final RecommendNameGenerationResult recommendNameGenerationResult = message.getRecommendNameGenerationResult();

                if ((StringUtils.equalsNonNull(resultCode, "409") && StringUtils.equalsNonNull(resultMessageCode, "NAME_CONFLICT")) && recommendNameGenerationResult != null) {
                    if (recommendNameGenerationResult.getStatus().equals("SUCCESS")) {
                        final String recommendName = recommendNameGenerationResult.getRecommendName();
                        // The $$$ placeholder becomes the typed name and @@@ becomes the server's
                        // suggestion in the drive-rename confirm text.
                        final String confirmMessage = context.getString(R.string.rename_drive_message).replace("$$$", trimmedName).replace("@@@", recommendName);

                        DialogShower.showConfirmDialog(fragmentManager, activity, context.getString(R.string.rename), confirmMessage, context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok), false, new CommonDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm(boolean checkBoxEnabled) {
                                if (!recommendName.equals(originName)) {
                                    requestRenameDrive(fragmentManager, activity, driveId, recommendName, originName, dialogTag);
                                }
                            }

                            @Override
                            public void onDismiss(boolean checkBoxEnabled) {
                                ToastHelper.showToast(activity.getString(R.string.message_cancel_rename));
                            }
                        });
                    } else {
                        // When no name could be generated, an OK-only dialog reports the conflict,
                        // where the file rename path uses a toast.
                        DialogShower.showConfirmDialog(fragmentManager, activity, activity.getString(R.string.rename), activity.getString(R.string.error_overlay_drive_name), null, activity.getString(R.string.btn_ok), false, null);
                    }
                } else {
                    ToastHelper.showToast(context.getString(R.string.rename_fail));
                }
            } else {
                ToastHelper.showToast(context.getString(R.string.rename_fail));
            }
        });
    }
}
