/*
 * Shows one photo page of the viewer. It looks up its item in the activity-wide view model, then
 * either displays a cached file in the tiling image view or queues a download and waits for the
 * cache result. Download and hashtag results come through observers that every page shares, so
 * each handler drops results whose id differs from this page's objectId. The loading flag,
 * imageReady and imagePath together decide whether updateObject starts a new load. Hashtags are
 * requested and shown only when hasNoShareId holds.
 */
package com.milevo.toast.file.view.drive.photoviewer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.hashtag.HashTag;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.transfer.DownloadTaskManager;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.common.hashtag.viewer.HashTagViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoViewerPageFragment extends BaseFragment {
    @BindView(R.id.imageview)
    ImageView imageView;
    @BindView(R.id.subsamplingscale_imageview)
    SubsamplingScaleImageView subsamplingScaleImageView;
    @BindView(R.id.hash_tag_viewer)
    HashTagViewer hashTagViewer;

    private PhotoViewerViewModel viewModel;
    private String imagePath;
    /**
     * True only after the image view reports the full image loaded; taps are ignored until then,
     * and updateObject will not start another load while it holds.
     */
    private boolean imageReady = false;
    private Unbinder unbinder;
    private CommonLoadingBar pageLoadingBar;
    /**
     * Orientation recorded when arguments were read or at the last configuration change;
     * updateObject compares it with the current one to release a loaded image.
     */
    private int orientation;
    /**
     * Zoom and centre captured before a redisplay on rotation and handed back to setImage; null
     * until the first rotation.
     */
    private ImageViewState imageViewState;
    /**
     * Tags of the current object, replaced as a whole on each matching result and never null.
     */
    private List<String> hashTags = new ArrayList<>();
    private String objectId;
    public String objectName;
    private String thumbnailUrl;
    private long objectSize;
    private String iconType;

    /**
     * Bound to taps on the image, the error layout and the root view. After notifying the child
     * listener, the tag viewer is rebound, because its visibility depends on whether the
     * activity's bottom action bar is shown.
     */
    @OnClick public void clickImageView() {
        if (childListener != null && imageReady) {
            childListener.onClickChild();
            updateHashTagViewer();
        }
    }

    /**
     * The cache-result observer is shared by all pages, so a result for another object is ignored;
     * on a match the image is read from the drive cache path for objectName.
     */
    private void onDownloadSuccess(final String requestId) {
        if (!ObjectsCompat.equals(objectId, requestId)) {
            return;
        }

        setLoading(false);
        final String cachedPath = UpDownloadConfig.getDriveCachePath(objectName, true);
        showImage(cachedPath);
    }

    private void showImage(final String path) {
        imagePath = path;
        displayImage();
    }

    /**
     * Does nothing until a path is known. Passing imageViewState keeps the earlier zoom after
     * rotation, and EXIF orientation is applied so photos show the right way up.
     */
    private void displayImage() {
        if (null == imagePath) {
            return;
        }
        final ImageSource viewSource = ImageSource.uri(imagePath);
        subsamplingScaleImageView.setImage(viewSource.tilingEnabled(), imageViewState);
        subsamplingScaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        subsamplingScaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onPreviewLoadError(Exception error) {
            }

            @Override
            public void onImageLoaded() {
                // From here on, taps pass through clickImageView.
                imageReady = true;
            }

            @Override
            public void onTileLoadError(Exception error) {
            }

            @Override
            public void onReady() {
                // Hides any earlier error and removes the top margin that error display adds.
                setLoading(false);
                showErrorLayout(false, -1);
                ViewUtils.setMargins(errorEmptyLayout, 0, 0, 0, 0);
            }

            @Override
            public void onImageLoadError(Exception error) {
                // The unreadable file is deleted from the cache and imagePath cleared, so a later
                // reload does not show the same file again.
                setLoading(false);
                showEmptyLayoutCode(true, R.string.photo_viewer_not_supported_file);
                ViewUtils.setMargins(errorEmptyLayout, 0, getTopInset(), 0, 0);
                UpDownloadConfig.deleteDriveFile(objectName, true);
                imageReady = false;
                imagePath = null;
            }
        });
    }

    private void onImageResult(final Resource<String> resource) {
        if (null == resource) {
            return;
        }

        // Only SUCCESS and ERROR are handled; any other status leaves the page unchanged.
        switch (resource.status) {
        case SUCCESS:
            onDownloadSuccess(resource.data);
            break;
        case ERROR:
            onDownloadError(resource.error, resource.data);
            break;
        default:
            break;
        }
    }

    /**
     * Ignores errors for other objects. When checkCommonErrorFlow does not handle the error, trash
     * codes and codes 1008 and 1010 show the photo icon instead of an error; any other code shows
     * its message below the top inset.
     */
    private void onDownloadError(final VolleyError volleyError, final String requestId) {
        if (!ObjectsCompat.equals(objectId, requestId)) {
            return;
        }

        final CustomVolleyError customError = (CustomVolleyError) volleyError;
        final Message errorData = customError.getData() != null ? (Message) customError.getData() : null;
        final int errorCode = customError.getErrorCode();
        setLoading(false);
        if (!checkCommonErrorFlow(errorCode, errorData)) {
            if (ErrorClassifier.isTrashCode(errorCode) || errorCode == 1008 || errorCode == 1010) {
                showPlaceholder();
            } else {
                final String errorMessage = ErrorMessageHelper.getErrorMessageByCode(errorCode);
                showEmptyLayoutText(true, errorMessage);
                ViewUtils.setMargins(errorEmptyLayout, 0, getTopInset(), 0, 0);
            }
        }
    }

    private void onHashTagsResult(final Resource<HashTag> resource) {
        if (null == resource) {
            return;
        }

        // A result applies only if its target ids include this objectId. The tags are then
        // replaced, and a null tag list clears them. Errors are ignored.
        switch (resource.status) {
        case SUCCESS:
            final HashTag hashTag = resource.data;
            if (!hashTag.getTargetObjectIds().contains(objectId)) {
                return;
            }
            final List<String> tags = hashTag.getTags();
            hashTags.clear();
            if (null != tags) {
                hashTags.addAll(tags);
            }
            updateHashTagViewer();
            break;
        default:
            break;
        }
    }

    /**
     * The order matters: the loading bar and error layout must exist before any setLoading call,
     * and the view model must exist before readArguments asks it for the item. The fields that
     * readArguments fills are needed by the tag request and the first updateObject.
     */
    private void setupPage() {

        initPageLoadingBar();
        setupViewModel();
        readArguments();
        setupHashTagViewer();
        updateObject(objectId, objectName, thumbnailUrl, objectSize);
    }

    /**
     * Retry action of the error layout. It hides the error and loads the object again from the
     * stored fields. Tags are requested again only under the same condition that
     * setupHashTagViewer uses.
     */
    private void reloadPage() {
        showErrorLayout(false, -1);
        ViewUtils.setMargins(errorEmptyLayout, 0, 0, 0, 0);
        updateObject(objectId, objectName, thumbnailUrl, objectSize);
        if (hasNoShareId()){
            requestHashTags(objectId);
        }
    }

    private void openTagSearch(final String tag) {
        ActivityNavigator.openSearchWithKey(getActivity(), tag, ObjectApiQueryBuilder.QueryKey.TAG, 3);
        FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.SELECT_TAG_DETAIL_VIEW);
    }

    /**
     * Stores the object fields and starts a load only when nothing is loading or ready yet. For
     * example, a page that is not visible shows just the placeholder icon. A visible page with no
     * cached file shows the loading bar and queues a download, whose result arrives in
     * onImageResult. A visible page with a cached file shows the loading bar until onReady.
     */
    private void updateObject(final String objectId,
                              final String objectName,
                              final String thumbnailUrl,
                              final long objectSize) {
        this.objectId = objectId;
        this.thumbnailUrl = thumbnailUrl;
        this.objectSize = objectSize;
        // Compares against the old name, which is why objectName is assigned only further down.
        if ((null != imagePath) && !ObjectsCompat.equals(this.objectName, objectName)) {
            imagePath = UpDownloadConfig.getDriveCachePath(objectName, true);
        }

        // Releasing a loaded image after rotation clears imageReady, which lets the check below
        // start a fresh load.
        if (imageReady && orientation != getResources().getConfiguration().orientation) {
            releaseImage();
        }
        this.objectName = objectName;
        // Needs the bound image view, so after onDestroyView has unbound it, no load starts.
        if (!loading && !imageReady && objectId != null && subsamplingScaleImageView != null) {
            final String path = UpDownloadConfig.getDriveCachePath(objectName, true);
            if (!visible) {
                showPlaceholder();
            } else if (path == null) {
                setLoading(true);
                DownloadTaskManager.getInstance().enqueue(objectId, objectName, thumbnailUrl, true, objectSize,
                                                          shareId, iconType);
            } else {
                setLoading(true);
                showImage(path);
            }
        }
    }

    private void onOrientationChanged() {
        orientation = getResources().getConfiguration().orientation;
        updateHashTagViewer();
        if (null != imagePath && null != subsamplingScaleImageView) {
            // The zoom state must be read before redisplaying so that setImage can restore it in
            // the new layout.
            imageViewState = subsamplingScaleImageView.getState();
            displayImage();
        }
    }

    private void releaseImage() {
        imageReady = false;
        if (null != subsamplingScaleImageView) {
            // Frees the decoded image. Clearing imageReady first stops taps and allows
            // updateObject to load again.
            subsamplingScaleImageView.recycle();
        }
    }

    private void requestHashTags(String targetId) {
        // Called for each id the activity marks as current; among the pages observing it, only the
        // one whose objectId matches requests tags.
        if (!ObjectsCompat.equals(objectId, targetId)) {
            return;
        }
        viewModel.loadHashTags(Collections.singletonList(targetId));
    }

    /**
     * read viewer information by passed arguments
     */
    private void readArguments() {
        final Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // The item is found by the id the adapter keeps this page under, as a kept page's position
        // shifts when earlier items are removed. An id no longer listed finds no item.
        int offset = viewModel.getItemPosition(arguments.getLong("ARG_ITEM_ID"));
        // Sets the base class visible flag, which updateObject uses to choose between loading the
        // image and showing the placeholder.
        visible = arguments.getBoolean("ARG_HAS_ACTION");
        final MetaObject metaObject = viewModel.getItem(offset);
        // With no item for the id the object fields stay null, so updateObject starts no load.
        if(metaObject == null){
            return;
        }
        objectId = metaObject.getObjectId();
        objectName = metaObject.getObjectName();
        thumbnailUrl = metaObject.getThumbnailInfo().getView();
        objectSize = metaObject.getObjectSize();
        iconType = metaObject.getIconType();

        orientation = getResources().getConfiguration().orientation;

        // The share container comes from stored preferences, not from the arguments; its share
        // token becomes shareId, which is null when none is stored and is passed along with
        // downloads.
        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        shareId = shareContainer != null ? shareContainer.getShareToken() : null;

        // The error layout gets its dark theme unless the viewer was opened from a share entrance.
        boolean isDark = hasShareContainer() && shareContainer.isShareEntrance();
        errorEmptyLayout.setDarkTheme(!isDark);

    }

    private void setupHashTagViewer() {
        // Runs only when hasNoShareId holds; tag taps then open a tag search, and tags for this
        // object are requested right away.
        if (!hasNoShareId()) {
            return;
        }
        hashTagViewer.setOnTabListener(tag -> openTagSearch(tag));
        viewModel.loadHashTags(Collections.singletonList(objectId));
    }

    private void setupViewModel() {
        if (null == getActivity()) {
            return;
        }
        // Scoped to the activity, so every page shares the same view model and its results.
        viewModel = new ViewModelProvider(getActivity()).get(PhotoViewerViewModel.class);
        viewModel.observeHashTags(this, resource -> onHashTagsResult(resource));
        viewModel.observeCurrentObjectId(this, objectId -> requestHashTags(objectId));
        viewModel.observeCacheResult(this, result -> onImageResult(result));
    }

    /**
     * show the photo type icon in place of the image.
     */
    private void showPlaceholder(){
        int typeImageResId = ThumbnailConfig.getTypeIconRes(FileTypeConfig.Type.PHOTO.name(), FileTypeConfig.Size.VIEW);
        imageView.setImageResource(typeImageResId);
        imageView.setVisibility(View.VISIBLE);
        subsamplingScaleImageView.setVisibility(View.GONE);
    }

    private void updateHashTagViewer() {
        if (null == getActivity()) {
            return;
        }
        // The local flag hides the field of the same name. Tags show only with no share id, at
        // least one tag and the bottom action bar shown. The activity is told whether this object
        // has tags whether or not they are visible.
        final boolean visible = hasNoShareId() && !hashTags.isEmpty()
                && ((PhotoViewerActivity) getActivity()).isBottomActionBarShown();
        final int orientation = getResources().getConfiguration().orientation;

        hashTagViewer.bindTags(hashTags, orientation, visible);
        ((PhotoViewerActivity) getActivity()).updateTagState(objectId, !hashTags.isEmpty());
    }

    /**
     * init loading bar
     */
    protected void initPageLoadingBar() {
        pageLoadingBar = rootView.findViewById(R.id.common_loading_bar);
        // Wires the error layout's retry action to reloadPage.
        initErrorEmptyLayout(this::reloadPage);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null.
     *
     * @param inflater the layout inflater
     * @param container indicates the layout parameters
     * @param savedInstanceState used to restore fragments to its previous state
     * @return return the view (or null)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.file_viewer_page_fragment, container, false);
        // Binding must come before setupPage, which uses the bound views; unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        setupPage();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged();
    }

    @Override
    public void onDestroyView() {
        // Cancels any download queued for this object so that nothing waits for its result once
        // the view is gone.
        if (null != objectId) {
            DownloadTaskManager.getInstance().cancelByKey(objectId);
        }
        // Must run before unbind, which nulls the image view and would cause the recycle to be
        // skipped.
        releaseImage();
        setLoading(false);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the file reached the cache while the fragment was stopped, it is shown here rather
        // than waiting for a result.
        if (loading && (null != objectId)) {
            final String cachedPath = UpDownloadConfig.getDriveCachePath(objectName, true);
            if (cachedPath != null) { // already download
                setLoading(false);
                showImage(cachedPath);
            }
        }
    }

    @Override
    protected void setLoading(boolean loading) {
        this.loading = loading;
        // Keeps the base class loading flag in step with the bar; pageLoadingBar must be set by
        // initPageLoadingBar before the first call.
        pageLoadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
