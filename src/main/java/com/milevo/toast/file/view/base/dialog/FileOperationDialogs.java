/*
 * Turns file actions into dialogs, and on the user's choice into async jobs. Copy and move open a
 * folder chooser whose selection goes to DialogShower.runWithDuplicateFileCheck as a job type plus
 * argument values with matching parameter types. Discard goes through a confirm dialog straight to
 * runAsyncJob, which clears the activity's selection and hands object ids to the AsyncJobManager
 * singleton. openParentFolder instead requests the object's path from the API and navigates to its
 * parent, switching the activity's loading indicator on and off around the request.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobManager;
import com.milevo.toast.file.model.object.FilePath;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.PathObject;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.drive.folderchooser.FolderChooserDialogFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileOperationDialogs {

    /**
     * Single-object entry point: it wraps the object in a list so that both entry points share
     * runAsyncJob.
     */
    public static void runAsyncJobForObject(BaseAppCompatActivity activity, AsyncJobConfig.TYPE jobType, MetaObject object,
                                            String toFolderName, String toParentId, String toDriveId, String toDriveProvider, String zone) {
        runAsyncJob(activity, jobType, MetaObjectListUtils.wrapInList(object), toFolderName, toParentId, toDriveId, toDriveProvider, zone);
    }


    /**
     * Creates an async job and submit it for processing.
     */
    public static void runAsyncJob(BaseAppCompatActivity activity, AsyncJobConfig.TYPE jobType,
                                   List<MetaObject> metaObjectList, String toFolderName, String toParentId, String toDriveId, String toDriveProvider, String zone) {

        // The activity's selection is cleared before submitting. The job itself receives only the
        // object ids extracted from the MetaObjects, not the objects.
        activity.clearSelection();
        AsyncJobManager.getInstance().submitJob(jobType, MetaObjectListUtils.getObjectIds(metaObjectList), toFolderName, toParentId, toDriveId, zone);
    }


    /**
     * Shows a file copy dialog.
     */
    public static void showCopyDialog(final FragmentManager fragmentManager,
                                      final BaseAppCompatActivity activity,
                                      final List<MetaObject> metaObjectList,
                                      String parentIds,
                                      MetaDrive target,
                                      final String zone) {

        // All dialog strings are read from the application context, not the activity.
        Context context = AppApplication.appContext;

        // An empty selection shows nothing. This also guards the get(0) drive lookup further down.
        if (metaObjectList.isEmpty()) {
            return;
        }

        ArrayList<String> parentList;
        // For a Google Drive target, the chooser's parent list is collected from the selected
        // objects themselves. For any other target, or a null target, it is built from the
        // parentIds string.
        boolean isGoogleDrive = target != null && target.getDriveProvider().equals(context.getString(R.string.google_drive_provider));
        if (isGoogleDrive) {
            parentList = MetaObjectListUtils.collectParentIds(metaObjectList);
        } else {
            parentList = MetaObjectListUtils.toStringList(parentIds);
        }

        // Computed over the whole selection by MetaObjectConfig. It fills the same chooser slot
        // that the single-object copy fills from the icon type.
        final boolean isNotOneNote = MetaObjectConfig.isOtherServiceAvailable(metaObjectList);
        // Only the first object's drive id is passed, so the whole selection is given to the
        // chooser as coming from that one drive.
        DialogShower.showFolderChooserDialog(fragmentManager, activity,
                context.getString(R.string.title_copy),
                context.getString(R.string.btn_ok),
                parentList,
                metaObjectList.get(0).getDriveId(),
                isNotOneNote,
                context.getString(R.string.copy),
                MetaObjectListUtils.getFolderIds(metaObjectList),
                new FolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String toFolderName, String toParentId, String toDriverId, String toDriveProvider) {
                        // The job arguments travel as two parallel arrays, seven slots each, and
                        // every value lines up with the class at the same index. Any change to the
                        // arguments must be made in both arrays. For copy, the third value is null
                        // and the last one is the zone.
                        DialogShower.runWithDuplicateFileCheck(fragmentManager, activity, "action",
                                new Object[]{AsyncJobConfig.TYPE.COPY, metaObjectList, null, toFolderName, toParentId, toDriveProvider, zone},
                                new Class<?>[]{AsyncJobConfig.TYPE.class, List.class, String.class, String.class, String.class, String.class, String.class});
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String confirmButtonTitle,
                                                 String cancelButtonTitle, boolean isSingleButton, CommonDialogFragment.OnClickListener onClickListener) {
                        // Lets the chooser raise its own confirm dialog through the same
                        // FragmentManager and activity.
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message,
                                confirmButtonTitle, cancelButtonTitle, isSingleButton, onClickListener);
                    }
                }
        );
    }


    /**
     * For a single object, the parent ids come from the object via MetaObjectConfig, and the
     * chooser flag is derived from the object's icon type.
     */
    public static void showSingleCopyDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final MetaObject obj, String parentId, final String zone) {

        Context context = AppApplication.appContext;

        ArrayList<String> parentIds = MetaObjectConfig.getParentIds(obj);
        // Requires a non-null icon type. The comparison with "onenote" is an exact, case-sensitive
        // equals.
        final boolean isNotOneNote = !obj.getIconType().equals("onenote");

        DialogShower.showFolderChooserDialog(fragmentManager, activity,
                context.getString(R.string.title_copy),
                context.getString(R.string.btn_ok),
                parentIds,
                obj.getDriveId(),
                isNotOneNote,
                context.getString(R.string.copy),
                MetaObjectListUtils.getFolderIdAsList(obj),
                new FolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String toFolderName, String toParentId, String toDriverId, String toDriveProvider) {
                        // Same parallel-array contract as the list copy, except that the second
                        // value is the MetaObject itself with MetaObject.class as its type.
                        DialogShower.runWithDuplicateFileCheck(fragmentManager, activity, "action",
                                new Object[]{AsyncJobConfig.TYPE.COPY, obj, null, toFolderName, toParentId, toDriveProvider, zone},
                                new Class<?>[]{AsyncJobConfig.TYPE.class, MetaObject.class, String.class, String.class, String.class, String.class, String.class});
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String confirmButtonTitle,
                                                 String cancelButtonTitle, boolean isSingleButton, CommonDialogFragment.OnClickListener onClickListener) {
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message,
                                confirmButtonTitle, cancelButtonTitle, isSingleButton, onClickListener);
                    }
                }
        );
    }


    /**
     * Shows a dialog confirming discard to trash.
     */
    public static void showDiscardToTrashDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity,
                                                final List<MetaObject> metaObjectList, final String zone, final String fromZone) {

        Context context = AppApplication.appContext;

        int objectCount = metaObjectList.size();
        if (objectCount == 0) {
            return;
        }
        // Picks one of four messages. A non-null fromZone selects the share variants, and a count
        // of one selects the single-item wording. Example: three items with fromZone null give
        // discard_file_to_trash_message.
        int message = fromZone != null
                ? (objectCount == 1 ? R.string.share_single_discard_file_to_trash_message : R.string.share_discard_file_to_trash_message)
                : (objectCount == 1 ? R.string.single_discard_file_to_trash_message : R.string.discard_file_to_trash_message);

        // The $$$ placeholder takes the object's name when there is one object, and the count
        // otherwise. Example: three items put "3" into the message.
        String messageString = objectCount == 1
                ? context.getString(message).replace("$$$", metaObjectList.get(0).getObjectName())
                : context.getString(message).replace("$$$", String.valueOf(objectCount));

        DialogShower.showConfirmDialog(fragmentManager, activity,
                context.getString(R.string.delete), messageString,
                context.getString(R.string.btn_cancel),
                context.getString(R.string.btn_ok),
                false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isRunAsBackgroundShown) {
                        // Only confirmation submits the discard job for the whole list. Dismissing
                        // the dialog does nothing.
                        FileOperationDialogs.runAsyncJob(activity, AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH, metaObjectList, zone, null, null, null, fromZone);
                    }
                    @Override
                    public void onDismiss(boolean isRunAsBackgroundShown) {
                    }
                }
        );
    }

    /**
     * Shows a dialog confirming discard to trash. for single
     */
    public static void showSingleDiscardDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity,
                                               final MetaObject metaObject, final String zone, final String fromZone) {
        Context context = AppApplication.appContext;
        // Always uses the single-item wording. fromZone only chooses between the share message and
        // the normal one.
        int message = fromZone != null
                ? R.string.share_single_discard_file_to_trash_message
                : R.string.single_discard_file_to_trash_message;
        String messageString = context.getString(message).replace("$$$", metaObject.getObjectName());
        DialogShower.showConfirmDialog(fragmentManager, activity,
                context.getString(R.string.delete), messageString,
                context.getString(R.string.btn_cancel),
                context.getString(R.string.btn_ok),
                false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isRunAsBackgroundShown) {
                        // Confirmation goes through runAsyncJobForObject, which wraps the object
                        // so it reaches the same submission path as the list version.
                        FileOperationDialogs.runAsyncJobForObject(activity, AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH, metaObject, zone, null, null, null, fromZone);
                    }
                    @Override
                    public void onDismiss(boolean isRunAsBackgroundShown) {
                    }
                }
        );
    }


    /**
     * Shows a file move dialog.
     */
    public static void showMoveDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final List<MetaObject> metaObjectList,
                                      final String to, MetaDrive target) {

        Context context = AppApplication.appContext;


        // An empty selection returns early, which also protects the get(0) drive lookup below.
        if (metaObjectList.isEmpty()) {
            return;
        }


        ArrayList<String> parentList;

        // Same parent-list rule as copy: the ids are collected from the objects for a Google Drive
        // target, and parsed from the to string otherwise.
        boolean isGoogleDrive = target != null && target.getDriveProvider().equals(context.getString(R.string.google_drive_provider));
        if (isGoogleDrive) {
            parentList = MetaObjectListUtils.collectParentIds(metaObjectList);
        } else {
            parentList = MetaObjectListUtils.toStringList(to);
        }

        // Unlike copy, the chooser flag in the seventh argument is fixed to false for move.
        DialogShower.showFolderChooserDialog(fragmentManager, activity,
                context.getString(R.string.title_move),
                context.getString(R.string.btn_ok),
                parentList,
                metaObjectList.get(0).getDriveId(),
                false,
                context.getString(R.string.move),
                MetaObjectListUtils.getFolderIds(metaObjectList),
                new FolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String toFolderName, String toParentId, String toDriverId, String toDriveProvider) {
                        // Unlike copy, the third value is the source folder string to, and the
                        // last value is null because no zone is passed for a move.
                        DialogShower.runWithDuplicateFileCheck(fragmentManager, activity, "action",
                                new Object[]{AsyncJobConfig.TYPE.MOVE, metaObjectList, to, toFolderName, toParentId, toDriveProvider, null},
                                new Class<?>[]{AsyncJobConfig.TYPE.class, List.class, String.class, String.class, String.class, String.class, String.class});
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String confirmButtonTitle,
                                                 String cancelButtonTitle, boolean isSingleButton, CommonDialogFragment.OnClickListener onClickListener) {
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message,
                                confirmButtonTitle, cancelButtonTitle, isSingleButton, onClickListener);
                    }
                }
        );

    }


    /**
     * Shows a file move dialog for single.
     */
    public static void showSingleMoveDialog(final FragmentManager fragmentManager, final BaseAppCompatActivity activity, final MetaObject metaObject, String to) {
        Context context = AppApplication.appContext;

        // There is no Google Drive branch here: the parent list always comes from parsing to.
        ArrayList<String> parentList = MetaObjectListUtils.toStringList(to);

        DialogShower.showFolderChooserDialog(fragmentManager, activity,
                context.getString(R.string.title_move),
                context.getString(R.string.btn_ok),
                parentList,
                metaObject.getDriveId(),
                false,
                context.getString(R.string.move),
                MetaObjectListUtils.getFolderIdAsList(metaObject),
                new FolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String toFolderName, String toParentId, String toDriverId, String toDriveProvider) {
                        // Same seven-slot contract as the list move, with MetaObject.class in the
                        // second slot.
                        DialogShower.runWithDuplicateFileCheck(fragmentManager, activity, "action",
                                new Object[]{AsyncJobConfig.TYPE.MOVE, metaObject, to, toFolderName, toParentId, toDriveProvider, null},
                                new Class<?>[]{AsyncJobConfig.TYPE.class, MetaObject.class, String.class, String.class, String.class, String.class, String.class});
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String confirmButtonTitle,
                                                 String cancelButtonTitle, boolean isSingleButton, CommonDialogFragment.OnClickListener onClickListener) {
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message,
                                confirmButtonTitle, cancelButtonTitle, isSingleButton, onClickListener);
                    }
                }
        );
    }


    /**
     * Does an API request for the path of a target object, and shows its parent folder.
     */
    public static void openParentFolder(String objectId, final String zone, BaseAppCompatActivity activity) {

        // Toast strings are read from the application context captured here.
        final Context applicationContext = activity.getApplicationContext();

        // The loading indicator is switched on before the request. Each callback path below
        // switches it off again.
        activity.showLoading(true);

        // The 2 passed here matches the check below, which requires the returned path to have
        // exactly two entries.
        ApiRequests.getFilePath(objectId, 2, zone,
                response -> {
                    try {
                        JSONObject body = response.getJSONObject("body");
                        // The body of the response is mapped onto FilePath. A missing body key
                        // throws JSONException, which is only logged.
                        FilePath filePath = JsonUtil.fromJsonObject(body, FilePath.class);

                        List<PathObject> path = filePath.getPath();
                        // A missing path, or any size other than two, is reported with a generic
                        // problem toast, and no navigation happens.
                        if (path == null || path.size() != 2) {
                            ToastHelper.showToast(applicationContext.getString(R.string.error_problem));
                            return;
                        }

                        // The first path entry is treated as the parent folder, and its id and
                        // name open the file list.
                        PathObject parent = path.get(0);
                        ActivityNavigator.openFileList(activity,
                                0,
                                parent.getObjectId(),
                                parent.getObjectName(),
                                null);

                    } catch (JSONException e) {
                        BaseLog.d("JSON error - " + e.getMessage(), e);
                    } finally {
                        // The finally block hides the loading indicator on every exit of the
                        // success callback: the early return, a JSON error, or navigation.
                        activity.showLoading(false);
                    }
                },
                error -> {
                    // The error callback has no finally block, so the indicator is hidden first,
                    // before any branch can return.
                    activity.showLoading(false);
                    NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);
                    // A not-found error gets its own short toast. Any other error is first offered
                    // to the activity, and only if the activity does not handle it is it logged
                    // and shown as a generic problem.
                    if (ErrorClassifier.isNotFoundError(responseError)) {
                        ToastHelper.showToastWithDuration(applicationContext.getString(R.string.not_exist_file_message), Toast.LENGTH_SHORT);

                    } else {
                        boolean isHandled = activity.handleNetworkError(responseError);
                        if (isHandled) {
                            return;
                        }
                        BaseLog.d("moveToFolder.loadObjectPath error : " + responseError);
                        ToastHelper.showToast(applicationContext.getString(R.string.error_problem));
                    }
                }
        );
    }

}
