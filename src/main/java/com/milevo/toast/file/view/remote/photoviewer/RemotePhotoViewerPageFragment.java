/*
 * Shows one remote photo as a page of the viewer pager. The page reads its device, directory,
 * object name and size from arguments, uses a cached copy if one exists, and otherwise asks
 * RemoteCacheDownloadManager to fetch the file. Download progress, results and the selected page
 * key arrive through an activity-scoped RemotePhotoViewModel. Each handler drops events whose key
 * differs from FileInfo.getKey(directory, objectName). A load starts when the selected key matches
 * this page or on retry, and onStart resumes one that was pending. Rotation redisplays the image
 * with its zoom state kept.
 */
package com.milevo.toast.file.view.remote.photoviewer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.ErrorDetail;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.ResultInfo;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

/**
 * An Remote Photo viewer page fragment in a {@link RemotePhotoViewerPagerAdapter}.
 *
 */

public class RemotePhotoViewerPageFragment extends BaseFragment {
    @BindView(R.id.subsamplingscale_imageview)
    SubsamplingScaleImageView subsamplingScaleImageView;

    private Unbinder unbinder;
    private String deviceId;
    private String directory;
    private String objectName;
    private long fileSize;
    private String imagePath;
    /**
     * Set only in onImageLoaded and cleared by recycleImage or a load error; it gates taps and
     * stops loadImage from loading the same image twice.
     */
    private boolean imageLoaded = false;
    /**
     * Orientation at the last read; loadImage compares it with the current one to detect a
     * rotation.
     */
    private int orientation;
    private CommonLoadingBar pageLoadingBar;
    /**
     * Zoom and center captured in handleConfigChange and passed to setImage; while null the view
     * uses its default scale.
     */
    private ImageViewState imageState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_viewer_page_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        initialize();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        handleConfigChange();
    }

    @Override
    public void onDestroyView() {
        // Stops any download still running for this page so it does not continue after the view is
        // gone.
        if (null != objectName) {
            RemoteCacheDownloadManager.getInstance().cancelTaskAsync(deviceId, directory, objectName);
        }

        recycleImage();

        // Unbinding clears subsamplingScaleImageView, so recycleImage has to run before it or the
        // view would not be recycled.
        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // loading stays true if the page was stopped mid-load. On return the cache is checked
        // again in case the file arrived meanwhile; otherwise the manager is asked for the
        // download result rather than starting a new download.
        if (loading && null != objectName) {
            String path = UpDownloadConfig.getRemoteCachePath(directory, this.objectName);

            if (null != path) {
                showImage(path);
            } else {
                RemoteCacheDownloadManager.getInstance().requestDownloadResultAsync(deviceId, directory, this.objectName);
            }
        }
    }

    @Override
    protected void setLoading(boolean isLoading) {
        // pageLoadingBar is assigned in initViews, so this must not be called before onCreateView.
        loading = isLoading;
        pageLoadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void initialize() {
        // Order matters: the handlers registered by observeViewModel build keys from the
        // arguments, and they call setLoading, which needs the pageLoadingBar found in initViews.
        this.readArguments();
        this.initViews();
        this.observeViewModel();
    }

    private void readArguments() {
        Bundle args = getArguments();

        // Without arguments every field stays null or zero, so loadImage and requestDownload
        // return early and the page stays blank.
        if (null == args) {
            return;
        }

        this.deviceId = args.getString(RemotePhotoViewerPagerAdapter.ARG_DEVICE_ID);
        this.directory = args.getString(RemotePhotoViewerPagerAdapter.ARG_DIRECTORY);
        this.objectName = args.getString(RemotePhotoViewerPagerAdapter.ARG_OBJECT_NAME);
        this.fileSize = args.getLong(RemotePhotoViewerPagerAdapter.ARG_FILE_SIZE);
        orientation = getResources().getConfiguration().orientation;
    }

    private void initViews() {
        pageLoadingBar = rootView.findViewById(R.id.common_loading_bar);
        this.initErrorEmptyLayout(() -> retryLoad());
        this.errorEmptyLayout.setDarkTheme(true);
    }

    private void observeViewModel() {
        if (null == this.getActivity()) {
            return;
        }

        // The model is scoped to the activity, so every page shares one model and the same
        // streams; this is why each handler checks the key.
        RemotePhotoViewModel model = new ViewModelProvider(this.getActivity()).get(RemotePhotoViewModel.class);
        model.observeDownloadResult(this, result -> handleDownloadResult(result));
        model.observeDownloadProgress(this, progress -> handleProgress(progress));
        model.observeSelectedKey(this, result -> handleFileChanged(result));
    }

    @OnClick
    public void clickImageView() {
        // Taps are passed on only after the image has loaded, so taps on the error or loading
        // state do nothing.
        if (null != this.childListener && imageLoaded) {
            childListener.onClickChild();
        }
    }

    private void retryLoad() {
        showErrorLayout(false, -1);
        ViewUtils.setMargins(errorEmptyLayout, 0, 0, 0, 0);

        this.loadImage(this.directory, this.objectName, this.fileSize);
    }

    private void loadImage(String directory, String objectName, long size) {
        this.directory = directory;
        this.objectName = objectName;
        this.fileSize = size;

        // The shown image was laid out for another orientation, so it has to be loaded again
        if (imageLoaded && orientation != getResources().getConfiguration().orientation) {
            recycleImage();
        }

        // Returns while a load is running, when the image is already shown, or when there is no
        // object or no bound view. After a successful load further calls do nothing until
        // recycleImage clears imageLoaded.
        if (loading || imageLoaded || null == objectName || null == subsamplingScaleImageView) {
            return;
        }

        String path = UpDownloadConfig.getRemoteCachePath(directory, objectName);

        // A null cache path means there is no local copy yet, so the host's progress dialog is
        // shown and the download is requested; the outcome is handled in handleDownloadResult.
        if (null == path) {
            if (null != remoteChildListener) {
                remoteChildListener.onShowProgressBarDialog();
            }

            showLoading();
            this.requestDownload();
        } else {
            showImage(path);
        }
    }

    private void handleConfigChange() {
        orientation = getResources().getConfiguration().orientation;

        if (null == imagePath || null == subsamplingScaleImageView) {
            return;
        }

        // Keeps the current zoom and center so displayImage restores them after rotation instead
        // of resetting the view.
        imageState = subsamplingScaleImageView.getState();
        displayImage();
    }

    private void handleFileChanged(String key) {
        // Only the page whose key matches the selected one loads, so neighbouring pages the pager
        // creates stay idle until they are selected.
        if (!key.equals(FileInfo.getKey(directory, objectName))) {
            return;
        }

        this.loadImage(this.directory, this.objectName, this.fileSize);
    }

    private void handleDownloadResult(Pair<String, ResultInfo> result) {
        // result.first is the file key, and results for other pages are ignored.
        if (null == result || !result.first.equals(FileInfo.getKey(directory, objectName))) {
            return;
        }

        if (null != remoteChildListener) {
            remoteChildListener.onDismissProgressBarDialog();
        }

        setLoading(false);

         ResultInfo resultInfo = result.second;

        // The cache path is looked up again because a successful download is expected to have
        // filled the cache.
        if (resultInfo.getIsSuccessful()) {
            showImage(UpDownloadConfig.getRemoteCachePath(this.directory, this.objectName));
        } else {
            showError(resultInfo.getErrorDetail());
        }
    }

    private void handleProgress(Pair<String, Float> progress) {
        if (null == progress || !progress.first.equals(FileInfo.getKey(directory, objectName))) {
            return;
        }

        if (null != remoteChildListener) {
            // The fraction is scaled and truncated to a percent: 0.427f gives 42.7, which the cast
            // turns into 42.
            remoteChildListener.onSetProgress((int) (progress.second * 100));
        }
    }

    private void showImage(String path) {
        this.setLoading(true);

        this.imagePath = path;

        displayImage();
    }

    private void displayImage() {
        if (null == this.imagePath) {
            return;
        }

        // The loading bar stays visible until onReady or onImageLoadError hides it.
        this.setLoading(true);

        ImageSource source = ImageSource.uri(this.imagePath);

        subsamplingScaleImageView.setImage(source.tilingEnabled(), this.imageState);
        subsamplingScaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

        // Every display installs a new listener, which replaces the previous one.
        subsamplingScaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            // Preview and tile failures are ignored; only a failure of the whole image shows the
            // unsupported-file message.
            @Override public void onPreviewLoadError(Exception e) {}
            @Override public void onTileLoadError(Exception e) {}

            @Override public void onImageLoadError(Exception e) {
                setLoading(false);
                showEmptyLayoutCode(true, R.string.photo_viewer_not_supported_file);
                ViewUtils.setMargins(errorEmptyLayout, 0, getTopInset(), 0, 0);

                imageLoaded = false;
                // Clearing imagePath stops handleConfigChange from redisplaying the failed file
                // after a rotation.
                imagePath = null;
            }

            @Override public void onReady() {
                setLoading(false);
            }

            @Override public void onImageLoaded() {
                imageLoaded = true;
            }
        });
    }

    private void recycleImage() {
        // Resetting the flag lets the next loadImage call load the image again.
        imageLoaded = false;

        if (null != subsamplingScaleImageView) {
            subsamplingScaleImageView.recycle();
        }
    }

    private void showLoading() {
        this.showEmptyLayoutText(false, "");
        ViewUtils.setMargins(errorEmptyLayout, 0, 0, 0, 0);
    }

    private void showError(ErrorDetail errorDetail) {
        // With no detail nothing is shown; handleDownloadResult has already hidden the loading
        // bar.
        if (null == errorDetail) {
            return;
        }

        int errorCode = errorDetail.getCode();
        String errorMessage = ErrorMessageHelper.getErrorMessageByCode(errorCode);
        // Codes are matched by absolute value, so -1002 and 1002 both take the cancel branch.
        int code = Math.abs(errorCode);
        Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);
        boolean isUnsupportedFirmware = (code == 900 || code == 901);
        boolean isDriveDeviceUnAvailable = (code == 1001 || code == 1000);
        boolean isDriveTimeout = (code == 902 || code == 1003);
        boolean isDriveRemoteUnregistered = (code == 914);
        boolean isCanceledUserGesture = (code == 1002);

        // A missing storage permission takes precedence over every code and opens the permission
        // screen instead of showing an error.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            ActivityNavigator.openPermissionAgreement(getActivity(), 0, new PermissionType[] { PermissionType.EXTERNAL_STORAGE });
        } else if (code == 926) {
            showRetryError(getString(R.string.updownload_remote_not_available_error));
        } else if (isDriveRemoteUnregistered) {
            showErrorDialog(getString(R.string.error_device_unregistered_already_alternative));
        } else if (isUnsupportedFirmware || isDriveDeviceUnAvailable) {
            showErrorDialog(errorMessage);
        } else if (isDriveTimeout) {
            showErrorDialog(ErrorMessageHelper.getTimeoutErrorMessage(null != device ? device.getDeviceName() : null));
        } else {
            if (isCanceledUserGesture) {
                String cancelErrorMessage;
                if (null != device) {
                    cancelErrorMessage = getString(R.string.remote_you_cancel_error_message, device.getDeviceName());
                } else {
                    // Without a known device the message is built with an empty name, and any "[]"
                    // left in it is replaced by the generic device string.
                    cancelErrorMessage = getString(R.string.remote_you_cancel_error_message, "")
                            .replace("[]", getString(R.string.alternative_string_device));
                }
                showRetryError(cancelErrorMessage);
            } else {
                showRetryError(errorMessage);
            }
        }
    }

    private void showRetryError(String errorMessage) {
        showEmptyLayoutText(true, errorMessage);
        ViewUtils.setMargins(errorEmptyLayout, 0, this.getTopInset(), 0, 0);

        Button retryButton = errorEmptyLayout.findViewById(R.id.retry_button);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showErrorDialog(String errorMessage) {
        // Dialog errors end the viewing: confirming presses back, but only while the fragment is
        // still added and attached to an activity.
        childListener.showCommonDialog(getString(R.string.error_version_info_title), errorMessage, null, getString(R.string.btn_ok), false, false, null,
            new CommonDialogFragment.OnClickListener() {
                @Override
                public void onConfirm(boolean isDismiss) {
                    if (isAdded() && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onDismiss(boolean isDismiss) {
                }
            });
    }

    private void requestDownload() {
        // An empty page has no object name, so no download is requested.
        if (null == this.objectName) {
            return;
        }

        RemoteCacheDownloadManager.getInstance().requestDownloadAsync(this.deviceId, this.directory, this.objectName, this.fileSize);
    }

}
