/*
 * Shows one local image as a page of the photo viewer, chosen by the item id in its arguments and
 * looked up in LocalPhotoViewerViewModel. onCreateView binds the views and runs initialize, which
 * reads the path and calls refreshDisplay. loadImage sends a GIF of at most 10 MiB to Glide in an
 * ImageView; any other image goes to SubsamplingScaleImageView, either straight from a readable
 * path or as a bitmap decoded off the main thread from a document URI. Listener callbacks end in
 * onImageReady or showErrorMessage, which share the loading, imageLoaded and error-layout state.
 */
package com.milevo.toast.file.view.local.photoviewer;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.BitmapUtils;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.BaseFragment;

import io.reactivex.Single;

import java.io.File;

public class LocalPhotoViewerPageFragment extends BaseFragment {
    /**
     * Local path of the shown file, null when the item id is no longer in the view model.
     */
    private String imagePath;
    /**
     * Screen orientation at the last load, compared in refreshDisplay to decide whether the image
     * must be released and loaded again.
     */
    private int orientation;
    /**
     * Zoom and pan state captured before a configuration-change reload and passed back to
     * setImage; null until the first change.
     */
    private ImageViewState imageState;

    /**
     * Set once either viewer holds the image; it gates taps in clickImageView and stops
     * refreshDisplay from loading a second time.
     */
    private boolean imageLoaded = false;

    @BindView(R.id.subsamplingscale_imageview)
    SubsamplingScaleImageView subsamplingScaleImageView;

    @BindView(R.id.imageview)
    ImageView imageView;

    @BindView(R.id.common_loading_bar)
    CommonLoadingBar loadingBar;

    private LocalPhotoViewerViewModel viewModel;
    /**
     * Holds the background bitmap decode so releaseImage can dispose of it.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Nullable
    private Unbinder viewUnbinder;

    /**
     * Order matters: the error layout must exist before any error is shown, and readArguments
     * needs the view model and must set imagePath before refreshDisplay uses it.
     */
    private void initialize() {
        setupWindow();
        initViewModel();
        readArguments();
        refreshDisplay();
    }

    @OnClick({R.id.subsamplingscale_imageview, R.id.error_empty_layout, R.id.root_view})
    public void clickImageView() {
        // Taps reach the parent only once an image is shown, so taps on the loading or error state
        // are ignored.
        if (childListener != null && imageLoaded) {
            childListener.onClickChild();
        }
    }

    private void onImageReady() {
        // The view is null after unbind, so a late callback from Glide or the decoder does
        // nothing.
        if (subsamplingScaleImageView == null) {
            return;
        }

        setLoading(false);
        showErrorLayout(false, -1);

        // Undoes the top-inset margin that showErrorMessage puts on the error layout.
        ViewUtils.setMargins(errorEmptyLayout, 0, 0, 0, 0);
    }

    /**
     * True only for a path readable as a plain file, otherwise callers fall back to a document
     * URI; a null path makes the File constructor throw, which also gives false.
     */
    private boolean canReadFile(String imagePath) {
        try {
            File imageFile = new File(imagePath);
            return imageFile.canRead();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * In the listener, onImageLoaded marks the image loaded, onReady finishes loading and
     * onImageLoadError shows the error text.
     */
    private void showSubsamplingImage(com.davemorrissey.labs.subscaleview.ImageSource imageSource) {
        // imageState is null on the first load and holds the view's saved state after a
        // configuration change, so zoom and pan survive rotation.
        subsamplingScaleImageView.setImage(imageSource.tilingEnabled(), imageState);
        subsamplingScaleImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

        subsamplingScaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {

            @Override
            public void onImageLoaded() {
                imageLoaded = true;
            }

            @Override
            public void onReady() {
                onImageReady();
            }

            @Override
            public void onImageLoadError(Exception e) {
                showErrorMessage(R.string.photo_viewer_not_supported_file);
            }

            // Preview and tile errors are ignored; only a failure of the whole image shows the
            // error text.
            @Override
            public void onPreviewLoadError(Exception e) {
                ;
            }

            @Override
            public void onTileLoadError(Exception e) {
                ;
            }
        });
    }

    private void loadImage() {
        setLoading(true);

        // 1048576 * 10 is 10,485,760 bytes, so a 4 MB GIF animates through Glide while a 12 MB GIF
        // takes the subsampling path like any other image.
        if (MediaUtil.isGif(imagePath) && PathUtils.getFileSize(imagePath) <= 1048576 * 10) {
            loadWithGlide();
        } else {
            if (imagePath != null) {
                if (canReadFile(imagePath)) {
                    showSubsamplingImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(imagePath));
                } else {
                    // A path that cannot be read directly is decoded in the background from the
                    // document URI that FileUriResolver gives for it.
                    loadBitmapInBackground();
                }
            } else {
                showErrorMessage(R.string.photo_viewer_not_supported_file);
            }
        }
    }

    private Bitmap decodeBitmap() throws Exception {
        Uri bitmapUri = FileUriResolver.getDocumentUri(getAppContext(), imagePath);
        return BitmapUtils.loadBitmapFromUri(getContext(), bitmapUri);
    }

    private void showBitmap(Bitmap bitmap) throws Exception {
        showSubsamplingImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
        // Readies the page at once rather than waiting for the view's onReady callback.
        onImageReady();
        imageLoaded = true;
    }

    private void onBitmapLoadError(Throwable error) throws Exception {
        showErrorMessage(R.string.photo_viewer_not_supported_file);
    }

    private void loadBitmapInBackground() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }

        // Decoding runs on the IO scheduler and the result arrives on the main thread, where views
        // may be touched; keeping the subscription in disposables lets releaseImage cancel it.
        disposables.add(
            Single.fromCallable(() -> decodeBitmap())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showBitmap(bitmap), throwable -> onBitmapLoadError(throwable))
        );
    }

    private void loadWithGlide() {
        if (TextUtils.isEmpty(imagePath)) {
            showErrorMessage(R.string.photo_viewer_not_supported_file);
            return;
        }

        // The ImageView is stretched to fill the page and swapped in for the subsampling view,
        // which stays hidden while a GIF is shown.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);

        // A readable path loads directly, otherwise its document URI does; Integer.MIN_VALUE is
        // Glide's original-size marker, so frames are not downscaled.
        Glide.with(this)
                .asGif()
                .load(canReadFile(imagePath) ? imagePath : FileUriResolver.getDocumentUri(getAppContext(), imagePath))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .listener(new RequestListener<GifDrawable>() {

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        onImageReady();
                        imageLoaded = true;
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        showErrorMessage(R.string.photo_viewer_not_supported_file);
                        return false;
                    }
                })
                .into(imageView);
        imageView.setVisibility(View.VISIBLE);
        subsamplingScaleImageView.setVisibility(View.GONE);
    }

    private void refreshDisplay() {
        // After a rotation the loaded image is dropped, so the load below runs again for the new
        // orientation.
        if (imageLoaded && orientation != getResources().getConfiguration().orientation) {
            releaseImage();
        }

        // Loads only when nothing is in flight, nothing is shown yet and the views are bound; a
        // missing file shows its own message instead.
        if (loading == false && imageLoaded == false && subsamplingScaleImageView != null) {
            if (DocumentFileHelper.exists(getContext(), imagePath) == false) {
                showErrorMessage(R.string.not_exist_file_message);
                return;
            }

            loadImage();
        }
    }

    /**
     * Retry path from the error layout: it hides the error, resets the margin and tries the
     * display again.
     */
    private void refreshAfterDelay() {
        showErrorLayout(false, -1);
        ViewUtils.setMargins(errorEmptyLayout, 0, 0, 0, 0);
        refreshDisplay();
    }

    private void handleConfigChange() {
        // The new orientation is recorded before reloading, so a later refreshDisplay sees no
        // mismatch and does not release the image.
        orientation = getResources().getConfiguration().orientation;
        if (imagePath != null && subsamplingScaleImageView != null) {
            // Captured before loadImage so showSubsamplingImage restores the current zoom and pan.
            imageState = subsamplingScaleImageView.getState();
            loadImage();
        }
    }

    private void releaseImage() {
        // Clearing the flag lets the next refreshDisplay load again; recycle frees the subsampled
        // image, Glide drops any GIF request and clearing disposables cancels a pending decode.
        imageLoaded = false;
        if (subsamplingScaleImageView != null) {
            subsamplingScaleImageView.recycle();
        }
        if (imageView != null) {
            Glide.with(this).clear(imageView);
        }
        disposables.clear();
    }

    private void readArguments() {
        Bundle args = getArguments();

        if (args == null) {
            return;
        }

        // The item is found by the id PhotoPagerAdapter keeps this page under, as a kept page's
        // position shifts when earlier items are removed. An id no longer listed leaves imagePath
        // null.
        int offset = viewModel.getItemPosition(args.getLong("ARG_ITEM_ID"));
        FileInfo item = viewModel.getItem(offset);
        imagePath = item != null ? RemoteConfig.getLocalPath(item) : null;
        orientation = getResources().getConfiguration().orientation;
    }

    private void setupWindow() {
        initErrorEmptyLayout(() -> refreshAfterDelay());
        errorEmptyLayout.setDarkTheme(true);
    }

    @Override
    protected void setLoading(boolean loading) {
        // Once views are unbound, the loading flag is left as it is.
        if (loadingBar == null) {
            return;
        }

        this.loading = loading;
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void initViewModel() {
        if (getActivity() == null) {
            return;
        }

        // Scoped to the activity, so every page reads the same item list as the pager adapter.
        viewModel = new ViewModelProvider(getActivity()).get(LocalPhotoViewerViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_viewer_page_fragment, container, false);
        viewUnbinder = ButterKnife.bind(this, rootView);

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
        // Runs before unbind so the image can still be recycled and the loading bar hidden while
        // the views are bound.
        releaseImage();
        setLoading(false);
        viewUnbinder.unbind();
        super.onDestroyView();
    }

    private void showErrorMessage(@StringRes int resId) {
        if (subsamplingScaleImageView == null) {
            return;
        }
        setLoading(false);
        showEmptyLayoutCode(true, resId);
        // Pushes the error layout below the top inset; onImageReady sets it back to zero.
        ViewUtils.setMargins(errorEmptyLayout, 0, getTopInset(), 0, 0);
        // Cleared so taps stop reaching the parent and a retry can load again.
        imageLoaded = false;
    }
}
