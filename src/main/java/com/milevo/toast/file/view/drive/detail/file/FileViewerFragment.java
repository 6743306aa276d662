/*
 * Shows a drive file that has no inline preview: an icon, a notice or size text, its hashtags, and
 * a button that either opens a cloud document in the browser or downloads the file into the drive
 * cache and hands it to another app. initViews reads the object id and share container, styles the
 * layout, and then builds DocumentViewModel, whose LiveData results flow into onMetaObjectResult
 * and onHashTagResult. The loaded metaObject is state shared by the click handler, the download
 * dialog and the EventBus subscribers, and each of them drops events for other objects.
 * Subscribers are registered only between onStart and onStop, so onStart rechecks the cache for a
 * download that finished while the fragment was stopped.
 */
package com.milevo.toast.file.view.drive.detail.file;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.event.ChangeMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DeleteMetaObjectEvent;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.CacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.event.CacheDownloadResultEvent;
import com.milevo.toast.file.updownload.transfer.DownloadTaskManager;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.BaseProgressBarDialogFragment;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;
import com.milevo.toast.file.view.drive.detail.DocumentViewModel;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileViewerFragment extends BaseFragment {

    @BindView(R.id.file_viewer_normal_icon)
    ImageView fileIconImageView;

    @BindView(R.id.file_viewer_textview)
    TextView textView;

    @BindView(R.id.file_viewer_launch_other_app)
    Button launchOtherAppBtn;

    @BindView(R.id.share_file_viewer_icon_bg)
    View shareFileIconBgView;

    @BindView(R.id.file_viewer_icon_bg)
    View fileIconBgView;

    @BindView(R.id.center_guide)
    Guideline centerGuideline;

    @BindView(R.id.hash_tag_viewer)
    HashTagViewer hashTagViewer;

    /**
     * Stays null until initViewModel runs, which is why refreshViews and reloadDetail guard
     * against null.
     */
    private DocumentViewModel viewModel;

    private String objectId;

    /**
     * Stays null until the first SUCCESS result with data, so every handler and subscriber checks
     * it before use.
     */
    private MetaObject metaObject;

    /**
     * True only when a share container is present and marks a share entrance. It selects the light
     * share style and shows the file size in textView.
     */
    private boolean shareEntrance;

    /**
     * Built once per view and reused for every download, so clickLaunchApp checks isAdded before
     * showing it again.
     */
    private BaseProgressBarDialogFragment progressDialog;

    private Unbinder unbinder;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.normal_file_viewer_fragment, container, false);
        // Binding has to happen before initViews, because initViews touches the bound views. The
        // unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
       super.onDestroyView();
       unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // If a download started and the fragment stopped before its result event arrived, the file
        // may already be cached, so opening it here finishes the pending action. If it is still
        // missing, loading stays true and the later CacheDownloadResultEvent handles it.
        if (loading && metaObject != null) {
            String filePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
            if (filePath != null) {
                setLoading(false);
                FileOpener.openFileByName(getActivity(), filePath, metaObject.getObjectName());
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop ensures no download or job events reach the fragment
        // while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public MetaObject getCurrentMetaObject() {
        return metaObject;
    }

    private void initViews() {
        initErrorEmptyLayout(this::onRetry);

        // This assumes the arguments bundle exists and carries the object id.
        objectId = getArguments().getString("ARG_OBJECT_ID");
        // The share container comes from preferences rather than the arguments. When it is null,
        // shareInfo and shareId stay null and shareEntrance is false.
        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        shareInfo = shareContainer != null ? shareContainer.getShareInfo() : null;
        shareId = shareContainer != null ? shareContainer.getShareToken() : null;
        shareEntrance = shareContainer != null && shareContainer.isShareEntrance();
        visible = ShareConfig.hasShareActions(shareInfo, shareId);

        applyShareStyle();
        // This runs before initViewModel, so its load calls are skipped here. It only hides the
        // launch button, and metaObject is still null at this point.
        refreshViews();

        initProgressDialog();

        errorEmptyLayout.setDarkTheme(!shareEntrance);
        initViewModel();
        // Hashtags are loaded, and tag taps enabled, only on this branch. Shares also get
        // disableShare on the view model here.
        if (hasNoShareId()) {
            hashTagViewer.setOnTabListener(this::openTagSearch);
            viewModel.loadHashTags();
            viewModel.disableShare();
        }
    }

    private void onRetry() {
        refreshViews();
        if (hasNoShareId()) {
            reloadDetail();
        }
    }

    private void openTagSearch(final String tagKey) {
        // The trailing 3 is passed through to the navigator unchanged.
        ActivityNavigator.openSearchWithKey(getActivity(), tagKey, ObjectApiQueryBuilder.QueryKey.TAG, 3);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_TAG_DETAIL_VIEW);
    }

    private void refreshViews() {
        // The button stays hidden until a fresh metadata result lets updateLaunchButton decide
        // again.
        setLaunchButtonVisibility(View.GONE);
        if (metaObject != null) {
            @DrawableRes int iconResId = ThumbnailConfig.getTypeIconRes(
                    metaObject.getIconType(), FileTypeConfig.Size.VIEW);
            fileIconImageView.setImageResource(iconResId);
        }

        if (viewModel != null) {
            viewModel.loadMetaObject();
            viewModel.loadHashTags();
        }
    }

    private void setLaunchButtonVisibility(final int visibility) {
        if (launchOtherAppBtn != null) {
            launchOtherAppBtn.setVisibility(visibility);
        }
    }

    private void initProgressDialog() {
        progressDialog = new BaseProgressBarDialogFragment();
        // The maximum of 100 matches the percentage that the CacheDownloadProgressEvent handler
        // computes. The dialog has a single Cancel button.
        progressDialog
                .setMessage(getString(R.string.download))
                .setMax(100)
                .setButtons(1, new int[]{ R.string.btn_cancel },
                        new int[]{ R.color.A })
                .setOnDismissListener(new BaseProgressBarDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(final int max, final int progress, final boolean doneOrFailed) {
                        // A dismiss with progress below the maximum, such as Cancel at 40 of 100,
                        // cancels the queued download keyed by object id and clears loading. A
                        // dismiss at 100 of 100 leaves both alone.
                        if (progress < max && metaObject != null) {
                            DownloadTaskManager.getInstance().cancelByKey(metaObject.getObjectId());
                            setLoading(false);
                        }
                    }
                });
    }

    private void initViewModel() {
        // The factory supplies both repositories, the object id and the share id. Observing with
        // the view lifecycle owner stops delivery after onDestroyView and avoids stacking
        // observers when the view is recreated.
        viewModel = new ViewModelProvider(this,
                new DocumentViewModel.DocumentViewModelFactory(
                        GatherObjectRepository.getInstance(), HashTagRepository.getInstance(), objectId, shareId))
                .get(DocumentViewModel.class);
        viewModel.getMetaObjectData().observe(getViewLifecycleOwner(), this::onMetaObjectResult);
        viewModel.getHashTagData().observe(getViewLifecycleOwner(), this::onHashTagResult);
    }

    private void applyShareStyle() {
        if (shareEntrance) {
            // A guideline at 0.5 centres the layout. The margins are given in dp and converted to
            // pixels.
            centerGuideline.setGuidelinePercent(0.5f);
            rootView.setBackgroundColor(
                    ContextCompat.getColor(AppApplication.appContext, R.color.c3));
            textView.setTextColor(
                    ContextCompat.getColor(AppApplication.appContext, R.color.c8));
            launchOtherAppBtn.setBackgroundResource(R.drawable.btn_share_launch_other_app);
            launchOtherAppBtn.setTextColor(
                    ContextCompat.getColor(AppApplication.appContext, R.color.c12));
            ViewUtils.setMargins(launchOtherAppBtn, 0, ViewUtils.dpToPx(55), 0, 0);
            ViewUtils.setMargins(fileIconImageView, 0, 0, 0, ViewUtils.dpToPx(10));
            fileIconBgView.setVisibility(View.GONE);
            shareFileIconBgView.setVisibility(View.VISIBLE);
        } else {
            // Outside the share style, textView starts with the unable-to-open notice.
            // updateLaunchButton may replace it when the name has no extension.
            rootView.setBackgroundColor(
                    ContextCompat.getColor(AppApplication.appContext, R.color.photoviewer_bg));
            textView.setText(R.string.label_unable_file);
        }
    }

    private void updateLaunchButton() {
        // This relies on metaObject being non-null, which bindMetaObject guarantees. Cloud files
        // get the open-URL button, a null extension gets an error text with the button hidden, and
        // any other file gets the other-app button.
        String extension = PathUtils.getExtension(metaObject.getObjectName());
        if (FileTypeConfig.isCloudFile(
                metaObject.getIconType(), metaObject.getMimeType(), metaObject.getDriveId())) {
            launchOtherAppBtn.setText(R.string.open_document_url);
            launchOtherAppBtn.setBackgroundResource(R.drawable.btn_rounded);
            launchOtherAppBtn.setTextColor(
                    ContextCompat.getColor(AppApplication.appContext, R.color.c0));
            setLaunchButtonVisibility(View.VISIBLE);
        } else if (extension == null) {
            textView.setText(getString(R.string.error_file_viewer_action_view));
            setLaunchButtonVisibility(View.GONE);
        } else {
            launchOtherAppBtn.setText(R.string.btn_other_app);
            setLaunchButtonVisibility(View.VISIBLE);
        }
    }

    private void showHashTags(final HashTag hashTag) {
        // A null activity means the fragment is detached, so the result is dropped.
        if (hashTag == null || getActivity() == null) {
            return;
        }
        List<String> tags = hashTag.getTags();

        // The third argument is true only when there is no share id, the tag list is non-empty and
        // the host's bottom bar is showing. The cast assumes the host activity is a
        // FileViewerActivity.
        hashTagViewer.bindTags(
                tags,
                getResources().getConfiguration().orientation,
                hasNoShareId() && !tags.isEmpty() && ((FileViewerActivity) getActivity()).isBottomBarShowing());

        if (metaObject != null) {
            // The hasTag flag is kept in step with the loaded tags, and invalidateOptionsMenu
            // rebuilds the menu from it.
            metaObject.setHasTag(!tags.isEmpty());
            getActivity().invalidateOptionsMenu();
        }
    }

    private void bindMetaObject() {
        if (metaObject == null || getActivity() == null) {
            return;
        }

        String iconType = metaObject.getIconType();
        // Arriving data hides any error layout left over from an earlier failed load.
        showEmptyLayoutText(false, "");

        ThumbnailConfig.createDrawableThumbnail(fileIconImageView, ViewType.VIEW, null, iconType)
                .setShareToken(shareId)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseCache(false)
                .load();
        // updateLaunchButton may show the button. The !visible block after it must run later, so
        // that shares without share actions still end with both the button and the text hidden.
        updateLaunchButton();
        if (shareEntrance) {
            // The size text replaces the notice only in the share style, and an unknown size falls
            // back to "0KB".
            textView.setText(StringUtils.formatFileSizeOrDefault(metaObject.getObjectSize(), "0KB"));
        }

        if (!visible) {
            setLaunchButtonVisibility(View.GONE);
            ViewUtils.setVisible(textView, false);
        }
        updateTitleDelayed(metaObject.getObjectName(), true);
        getActivity().invalidateOptionsMenu();
    }

    private void applyObjectRename(final MetaObject meta) {
        // Only a rename of this same object is applied. The cached copy is renamed too, so
        // getDriveCachePath with the new name still finds a file downloaded earlier.
        if (metaObject != null && meta.getObjectId().equals(metaObject.getObjectId())) {
            final String oldName = metaObject.getObjectName();
            final String newName = meta.getObjectName();
            metaObject.setObjectName(meta.getObjectName());
            UpDownloadConfig.renameDriveFile(oldName, newName, false);
            updateTitleDelayed(newName, false);
        }
    }

    private void handleObjectTrashed(final String trashedObjectId) {
        // The object is marked trashed before leaving. The viewer closes without a toast.
        if (metaObject != null && trashedObjectId.equals(metaObject.getObjectId())) {
            metaObject.setTrashed(true);
            exitViewer(false);
        }
    }

    @OnClick(R.id.file_viewer_launch_other_app)
    public void clickLaunchApp() {
        // While a metadata load or a download is running, taps are ignored, so one tap cannot
        // queue a second download.
        if (loading) {
            return;
        }
        if (metaObject != null) {
            if (FileTypeConfig.isCloudFile(
                    metaObject.getIconType(), metaObject.getMimeType(), metaObject.getDriveId())) {
                // Cloud documents are never downloaded. Their web URL, built from the object id,
                // opens in an external browser along with the share container.
                String url = ApiConfig.DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(metaObject.getObjectId());
                ActivityNavigator.openExternalBrowser(getActivity(), url, shareContainer);
            } else {
                String filePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
                // A null cache path means the file is not cached yet, so it is queued with the
                // share id and loading is set. A cached file opens at once.
                if (filePath == null) {
                    DownloadTaskManager.getInstance().enqueue(metaObject.getObjectId(), metaObject.getObjectName(),
                            null, false, -1L, shareId, metaObject.getIconType());
                    setLoading(true);
                    // The isAdded check keeps the reused dialog from being shown twice. show can
                    // throw once state is saved or the window is gone, and that is only logged, so
                    // the download continues without a dialog.
                    if (!progressDialog.isAdded()) {
                        progressDialog.setProgress(0);
                        try {
                            progressDialog.show(getChildFragmentManager(), progressDialog.getTag());
                        } catch (IllegalStateException | WindowManager.BadTokenException e) {
                            BaseLog.d("showProgressBarDialogFragment> IllegalStateException" + e);
                        }
                    }
                } else {
                    FileOpener.openFileByName(getActivity(), filePath, metaObject.getObjectName());
                }
            }
        }
    }

    /**
     * Only the hashtags are reloaded here, not the metadata.
     */
    public void reloadDetail() {
        if (viewModel != null) {
            viewModel.loadHashTags();
        }
    }

    /**
     * LOADING sets the loading flag, SUCCESS clears it and binds the data, and ERROR goes to
     * handleLoadError. A SUCCESS result with null data clears loading but keeps the previous
     * metaObject.
     */
    private void onMetaObjectResult(final Resource<MetaObject> result) {
        if (result == null) {
            return;
        }
        switch (result.status) {
            case LOADING:
                setLoading(true);
                break;

            case SUCCESS:
                setLoading(false);
                onMetaObjectLoaded(result.data);
                break;

            case ERROR:
                handleLoadError(result.error);
                break;

            default:
                break;
        }
    }

    private void onMetaObjectLoaded(final MetaObject meta) {
        if (meta == null) {
            return;
        }
        metaObject = meta;
        // A trashed object is still stored, but the viewer closes with the not-exist toast instead
        // of binding it.
        if (metaObject.isTrashed()) {
            exitViewer(true);
            return;
        }
        bindMetaObject();
    }

    /**
     * LOADING is ignored for tags, so tag loads never touch the loading flag. Tag errors share the
     * same handler as metadata errors.
     */
    private void onHashTagResult(final Resource<HashTag> result) {
        if (result == null) {
            return;
        }
        switch (result.status) {
            case SUCCESS:
                showHashTags(result.data);
                break;

            case ERROR:
                handleLoadError(result.error);
                break;

            default:
                break;
        }
    }

    /**
     * After logging, loading is cleared, and the inherited common checks get the first chance to
     * handle the error. A not-found error closes the viewer with a toast. Any other error fills
     * the error layout, or becomes a toast if that layout is already visible, so a second failure
     * such as tags after metadata does not replace the first message.
     */
    private void handleLoadError(final VolleyError error) {
        if (error == null) {
            return;
        }
        BaseLog.d("loadMetaObject API failed. - " + ErrorClassifier.getErrorBody(error));
        setLoading(false);

        NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);
        if (checkCommonNetworkError(responseError)) {
            return;
        }

        if (ErrorClassifier.isNotFoundError(responseError)) {
            exitViewer(true);
        } else {
            String errorMessage = responseError.getErrorMessage();
            if (errorEmptyLayout.getVisibility() == View.VISIBLE) {
                ToastHelper.showToast(errorMessage);
            } else {
                showEmptyLayoutText(true, errorMessage);
                setLaunchButtonVisibility(View.GONE);
            }
        }
    }

    private void exitViewer(final boolean showMessage) {
        if (showMessage) {
            ToastHelper.showToast(getString(R.string.not_exist_file_message));
        }
        if (getActivity() != null) {
            // Leaving goes through onBackPressed, so the host activity decides how the viewer
            // closes.
            getActivity().onBackPressed();
        }
    }


    /*
    * EventBus
    */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DeleteMetaObjectEvent e) {
        handleObjectTrashed(e.objectId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ChangeMetaObjectEvent e) {
        applyObjectRename(e.metaObject);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final AsyncJobEvent e) {
        // Job events are ignored until metadata has loaded, because each case compares against
        // metaObject.
        if (metaObject == null) {
            return;
        }
        switch (e.type) {
            case DELETE_DRIVE:
            case RECONNECT_DRIVE:
                // For drive events the payload is cast to a drive id string. Only the drive
                // holding this file triggers the notice, which goes to the inherited
                // childListener.
                if (StringUtils.equalsNonNull((String) e.data, metaObject.getDriveId())) {
                    int stringResId = (e.type == AsyncJobEvent.TYPE.DELETE_DRIVE) ? R.string.error_disconnected_drive_already : R.string.reconnect_drive;
                    childListener.receiveDriveDisconnection(getString(stringResId));
                }

                break;

            case ERROR_TRASHED:
            case ERROR_DELETED:
                // For these two types the payload is a MetaObject, and only a match on this
                // object's id closes the viewer.
                String objectId = ((MetaObject) e.data).getObjectId();
                if (metaObject.getObjectId().equals(objectId)) {
                    exitViewer(false);
                }
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CacheDownloadProgressEvent e) {
        // The ratio is scaled to the dialog's 0–100 range. For example, 0.375 becomes 37, because
        // the int cast truncates.
        progressDialog.setProgress((int) (e.ratio * 100));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final CacheDownloadResultEvent e) {
        String objectId = e.objectId;
        // Results for other objects are ignored. For this object, the dialog and loading flag are
        // cleared whether or not the download succeeded.
        boolean isCurrentFile = (metaObject != null) && metaObject.getObjectId().equals(objectId);
        if (isCurrentFile) {
            progressDialog.dismiss();
            setLoading(false);

            String filePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
            // Success is judged by the file now being in the cache, not by the error code.
            if (filePath != null) {
                FileOpener.openFileByName(getActivity(), filePath, metaObject.getObjectName());
            } else {
                int errorCode = e.errorCode;
                // The inherited common error flow gets the first chance. Only codes it does not
                // handle reach the trash, permission and toast branches.
                if (!checkCommonErrorFlow(errorCode, e.message)) {
                    if (ErrorClassifier.isTrashCode(errorCode)) {
                        // Delete or move to trash
                        exitViewer(false);
                    } else if (errorCode == 915) {
                        // Missing permission
                        ActivityNavigator.openPermissionAgreement(getActivity(), 0,
                                new PermissionType[]{ PermissionType.EXTERNAL_STORAGE });
                    } else {
                        ToastHelper.showToast(ErrorMessageHelper.getErrorMessageByCode(errorCode));
                    }
                }
            }
        }
    }
}
