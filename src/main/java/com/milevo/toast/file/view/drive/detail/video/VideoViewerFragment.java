/*
 * Shows the detail screen for one video file and decides, from the server's playable status,
 * whether to show an encoding message, offer an encode request, or jump straight to the player.
 * initialize reads the object and drive ids from the arguments and the share state from
 * ParcelablePreferences before building VideoViewModel, whose factory takes objectId and shareId.
 * Five LiveData streams (meta object, hash tags, video info, encode response, play data) feed one
 * handler each. videoStatus is updated by those handlers and by EventBus events, which are
 * received only between onStart and onStop. The launch button either opens a cached copy or
 * downloads one behind a progress dialog.
 */
package com.milevo.toast.file.view.drive.detail.video;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar2;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.event.ChangeMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DeleteMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.VideoEncodeEvent;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.video.VideoEncodeResponse;
import com.milevo.toast.file.model.object.video.VideoInfo;
import com.milevo.toast.file.model.object.video.VideoPlay;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.device.VideoRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.CacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.event.CacheDownloadResultEvent;
import com.milevo.toast.file.updownload.transfer.DownloadTaskManager;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.BaseProgressBarDialogFragment;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoViewerFragment extends BaseFragment {

    /**
     * Null until the first successful video info result; showContent treats null as "not encoding"
     * when deciding the launch button.
     */
    private VIDEO_STATUS videoStatus;

    @BindView(R.id.center_guide)
    Guideline centerGuideline;
    @BindView(R.id.viewer_layout)
    View viewerLayout;
    @BindView(R.id.video_ready_loading_bar)
    com.milevo.toast.file.common.view.CommonLoadingBar2 videoReadyLoadingBar;
    @BindView(R.id.file_viewer_icon_bg)
    View fileIconBgView;
    @BindView(R.id.share_file_viewer_icon_bg)
    View shareFileIconBgView;
    @BindView(R.id.file_viewer_textview_icon)
    ImageView textIconImageView;
    @BindView(R.id.file_viewer_textview)
    TextView textView;
    @BindView(R.id.file_viewer_detail_textview)
    TextView detailTextView;
    @BindView(R.id.request_encoding_btn)
    Button requestEncodingBtn;
    @BindView(R.id.file_viewer_thumb)
    ImageView thumbImageView;
    @BindView(R.id.file_viewer_thumb_cover)
    ImageView thumbCoverImageView;
    @BindView(R.id.file_viewer_normal_icon)
    ImageView fileIconImageView;
    @BindView(R.id.file_viewer_launch_other_app)
    Button launchOtherAppBtn;
    @BindView(R.id.hash_tag_viewer)
    HashTagViewer hashTagViewer;

    private VideoViewModel viewModel;
    private String driveId;
    /**
     * Taken from the fragment arguments and used to match VideoEncodeEvent; the other handlers
     * match on metaObject's own id instead.
     */
    private String objectId;
    private MetaObject metaObject;
    private VideoInfo videoInfo;
    /**
     * Built once in initialize and reused for every download, so clickLaunchApp checks isAdded
     * before showing it again.
     */
    private BaseProgressBarDialogFragment downloadDialog;

    /**
     * Ignores the event until a meta object has loaded or when the id differs; on a match it marks
     * the local copy trashed and closes without the not-exist toast.
     */
    private void onObjectTrashed(String objectId) {
        if (this.metaObject != null && objectId.equals(this.metaObject.getObjectId())) {
            this.metaObject.setTrashed(true);
            closeViewer(false);
        }
    }

    /**
     * Scans every constant and returns the first whose status string equals the server value. An
     * unknown or null status falls back to ENCODE_INVALID: "ENCODING" gives ENCODING, while a null
     * status never equals a constant's string, so the default stays.
     */
    private VIDEO_STATUS parseEncodingStatus(String status) {
        VIDEO_STATUS videoStatus = VIDEO_STATUS.ENCODE_INVALID;

        try {
            VIDEO_STATUS[] values = VIDEO_STATUS.values();
            for (VIDEO_STATUS s : values) {
                if (s.getEncodingStatus().equals(status)) {
                    videoStatus = s;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoStatus;
    }

    private boolean shareEntrance;

    private Unbinder unbinder;

    /**
     * Needs videoInfo; handleVideoInfoResult sets videoStatus in the same step, so a non-null
     * videoInfo means a non-null status here. PLAY_READY shows nothing and requests play data,
     * whose result reaches handleVideoPlayResult.
     */
    private void updateViewState() {
        if (videoInfo == null) {
            return;
        }
        if (this.videoStatus == VIDEO_STATUS.PLAY_READY) {
            viewModel.loadVideoPlay();
        } else {

            viewerLayout.setVisibility(View.VISIBLE);

            // A message id of -1 marks "no text" in VIDEO_STATUS, so the title is blanked and its
            // icon hidden below.
            boolean haveMsg = videoStatus.getMsg() != -1;
            textView.setText(haveMsg ? getString(videoStatus.getMsg()) : "");

            String detailStr = "";
            // The ENCODE_INVALID detail is a format string that takes the size limit and the
            // extension list. It is filled only when the server sent both a list and a positive
            // limit, otherwise it stays blank; for example ["mp4","mov"] is copied into a
            // String[2] and joined with commas.
            if (videoStatus == VIDEO_STATUS.ENCODE_INVALID) {
                if (videoInfo.getValidFileExtensionArray() != null && videoInfo.getMaxEncodeFileSize() > 0) {

                    String fileSize = StringUtils.formatFileSize(videoInfo.getMaxEncodeFileSize());
                    String[] extensions = new String[videoInfo.getValidFileExtensionArray().size()];
                    videoInfo.getValidFileExtensionArray().toArray(extensions);
                    String supportedFileTypes = StringUtils.joinWithComma(extensions);
                    detailStr = getString(videoStatus.getMsgDetail(), fileSize, supportedFileTypes);

                }
            } else if (videoStatus.getMsgDetail() != -1) {
                detailStr = getString(videoStatus.getMsgDetail());
            }
            detailTextView.setText(detailStr);

            ViewUtils.setVisible(textIconImageView, haveMsg);
            // The encode button appears only for the two states in which clickRequestEncooding may
            // send a first or repeated request.
            ViewUtils.setVisible(requestEncodingBtn, videoStatus == VIDEO_STATUS.ENCODE_VALID || videoStatus == VIDEO_STATUS.ENCODE_RETRY);

            ViewUtils.setVisible(videoReadyLoadingBar, videoStatus == VIDEO_STATUS.ENCODING);

            // Left alone before the meta object arrives, because clickLaunchApp needs metaObject
            // and resetViewModel has already hidden the button.
            if (metaObject != null) {
                ViewUtils.setVisible(launchOtherAppBtn, videoStatus != VIDEO_STATUS.ENCODING);
            }
        }
    }

    /**
     * Tags are editable only for the owner's own file (no share id), when at least one tag exists
     * and the host's bottom action bar is visible. The host is cast to VideoViewerActivity. The
     * meta object's tag flag is updated and the options menu is rebuilt to match.
     */
    private void showHashTags(HashTag hashTag) {
        if (hashTag == null) {
            return;
        }

        if (getActivity() != null) {
            List<String> tags = hashTag.getTags();
            boolean isEditable = hasNoShareId() && !tags.isEmpty() && ((VideoViewerActivity) getActivity()).isBottomActionBarVisible();
            hashTagViewer.bindTags(tags, getResources().getConfiguration().orientation, isEditable);
            if (metaObject != null) {
                metaObject.setHasTag(!tags.isEmpty());
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Loads through the application context, so the request is not bound to this fragment's
     * lifecycle. The listener therefore checks for views that ButterKnife's unbind has already
     * nulled.
     */
    private void loadThumbnail() {
        GlideUrl glideUrl = ThumbnailConfig.createGlideUrl(metaObject.getThumbnailInfo().getThumb(), shareId);

        Glide.with(AppApplication.appContext)
             .load(glideUrl)
             .centerCrop()
             .listener(
                     new RequestListener<Drawable>() {
                         @Override
                         public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                             // The image can arrive after onDestroyView has unbound the views.
                             if (thumbCoverImageView == null) {
                                 return false;
                             }
                             thumbCoverImageView.setVisibility(View.VISIBLE);
                             fileIconBgView.setVisibility(View.GONE);
                             // Returning false lets Glide still place the drawable into
                             // thumbImageView; the cover is shown and the plain icon background
                             // hidden.
                             return false;
                         }

                         @Override
                         public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                             // Returning false leaves error handling to Glide, and the icon
                             // background stays visible.
                             return false;
                         }
                     })
             .into(thumbImageView);
    }

    /**
     * Clears any error layout first, so a later successful load replaces an earlier error screen.
     */
    private void showContent() {
        if (metaObject == null) {
            return;
        }
        showEmptyLayoutText(false, "");

        loadThumbnail();

        // The button shows while videoStatus is still null or any state other than ENCODING.
        ViewUtils.setVisible(launchOtherAppBtn, videoStatus == null || videoStatus != VIDEO_STATUS.ENCODING);
        // On the share entrance the main text shows the file size, with "0KB" handed to the
        // formatter as its fallback.
        if (shareEntrance) {
            long sizeValue = metaObject.getObjectSize();
            textView.setText(StringUtils.formatFileSizeOrDefault(sizeValue, "0KB"));
        }

        // visible comes from ShareConfig.hasShareActions in initialize; when it is false the
        // launch button and text stay hidden whatever the state.
        if (!visible) {
            ViewUtils.setVisible(launchOtherAppBtn, false);
            ViewUtils.setVisible(textView, false);
        }
        updateTitleDelayed(metaObject.getObjectName(), true);

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Shared by the meta object, hash tag and video info loads. Common network errors are left to
     * checkCommonNetworkError, and a not-found error closes the viewer with a toast. Any other
     * error fills the empty layout, and once that layout is already showing, further failures
     * appear only as toasts.
     */
    private void handleLoadError(VolleyError error) {
        if (error == null) {
            return;
        }
        BaseLog.d("loadData API failed. - " + ErrorClassifier.getErrorBody(error));

        setLoading(false);

        NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
        if (checkCommonNetworkError(networkResponseError)) {
            return;
        }

        if (ErrorClassifier.isNotFoundError(networkResponseError)) {
            closeViewer(true);
        } else {
            String errorMessage = networkResponseError.getErrorMessage();
            if (errorEmptyLayout.getVisibility() == View.VISIBLE) {
                ToastHelper.showToast(errorMessage);
            } else {
                showEmptyLayoutText(true, errorMessage);
                ViewUtils.setVisible(launchOtherAppBtn, false);
            }
        }
    }

    /**
     * Leaves through the host activity's back handling; the toast is optional because delete and
     * trash events close silently.
     */
    private void closeViewer(boolean showNotExistMessage) {
        if (showNotExistMessage) {
            ToastHelper.showToast(getString(R.string.not_exist_file_message));
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void handleHashTagResult(Resource<HashTag> hashTagResource) {
        if (hashTagResource == null) {
            return;
        }

        switch (hashTagResource.status) {
            case SUCCESS:
                HashTag hashTag = hashTagResource.data;
                showHashTags(hashTag);
                break;

            case ERROR:
                final VolleyError error = hashTagResource.error;
                handleLoadError(error);
                break;
        }
    }

    /**
     * A trashed object closes the viewer with the not-exist toast; a null object reaches
     * showContent, which returns at once.
     */
    private void onMetaObjectReceived(MetaObject receivedMetaObject) {
        this.metaObject = receivedMetaObject;

        if (this.metaObject != null && metaObject.isTrashed()){
            closeViewer(true);
        } else {
            showContent();
        }
    }

    /**
     * LOADING and SUCCESS drive the host's loading state through setLoading; ERROR clears it
     * inside handleLoadError.
     */
    private void handleMetaObjectResult(Resource<MetaObject> metaObjectResource) {
        if (metaObjectResource == null) {
            return;
        }

        switch (metaObjectResource.status) {
            case SUCCESS:
                setLoading(false);
                final MetaObject receivedMetaObject = metaObjectResource.data;
                onMetaObjectReceived(receivedMetaObject);
                break;

            case ERROR:
                handleLoadError(metaObjectResource.error);
                break;

            case LOADING:
                setLoading(true);
                break;
        }

    }

    /**
     * Success only means the request was accepted. The view moves to ENCODING, and the final
     * outcome arrives later as a VideoEncodeEvent.
     */
    private void handleEncodeResponse(Resource<VideoEncodeResponse> response) {
        if (response == null) {
            return;
        }
        switch (response.status) {
            case SUCCESS:
                videoStatus = VIDEO_STATUS.ENCODING;
                updateViewState();
                //use Event for determine recent status of encode.
                break;

            case ERROR:
                // The toast text depends on connectivity: a no-response message when the device is
                // online, the network error otherwise.
                String errorMessage = (NetworkChangeReceiver.isConnected()) ? getString(R.string.error_921_no_response) : getString(R.string.network_error);
                ToastHelper.showToast(errorMessage);
                break;
        }

    }

    /**
     * A success result sets videoInfo and videoStatus together, which updateViewState relies on.
     */
    private void handleVideoInfoResult(Resource<VideoInfo> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                videoInfo = resource.data;
                videoStatus = parseEncodingStatus(videoInfo != null ? videoInfo.getPlayableStatus() : null);
                // ENCODE_INVALID on a drive whose provider matches R.string.dropbox_drive_provider
                // becomes NOT_SUPPORT_DRIVE, which shows a message with no detail text and no
                // encode button.
                if (videoStatus == VIDEO_STATUS.ENCODE_INVALID) {
                    DriveDeviceState deviceState = DriveDeviceState.getInstance();
                    if (deviceState.isDriveProvider(driveId, getString(R.string.dropbox_drive_provider))) {
                        videoStatus = VIDEO_STATUS.NOT_SUPPORT_DRIVE;
                    }
                }
                updateViewState();
                break;

            case ERROR:
                final VolleyError error = resource.error;
                handleLoadError(error);
                break;
        }
    }

    /**
     * On success the player is opened with request code 0, the play data, the meta object and the
     * share container. The host activity is then finished, so leaving the player does not return
     * to this screen.
     */
    private void handleVideoPlayResult(Resource<VideoPlay> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case SUCCESS:
                if (getActivity() != null) {
                    final VideoPlay data = resource.data;
                    ActivityNavigator.openVideoPlayer(getActivity(), 0, objectId, data, metaObject, shareContainer);
                    getActivity().finish();
                }
                break;

            case ERROR:
                String errorMessage = (NetworkChangeReceiver.isConnected()) ? getString(R.string.error_921_no_response) : getString(R.string.network_error);
                ToastHelper.showToast(errorMessage);
                break;
        }
    }

    /**
     * Must run after the views are bound, because applyViewerTheme, the error layout and
     * hashTagViewer are touched here. The share container comes from ParcelablePreferences rather
     * than the arguments. shareInfo, shareId and shareEntrance are all null or false when nothing
     * is stored.
     */
    private void initialize() {
        // The error layout's retry action runs refresh.
        initErrorEmptyLayout(this::refresh);
        Bundle arguments = getArguments();
        if (arguments != null) {
            objectId = arguments.getString("ARG_OBJECT_ID");
            driveId = arguments.getString("ARG_DRIVE_ID");
        }

        this.shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        this.shareInfo = this.shareContainer != null ? this.shareContainer.getShareInfo() : null;
        this.shareId = this.shareContainer != null ? this.shareContainer.getShareToken() : null;
        this.shareEntrance = this.shareContainer != null && this.shareContainer.isShareEntrance();

        visible = ShareConfig.hasShareActions(this.shareInfo, this.shareId);

        applyViewerTheme();
        // setupViewModel has to follow the lines above, because the factory captures objectId and
        // shareId at creation.
        setupViewModel();

        // Starts the meta object, hash tag and video info loads, whose results come back through
        // the observers just registered.
        resetViewModel();

        createDownloadDialog();

        errorEmptyLayout.setDarkTheme(!shareEntrance);

        // Only the owner's own file (no share id) gets these view model calls and the tag tap
        // listener; shared views never wire tag search.
        if (hasNoShareId()) {
            viewModel.deleteObject();
            viewModel.loadHashTags();

            hashTagViewer.setOnTabListener(this::openTagSearch);
        }
    }

    /**
     * Re-runs the three loads and, for the owner's own file, also calls reloadVideo.
     */
    private void refresh() {
        resetViewModel();
        if (hasNoShareId()) {
            reloadVideo();
        }
    }

    /**
     * Opens search with the tag as key and request code 3, then logs the tag selection event.
     */
    private void openTagSearch(String tag) {
        ActivityNavigator.openSearchWithKey(getActivity(), tag, ObjectApiQueryBuilder.QueryKey.TAG, 3);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_TAG_DETAIL_VIEW);
    }

    /**
     * Runs whenever the dialog is dismissed. The cached download is cancelled only when it had not
     * finished: with max 100, progress 40 cancels the task, while progress 100 leaves it.
     */
    private void onDownloadDialogButton(int max, int progress, boolean buttonClicked) {
        if (progress < max && metaObject != null) {
            DownloadTaskManager.getInstance().cancelByKey(metaObject.getObjectId());
        }
    }

    /**
     * Hides the launch button until showContent decides again; does nothing if the view model does
     * not exist yet.
     */
    private void resetViewModel() {
        ViewUtils.setVisible(launchOtherAppBtn, false);
        if(viewModel != null)
        {
            viewModel.loadMetaObject();
            viewModel.loadHashTags();
            viewModel.loadVideoInfo();
        }
    }

    /**
     * The maximum of 100 matches the percentage computed in the CacheDownloadProgressEvent
     * handler. The dialog has a single cancel button, and any dismissal reaches
     * onDownloadDialogButton.
     */
    private void createDownloadDialog() {
        downloadDialog = new BaseProgressBarDialogFragment();

        downloadDialog.setMessage(getString(R.string.download))
                .setMax(100)
                .setButtons(1, new int[]{R.string.btn_cancel}, new int[]{R.color.A})
                .setOnDismissListener(
                        (max, progress, buttonClicked) -> onDownloadDialogButton(max, progress, buttonClicked));
    }

    /**
     * ViewModelProvider returns the existing VideoViewModel for this fragment if there is one, so
     * the factory's ids apply only when it is first created. Observers use the view lifecycle
     * owner, which stops callbacks after onDestroyView.
     */
    private void setupViewModel() {
        viewModel = new ViewModelProvider(this,
                new VideoViewModel.VideoViewModelFactory(VideoRepository.getInstance(), GatherObjectRepository.getInstance(), HashTagRepository.getInstance(), objectId, shareId)
        ).get(VideoViewModel.class);

        viewModel
                .getVideoInfoLiveData()
                .observe(getViewLifecycleOwner(), this::handleVideoInfoResult);

        viewModel
                .getVideoEncodeLiveData()
                .observe(getViewLifecycleOwner(), this::handleEncodeResponse);

        viewModel
                .getVideoPlayLiveData()
                .observe(getViewLifecycleOwner(), this::handleVideoPlayResult);

        viewModel
                .getMetaObjectLiveData()
                .observe(getViewLifecycleOwner(), this::handleMetaObjectResult);

        viewModel
                .getHashTagLiveData()
                .observe(getViewLifecycleOwner(), this::handleHashTagResult);
    }

    /**
     * The share entrance gets a light layout: the guideline is centred, colours and button
     * background change, margins are set in dp, and the share icon background replaces the normal
     * one. Otherwise only the viewer background colour is set.
     */
    private void applyViewerTheme() {
        if (shareEntrance) {
            centerGuideline.setGuidelinePercent(0.5f);
            rootView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.c3));
            textView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c8));
            launchOtherAppBtn.setBackgroundResource(R.drawable.btn_share_launch_other_app);
            launchOtherAppBtn.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c12));
            ViewUtils.setMargins(launchOtherAppBtn, 0, ViewUtils.dpToPx(55), 0, 0);
            ViewUtils.setMargins(fileIconImageView, 0, 0, 0, ViewUtils.dpToPx(10));
            fileIconBgView.setVisibility(View.GONE);
            shareFileIconBgView.setVisibility(View.VISIBLE);
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.photoviewer_bg));
        }
    }

    /**
     * Handles renames of the displayed object only. The cached file is renamed from the old to the
     * new name, so UpDownloadConfig.getDriveCachePath still finds it under the new name in
     * clickLaunchApp.
     */
    private void onMetaObjectChanged(MetaObject metaObject) {
        if (metaObject == null || this.metaObject == null || !this.metaObject.getObjectId().equals(metaObject.getObjectId())) {
            return;
        }
        String oldFileName = this.metaObject.getObjectName();
        String newFileName = metaObject.getObjectName();
        this.metaObject.setObjectName(metaObject.getObjectName());

        UpDownloadConfig.renameDriveFile(oldFileName, newFileName, false);

        updateTitleDelayed(newFileName, false);
    }

    @Override
    public MetaObject getCurrentMetaObject() {
        return metaObject;
    }

    /**
     * Loading is shown by the host through childListener, not by this fragment; with no listener
     * the call does nothing.
     */
    @Override
    protected void setLoading(boolean loading) {
        if (childListener != null) {
            childListener.onLoading(loading, false);
        }
    }

    /**
     * Package-private and called from refresh; only the hash tags are requested again.
     */
    void reloadVideo() {
        viewModel.loadHashTags();
    }

    /**
     * Ignored while loading. A cached copy is opened at once; otherwise a download is queued and
     * the dialog is shown from 0%. The result comes back through CacheDownloadResultEvent.
     */
    @OnClick(R.id.file_viewer_launch_other_app)
    public void clickLaunchApp() {
        if (loading) {
            return;
        }

        if (metaObject != null) {
            String driveCachePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
            if (driveCachePath == null) {
                DownloadTaskManager.getInstance().enqueue(metaObject.getObjectId(), metaObject.getObjectName(),
                        null, false, -1, shareId, metaObject.getIconType());

                if (!downloadDialog.isAdded()) {
                    downloadDialog.setProgress(0);
                    try {
                        // show can fail once the state is saved or the window is gone; the failure
                        // is only logged, and the download keeps running.
                        downloadDialog.show(getChildFragmentManager(), downloadDialog.getTag());
                    }
                    catch (IllegalStateException | WindowManager.BadTokenException e) {
                        BaseLog.d("showProgressBarDialogFragment> IllegalStateException" + e);
                    }
                }
            } else {
                FileOpener.openFileByName(getActivity(), driveCachePath, metaObject.getObjectName());
            }
        }
    }

    @OnClick(R.id.request_encoding_btn)
    public void clickRequestEncooding() {
        viewModel.loadVideoEncodeResponse();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before initialize, which reads and styles them.
        rootView = inflater.inflate(R.layout.video_viewer_fragment, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        initialize();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, and unbinding nulls the bound view fields that the Glide listener
        // checks.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts only while the fragment is started, so events posted while it is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Delete events close the viewer only when they name the displayed object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteMetaObjectEvent deleteEvent) {
        onObjectTrashed(deleteEvent.objectId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangeMetaObjectEvent changeEvent) {
        onMetaObjectChanged(changeEvent.metaObject);
    }

    /**
     * Drive delete or reconnect events carry a drive id. When it matches the shown object's drive,
     * the host gets the matching message. ERROR_TRASHED and ERROR_DELETED carry the MetaObject
     * itself and close the viewer silently on a match. All other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEvent asyncJobEvent) {
        if (metaObject == null) {
            return;
        }

        AsyncJobEvent.TYPE type = asyncJobEvent.type;
        if (type == AsyncJobEvent.TYPE.DELETE_DRIVE || type == AsyncJobEvent.TYPE.RECONNECT_DRIVE) {
            String disconnectedDriveId = (String) asyncJobEvent.data;
            if (StringUtils.equalsNonNull(disconnectedDriveId, metaObject.getDriveId())) {
                int messageId = (type == AsyncJobEvent.TYPE.DELETE_DRIVE) ? com.milevo.toast.file.R.string.error_disconnected_drive_already : com.milevo.toast.file.R.string.reconnect_drive;
                childListener.receiveDriveDisconnection(getString(messageId));
            }
            return;
        }

        final boolean isTrashedObject = type == AsyncJobEvent.TYPE.ERROR_TRASHED;
        if (!isTrashedObject) {
            final boolean isDeletedObject = type == AsyncJobEvent.TYPE.ERROR_DELETED;
            if(!isDeletedObject) {
                return;
            }
        }

        MetaObject trashedMetaObject = (MetaObject) asyncJobEvent.data;
        String trashedObjectId = trashedMetaObject.getObjectId();
        if (metaObject.getObjectId().equals(trashedObjectId)) {
            closeViewer(false);
        }
    }

    /**
     * Only applied while the view is ENCODING, so an event for a finished request cannot overwrite
     * a newer state. An encodeResult of "PLAY_READY" leads, through updateViewState, to the play
     * data load and then the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoEncodeEvent videoEncodeEvent) {
        String eventObjectId = videoEncodeEvent.requestObjectId;
        if (!StringUtils.equalsNonNull(objectId, eventObjectId)) {
            return;
        }
        if (videoStatus == VIDEO_STATUS.ENCODING) {
            videoStatus = parseEncodingStatus(videoEncodeEvent.encodeResult);
            updateViewState();
        }
    }

    /**
     * The ratio is scaled to the dialog's 0–100 range and truncated: 0.427 becomes 42.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CacheDownloadProgressEvent cacheDownloadProgressEvent) {
        float downloadProgressRatio = cacheDownloadProgressEvent.ratio;
        downloadDialog.setProgress((int) (downloadProgressRatio * 100));
    }

    /**
     * Success is judged by whether a cached file now exists, not by the error code. On failure the
     * base class's common flow runs first. After that, trash codes close the viewer, code 915
     * opens the external storage permission screen, and anything else shows a toast with the
     * message for that code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CacheDownloadResultEvent cacheDownloadResultEvent) {
        String resultObjectId = cacheDownloadResultEvent.objectId;
        if (metaObject == null || !metaObject.getObjectId().equals(resultObjectId)) {
            return;
        }

        downloadDialog.dismiss();
        setLoading(false);

        String filePath = UpDownloadConfig.getDriveCachePath(metaObject.getObjectName(), false);
        if (filePath != null) {
            FileOpener.openFileByName(getActivity(), filePath, metaObject.getObjectName());
        } else {
            int errorCode = cacheDownloadResultEvent.errorCode;
            if (!checkCommonErrorFlow(errorCode, cacheDownloadResultEvent.message)) {
                if (ErrorClassifier.isTrashCode(errorCode)) {
                    closeViewer(false);
                } else if (errorCode == 915) {
                    ActivityNavigator.openPermissionAgreement(getActivity(), 0, new PermissionType[]{PermissionType.EXTERNAL_STORAGE});
                } else {
                    ToastHelper.showToast(ErrorMessageHelper.getErrorMessageByCode(errorCode));
                }
            }
        }
    }

    /**
     * Maps each server status string, identical to the constant's name, to a title and detail
     * string resource, with -1 meaning none. ENCODE_INVALID's detail is a format string with two
     * arguments, filled in updateViewState.
     */
    enum VIDEO_STATUS {
        ENCODE_INVALID("ENCODE_INVALID", R.string.video_not_support, R.string.video_not_support_detail),
        ENCODE_VALID("ENCODE_VALID", R.string.video_encodable, R.string.video_encodable_detail),   //인코딩을 할 수 있는 동영상
        ENCODING("ENCODING", R.string.video_encoding, R.string.video_encoding_detail),    //인코딩 진행중
        PLAY_READY("PLAY_READY", -1, -1),
        ENCODE_RETRY("ENCODE_RETRY", R.string.video_encoding_request_fail_title, R.string.video_encoding_request_fail_detail),      //인코딩 요청 실패
        ENCODE_FAIL("ENCODE_FAIL", R.string.video_not_support, -1),          //인코딩 실패 (재시도 불가)
        NOT_SUPPORT_DRIVE("NOT_SUPPORT_DRIVE", R.string.video_not_support_drive, -1);
        /**
         * Compared with the server's playable status and encode results in parseEncodingStatus.
         */
        private final String encodingStatus;
        /**
         * Title string id, or -1 for no title.
         */
        @StringRes
        private final int msg;
        /**
         * Detail string id, or -1 for no detail.
         */
        @StringRes
        private final int msgDetail;

        VIDEO_STATUS(String encodingStatus, @StringRes int msg, @StringRes int msgDetail) {
            this.encodingStatus = encodingStatus;
            this.msg = msg;
            this.msgDetail = msgDetail;
        }

        public String getEncodingStatus() {
            return encodingStatus;
        }

        @StringRes
        public int getMsg() {
            return msg;
        }

        @StringRes
        public int getMsgDetail() {
            return msgDetail;
        }
    }
}
