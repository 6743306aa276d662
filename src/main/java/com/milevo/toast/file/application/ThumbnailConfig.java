package com.milevo.toast.file.application;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.ImageCacheKeys;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.IconFinder;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Configuration and factory for thumbnail image loading with Glide.
 */
public class ThumbnailConfig {

    /**
     * One shared generator serves all calls to getDefaultThumbnailRes.
     */
    private static final Random random = new Random();

    /**
     * Creates a basic thumbnail target with default settings.
     *
     * @param imageView  target ImageView to display the thumbnail
     * @param viewType   display type (GRID, LIST, VIEW)
     * @param path       local file path
     * @return configured ThumbnailTarget
     */
    public static ThumbnailTarget createThumbnail(ImageView imageView, ViewType viewType, String path) {
        return createThumbnailFull(imageView, viewType, path, null, null, null, null, null);
    }

    /**
     * Creates a thumbnail target with an explicit file type.
     *
     * @param imageView  target ImageView to display the thumbnail
     * @param viewType   display type (GRID, LIST, VIEW)
     * @param path       local file path
     * @param mimeType   file type used for the icon
     * @return configured ThumbnailTarget
     */
    public static ThumbnailTarget createThumbnailWithType(ImageView imageView, ViewType viewType, String path, String mimeType) {
        return createThumbnailFull(imageView, viewType, path, mimeType, null, null, null, null);
    }

    /**
     * Creates a thumbnail target with video play icon overlay.
     *
     * @param imageView  target ImageView
     * @param viewType   display type
     * @param path       file path
     * @param type       file type used for the icon
     * @param playIcon   play icon ImageView (for video)
     * @return configured ThumbnailTarget
     */
    public static ThumbnailTarget createThumbnailWithBorder(ImageView imageView, ViewType viewType, String path, String type, ImageView playIcon) {
        return createThumbnailFull(imageView, viewType, path, type, playIcon, null, null, null);
    }

    /**
     * Creates a full-featured thumbnail target with all view components.
     *
     * @param imageView  target ImageView
     * @param viewType   display type (GRID, LIST, VIEW)
     * @param path       local file path
     * @param mimeType   file type used for the icon
     * @param playIcon   play icon ImageView for video playback indicator
     * @param labelView  TextView for the label shown in grid view
     * @param badgeView  ImageView shown while the label is hidden
     * @param actionIcon ImageView whose icon follows the label state
     * @return configured ThumbnailTarget with all views attached
     */
    public static ThumbnailTarget createThumbnailFull(ImageView imageView, ViewType viewType, String path, String mimeType, ImageView playIcon, TextView labelView, ImageView badgeView, ImageView actionIcon) {
        return new ThumbnailTarget(imageView, viewType, path, mimeType, playIcon, labelView, badgeView, actionIcon);
    }

    /**
     * Creates a drawable thumbnail target.
     *
     * @param imageView   target ImageView
     * @param viewType    display type
     * @param path        image path
     * @param iconType    file type icon identifier
     * @return configured DrawableThumbnailTarget
     */
    public static DrawableThumbnailTarget createDrawableThumbnail(ImageView imageView, ViewType viewType, String path, String iconType) {
        return createDrawableThumbnailFlagged(imageView, viewType, path, iconType, null, null, null, null, false);
    }

    /**
     * Creates a drawable thumbnail target with play icon overlay.
     *
     * @param imageView  target ImageView
     * @param viewType   display type
     * @param path       image path
     * @param iconType   file type icon identifier
     * @param playIcon   play icon ImageView for video playback indicator
     * @return configured DrawableThumbnailTarget
     */
    public static DrawableThumbnailTarget createDrawableThumbnailWithBorder(ImageView imageView, ViewType viewType, String path, String iconType, ImageView playIcon) {
        return createDrawableThumbnailFlagged(imageView, viewType, path, iconType, playIcon, null, null, null, false);
    }

    /**
     * Creates a full-featured drawable thumbnail target with all view components.
     *
     * @param imageView        target ImageView
     * @param viewType         display type (GRID, LIST, VIEW)
     * @param path             image path
     * @param iconType         file type icon identifier
     * @param playIcon         play icon ImageView for video playback indicator
     * @param labelView        TextView for the label shown in grid view
     * @param badgeView        ImageView shown while the label is hidden
     * @param actionIcon       ImageView whose icon follows the label state
     * @return configured DrawableThumbnailTarget with all views attached
     */
    public static DrawableThumbnailTarget createDrawableThumbnailFull(ImageView imageView, ViewType viewType, String path, String iconType, ImageView playIcon, TextView labelView, ImageView badgeView, ImageView actionIcon) {
        return createDrawableThumbnailFlagged(imageView, viewType, path, iconType, playIcon, labelView, badgeView, actionIcon, false);
    }

    /**
     * Creates a full-featured drawable thumbnail target with a default image flag.
     *
     * @param imageView        target ImageView for displaying thumbnails
     * @param viewType         display type (GRID, LIST, VIEW)
     * @param path             image path
     * @param iconType         file type icon identifier
     * @param playIcon         play icon ImageView for video playback indicator
     * @param labelView        TextView for the label shown in grid view
     * @param badgeView        ImageView shown while the label is hidden
     * @param actionIcon       ImageView whose icon follows the label state
     * @param useDefaultImage  if true, the label is not shown when loading
     * @return configured DrawableThumbnailTarget with all views attached
     */
    public static DrawableThumbnailTarget createDrawableThumbnailFlagged(ImageView imageView, ViewType viewType, String path, String iconType, ImageView playIcon, TextView labelView, ImageView badgeView, ImageView actionIcon, boolean useDefaultImage) {
        return new DrawableThumbnailTarget(imageView, viewType, path, iconType, playIcon, labelView, badgeView, actionIcon, useDefaultImage);
    }

    /**
     * Creates a thumbnail target for socket-based file objects.
     *
     * @param imageView   target ImageView
     * @param viewType    display type
     * @param fileType    file type used for the icon
     * @param fileObject  SocketFileObject containing file metadata
     * @return configured SocketThumbnailTarget
     */
    public static SocketThumbnailTarget createSocketThumbnail(ImageView imageView, ViewType viewType, String fileType, SocketFileObject fileObject) {
        return new SocketThumbnailTarget(imageView, viewType, fileType, fileObject);
    }

    @DrawableRes
    public static int getDefaultThumbnailRes() {
        // nextInt(6) gives 0 to 5, so the suffix runs 1 to 6, e.g.
        // "share_mobileweb_default_image_03". getIdentifier returns 0 if no drawable has that
        // name.
        int ranNum = random.nextInt(6) + 1;
        String drawableName = "share_mobileweb_default_image_0" + ranNum;
        String packageName = AppApplication.appContext.getPackageName();
        return AppApplication.appContext.getResources().getIdentifier(drawableName, "drawable", packageName);
    }

    public static int getExtensionIconRes(String extension, FileTypeConfig.Size size) {
        // The "{type}" placeholder in the drawable name is replaced by the size's word. A name
        // with no drawable behind it makes getIdentifier return 0.
        String drawableName = FileTypeConfig.Type.getDrawableNameFromExt(extension).replace("{type}", size.getReplaceWord());
        String packageName = AppApplication.appContext.getPackageName();
        return AppApplication.appContext.getResources().getIdentifier(drawableName, "drawable", packageName);
    }

    public static int getTypeIconRes(String type, FileTypeConfig.Size size) {
        String drawableName = FileTypeConfig.Type.getDrawableNameFromType(type).replace("{type}", size.getReplaceWord());
        String packageName = AppApplication.appContext.getPackageName();
        return AppApplication.appContext.getResources().getIdentifier(drawableName, "drawable", packageName);
    }

    /**
     * Creates a GlideUrl with authentication headers for server requests.
     *
     * @param path       server file path
     * @param shareToken share token for shared files (null for user files)
     * @return configured GlideUrl with auth headers, or null if path is blank
     */
    public static GlideUrl createGlideUrl(String path, String shareToken) {
        // A null or blank path gives no URL. Callers then hand Glide a null model.
        if (StringUtils.isBlank(path)) {
            return null;
        }
        final String token = LoginConfig.getLoginId();
        final String clientId = AppApplication.appContext.getString(R.string.neoid_client_id);
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("X-AUTH-TOKEN", token);
        builder.addHeader("X-AUTH-CLIENT_ID", clientId);
        // The share header is added only for shared files. User files send just the login and
        // client id headers.
        if (shareToken != null) {
            builder.addHeader("X-Authorization", "SHARE " + shareToken);
        }
        return new GlideUrl(path, builder.build());
    }

    public static int getThumbnailRes(String path, boolean isFolder, ViewType viewType, String type) {
        String ext = PathUtils.getExtension(path);
        FileTypeConfig.Size size = viewType.getThumbnailSize();
        // Priority is folder first, then an explicit type, then the extension taken from the path.
        if (isFolder) {
            return getTypeIconRes(FileTypeConfig.Type.FOLDER.name(), size);
        } else if (!TextUtils.isEmpty(type)) {
            return getTypeIconRes(type, size);
        } else {
            return getExtensionIconRes(ext, size);
        }
    }

    public static void setFolderIconFromPath(ImageView imageView, String path, ViewType viewType) {
        // Any exception is logged and the image is left unchanged. This includes a null path,
        // which makes new File throw.
        try {
            final File f = new File(path);
            String fileName = f.getName();
            imageView.setImageResource(IconFinder.getFolderIconRes(fileName, viewType));
        } catch (Exception e) {
            BaseLog.d("ThumbnailConfig (setFolderIconDrawableResFromPath) Error : ", e);
        }
    }

    /**
     * Base class for thumbnail target builders with common configuration.
     */
    public static abstract class BaseThumbnailTarget {

        protected boolean folder;

        protected boolean borderEnabled;

        protected ViewType viewType = ViewType.VIEW;

        @DrawableRes
        protected int iconRes;

        protected String path;

        protected boolean usePlaceholder;

        protected boolean errorImageEnabled = true;

        protected boolean hasImage;

        protected boolean useCache = true;

        protected boolean fadeEnabled = true;

        /**
         * Views are held weakly so a pending target does not keep them alive. Every getter can
         * return null after collection, so each use checks first.
         */
        private WeakReference<ImageView> imageView;

        private WeakReference<ImageView> playIconView;

        private WeakReference<TextView> labelView;

        private WeakReference<ImageView> badgeView;

        private WeakReference<ImageView> extraView;

        BaseThumbnailTarget(ImageView imageView, ViewType viewType, String path, ImageView playIconView, TextView labelView, ImageView badgeView, ImageView extraView) {
            this.imageView = (imageView != null) ? new WeakReference<>(imageView) : null;
            this.viewType = viewType;
            this.path = path;
            this.borderEnabled = true;
            this.usePlaceholder = true;
            this.playIconView = (playIconView != null) ? new WeakReference<>(playIconView) : null;
            this.labelView = (labelView != null) ? new WeakReference<>(labelView) : null;
            this.badgeView = (badgeView != null) ? new WeakReference<>(badgeView) : null;
            this.extraView = (extraView != null) ? new WeakReference<>(extraView) : null;
            // The play icon starts hidden. onResourceReady shows it again only for videos, so a
            // reused view never keeps an earlier file's icon.
            if (getPlayIconView() != null) {
                getPlayIconView().setVisibility(View.GONE);
            }
        }

        public final BaseThumbnailTarget setBorderEnabled(boolean borderEnabled) {
            this.borderEnabled = borderEnabled;
            return this;
        }

        public BaseThumbnailTarget setUsePlaceholder(boolean usePlaceholder) {
            this.usePlaceholder = usePlaceholder;
            return this;
        }

        /** With true, a loaded image cross-fades in over the placeholder. */
        public BaseThumbnailTarget setFadeEnabled(boolean fadeEnabled) {
            this.fadeEnabled = fadeEnabled;
            return this;
        }

        /** With false, a failed load leaves the view empty instead of showing the type icon. */
        public BaseThumbnailTarget setErrorImageEnabled(boolean errorImageEnabled) {
            this.errorImageEnabled = errorImageEnabled;
            return this;
        }

        /** With false, the image is loaded again, bypassing Glide's memory and disk caches. */
        public BaseThumbnailTarget setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        protected final TextView getLabelView() {
            return (labelView != null) ? labelView.get() : null;
        }

        protected final ImageView getBadgeView() {
            return (badgeView != null) ? badgeView.get() : null;
        }

        protected final ImageView getExtraView() {
            return (extraView != null) ? extraView.get() : null;
        }

        protected final ImageView getImageView() {
            return (imageView != null) ? imageView.get() : null;
        }

        protected final ImageView getPlayIconView() {
            return (playIconView != null) ? playIconView.get() : null;
        }

        // Icons that get no thumbnail border in list view
        final boolean isGenericIcon() {
            return (iconRes == 2131231348 || iconRes == 2131231344 || iconRes == 2131231342
                    || iconRes == 2131231377);
        }

        /**
         * LIST with an image shows the border. VIEW without an image centers the icon and hides
         * the border. VIEW with an image is left untouched. GRID, and LIST without an image, hide
         * the border and then defer to applyBackgroundState, which may show it again.
         */
        final void updateViewState() {
            if (getImageView() == null) {
                return;
            }

            if (hasImage && viewType == ViewType.LIST) {
                setBorderVisibility(View.VISIBLE);
            } else if (viewType == ViewType.VIEW) {
                if (!hasImage) {
                    getImageView().setScaleType(ImageView.ScaleType.CENTER);
                    setBorderVisibility(View.GONE);
                }
            } else {
                setBorderVisibility(View.GONE);
                applyBackgroundState();
            }
        }

        /**
         * Does nothing when borderEnabled is false. In LIST view a non-folder gets its border
         * unless the icon is one of the generic ones. Every other case only clears the background
         * colour.
         */
        final void applyBackgroundState() {
            if (!borderEnabled || getImageView() == null) {
                return;
            }

            if (viewType == ViewType.LIST && !folder) {
                if (!isGenericIcon()) {
                    setBorderVisibility(View.VISIBLE);
                }
            } else {
                getImageView().setBackgroundColor(Color.TRANSPARENT);
            }
        }

        final void setBorderVisibility(int visibility) {
            if (getImageView() == null) {
                return;
            }

            // The border view is carried as a tag on the image view under R.id.thumbnail_border.
            // Without that tag, or with a non-View tag, visibility changes are silently skipped.
            final Object tag = getImageView().getTag(R.id.thumbnail_border);
            if (tag != null && tag instanceof View) {
                ((View) tag).setVisibility(visibility);
            }
        }

        /**
         * Only GRID view has the label, badge and extra icon. Any other view type returns false
         * without touching them.
         */
        protected final boolean updateFolderVisibility(boolean visible) {
            if (viewType != ViewType.GRID) {
                return false;
            }

            final TextView labelView = getLabelView();
            // Views are touched only when the label's current visibility differs from the request.
            // The badge always ends up opposite to the label. A missing label means nothing
            // changes and false is returned.
            boolean dirty = labelView != null && visible != (labelView.getVisibility() == View.VISIBLE);
            if (dirty) {
                ViewUtils.setVisible(labelView, visible);
                ViewUtils.setVisible(getBadgeView(), !visible);
                ImageView view = getExtraView();
                if (view != null) {
                    view.setImageDrawable(ContextCompat.getDrawable(AppApplication.appContext, visible ? 2131231031 : 2131231032));
                }
            }
            return dirty;
        }

        public abstract boolean load();
    }

    /**
     * Thumbnail target for socket-based file objects.
     */
    public final static class SocketThumbnailTarget extends BaseThumbnailTarget implements RequestListener<Bitmap> {

        private final SocketFileObject fileObject;

        /**
         * Constructor for SocketThumbnailTarget.
         * @param imageView ImageView to display the thumbnail
         * @param viewType View type for sizing
         * @param fileType Fallback file type if folder check fails
         * @param fileObject Socket file object containing file metadata
         */
        SocketThumbnailTarget(ImageView imageView, ViewType viewType, String fileType, SocketFileObject fileObject) {
            super(imageView, viewType, null, null, null, null, null);
            this.fileObject = fileObject;
            FileTypeConfig.Size size = viewType.getThumbnailSize();
            if (folder) {
                this.iconRes = getTypeIconRes(FileTypeConfig.Type.FOLDER.name(), size);
            } else if (!TextUtils.isEmpty(fileType)) {
                this.iconRes = getTypeIconRes(fileType, size);
            } else {
                // Falls back to the ETC type icon when no file type is given.
                this.iconRes = getTypeIconRes(FileTypeConfig.Type.ETC.name(), size);
            }
            usePlaceholder = true;
        }

        /**
         * Loads the thumbnail of the file object and displays it in the ImageView.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImage(ImageView imageView) {

            // Clears any earlier request on this view first. Otherwise a load started for a
            // previous item could finish into it later.
            Glide.with(AppApplication.appContext).clear(imageView);
            final int placeholder = (usePlaceholder) ? iconRes : -1;

            String name = fileObject.getObjectName();
            boolean isImageTypeExceptPsd = MediaUtil.isImageExceptPsd(name);
            if (isImageTypeExceptPsd) {
                // Only image types other than PSD go through Glide. The cache signature is built
                // from fileObject, so entries are told apart by its equals and hashCode.
                Glide.with(AppApplication.appContext)
                        .asBitmap()
                        .centerCrop()
                        .placeholder(placeholder)
                        .load(fileObject)
                        .listener(this)
                        .signature(new ObjectKey(fileObject))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);

            } else {
                // Not an image type
                showPlaceholder();
                applyBackgroundState();
            }

            updateViewState();
        }

        /**
         * Loads the thumbnail; called from a posted runnable.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImageAsync(final ImageView imageView) {
            loadImage(imageView);
        }

        private void showPlaceholder() {
            if (getImageView() == null) {
                return;
            }
            getImageView().setImageResource(iconRes);
        }

        @Override
        public boolean load() {
            final ImageView imageView = getImageView();
            // Both the view and the file object are required. With either missing nothing is
            // loaded and false is returned.
            if (imageView == null || fileObject == null) {
                return false;
            }

            updateFolderVisibility(!MediaUtil.isImageExceptPsd(fileObject.getObjectName()));
            if (VersionUtils.isAboveThreshold()) {
                imageView.post(() -> loadImageAsync(imageView));
            } else {
                loadImage(imageView);
            }
            // Posted loads return the hasImage value from before this call, because loadImage has
            // not run yet.
            return hasImage;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            hasImage = false;
            showPlaceholder();
            updateViewState();
            applyBackgroundState();
            // On failure the grid label is shown again, hidden badge and all, but only for object
            // names of an image type other than PSD.
            if (getImageView() != null && MediaUtil.isImageExceptPsd(fileObject.getObjectName())) {
                updateFolderVisibility(true);
            }

            // Returning false lets Glide go on to update the target itself after the placeholder
            // is shown.
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (getPlayIconView() != null && MediaUtil.isVideo(path)) {
                getPlayIconView().setVisibility(View.VISIBLE);
            }

            // Unlike the local target, this records success only when Glide delivers the bitmap.
            hasImage = true;
            return false;
        }

        /**
         * Sets the folder flag.
         *
         * @param folder  true if the file object is a folder
         * @return   this ThumbnailTarget instance
         */
        public SocketThumbnailTarget setFolder(boolean folder) {
            this.folder = folder;
            if (folder) {
                this.iconRes = getTypeIconRes(FileTypeConfig.Type.FOLDER.name(), viewType.getThumbnailSize());
            }
            return this;
        }
    }

    /**
     * Thumbnail target for local file paths.
     *
     * <p>Handles apk, media, audio and folder entries.</p>
     */
    public final static class ThumbnailTarget extends BaseThumbnailTarget implements RequestListener<Bitmap> {

        private long frameTime;

        ThumbnailTarget(ImageView imageView, ViewType viewType, String path, String type, ImageView playIconView, TextView labelView, ImageView badgeView, ImageView extraView) {
            super(imageView, viewType, path, playIconView, labelView, badgeView, extraView);
            this.iconRes = getThumbnailRes(path, folder, viewType, type);
            this.usePlaceholder = true;
            // -1 marks that no frame time was set. The value is passed into the cache signature,
            // so a different frame time gives a different key.
            this.frameTime = -1;
        }

        /**
         * Loads the local thumbnail and displays it in the ImageView.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImage(final ImageView imageView) {
            final int placeholder = (usePlaceholder) ? iconRes : -1;

            Glide.with(AppApplication.appContext).clear(imageView);
            final String filterUrl = MediaUtil.filterPlayableMedia(path);
            String mimeType = PathUtils.getMimeType(path);

            // APK files are matched by comparing this path's MIME type with the one the platform
            // maps to the "apk" extension. Their icon comes from IconFinder instead of Glide.
            if (StringUtils.equalsNonNull(mimeType, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"))) {
                Drawable uri = IconFinder.getApkIcon(AppApplication.appContext, path);
                if (uri != null) {
                    imageView.setImageDrawable(uri);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    hasImage = true;
                } else {
                    // No apk icon
                    showPlaceholder();
                    applyBackgroundState();
                }
            } else if (folder) {
                // Folder
                setFolderIconFromPath(imageView, path, viewType);
                applyBackgroundState();
            } else {
                // Only paths that filterPlayableMedia accepts are loaded through Glide. Everything
                // else falls to the audio or placeholder handling.
                if (filterUrl != null) {
                    // Media
                    RequestBuilder<Bitmap> builder = Glide.with(AppApplication.appContext)
                            .asBitmap()
                            .centerCrop()
                            .placeholder(placeholder)
                            .listener(this)
                            .signature(ImageCacheKeys.createImageKey(mimeType, frameTime, 0));
                    if (!useCache) {
                        builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                    }
                    if (fadeEnabled) {
                        builder = builder.transition(BitmapTransitionOptions.withCrossFade());
                    }

                    // A readable path is handed to Glide directly. Otherwise the file is reached
                    // through a document Uri built by FileUriResolver, which covers paths this
                    // process cannot open as a File.
                    if (new File(filterUrl).canRead()) {
                        builder.load(filterUrl).into(imageView);
                    } else {
                        Uri uri = FileUriResolver.getDocumentUri(AppApplication.appContext, filterUrl);
                        builder.load(uri).into(imageView);
                    }
                    // Set as soon as the request is queued, before Glide reports anything.
                    // onLoadFailed resets it to false if the load fails.
                    hasImage = true;
                } else if (mimeType != null && mimeType.contains("audio")) {
                    // Embedded picture (Audio)
                    Bitmap result = MediaUtil.getEmbeddedThumbnail(AppApplication.appContext, path);
                    // The embedded picture is set directly, bypassing Glide. No listener callbacks
                    // fire and the play icon stays hidden.
                    if (result != null) {
                        imageView.setImageBitmap(result);
                        hasImage = true;
                    }
                }

                // Covers apk-less media, audio without artwork and any other type. The type icon
                // is shown in place of a thumbnail.
                if (!hasImage) {
                    // Image Load Fail or not image type
                    showPlaceholder();
                    applyBackgroundState();
                }
            }

            updateViewState();
        }

        /**
         * Loads the thumbnail; called from a posted runnable.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImageAsync(final ImageView imageView) {
            loadImage(imageView);
        }

        private void showPlaceholder() {
            if (getImageView() == null) {
                return;
            }
            getImageView().setImageResource(iconRes);
        }

        @Override
        public boolean load() {
            final ImageView imageView = getImageView();
            if (imageView == null) {
                return false;
            }

            updateFolderVisibility(!MediaUtil.isImageExceptPsd(path));
            if (VersionUtils.isAboveThreshold()) {
                imageView.post(() -> loadImageAsync(imageView));
            } else {
                loadImage(imageView);
            }
            // When the load is posted, loadImage has not run yet. The value returned is whatever
            // hasImage held before this call, so it can be stale for a first load.
            return hasImage;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            hasImage = false;
            showPlaceholder();
            updateViewState();
            applyBackgroundState();
            if (getImageView() != null && MediaUtil.isImageExceptPsd(path)) {
                updateFolderVisibility(true);
            }

            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if  (getPlayIconView() != null && MediaUtil.isVideo(path)) {
                getPlayIconView().setVisibility(View.VISIBLE);
            }
            return false;
        }

        /**
         * Set folder flag.
         *
         * @param folder  true if the path is a folder
         * @return        this ThumbnailTarget instance
         */
        public ThumbnailTarget setFolder(boolean folder) {
            this.folder = folder;
            return this;
        }

        /**
         * Set frame time parameter.
         *
         * @param frameTime  frame time used for the cache key
         * @return        this ThumbnailTarget instance
         */
        public ThumbnailTarget setFrameTime(long frameTime) {
            this.frameTime = frameTime;
            return this;
        }
    }

    /**
     * Thumbnail target that loads images through an authenticated GlideUrl.
     */
    public final static class DrawableThumbnailTarget extends BaseThumbnailTarget implements RequestListener<Drawable> {

        private boolean skipTagCheck;

        private String typeName;

        private String shareToken;

        private boolean useDefault;

        private ImageView.ScaleType scaleType;

        /**
         * The third argument is stored as the base path. It is the server path passed to
         * createGlideUrl and written as the view tag. The fourth argument selects the type icon
         * and the folder flag. hasImage starts true only when that path is non-empty.
         */
        DrawableThumbnailTarget(ImageView imageView, ViewType viewType, String iconType, String type, ImageView playIconView, TextView labelView, ImageView badgeView, ImageView actionIcon, boolean useDefaultImage) {
            super(imageView, viewType, iconType, playIconView, labelView, badgeView, actionIcon);
            FileTypeConfig.Size size = viewType.getThumbnailSize();
            this.iconRes = getTypeIconRes(type, size);
            this.folder = (FileTypeConfig.Type.FOLDER.name().equalsIgnoreCase(type) || FileTypeConfig.Type.AUTO_UPLOAD_FOLDER.name().equalsIgnoreCase(type));
            // An empty path means there is nothing to fetch. loadImage then shows only the type
            // icon.
            this.hasImage = !TextUtils.isEmpty(iconType);
            this.typeName = type;
            this.shareToken = null;
            // Tag checks are off by default. setViewTag does nothing and the posted tag branch in
            // loadImage is never taken until setSkipTagCheck(false).
            this.skipTagCheck = true;
            this.scaleType = null;
            this.useDefault = useDefaultImage;
        }

        /**
         * Shows the type icon or loads the image into the ImageView.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImage(ImageView imageView) {
            Glide.with(AppApplication.appContext).clear(imageView);

            // In LIST view document types always show their type icon, even when a remote image
            // exists.
            final boolean isOverlayImage = FileTypeConfig.isDocumentType(typeName) && viewType == ViewType.LIST;
            // A non-empty path with a document type in LIST view still shows only the type icon.
            // The remote image is never requested in that case.
            if (!hasImage || isOverlayImage) {
                imageView.setImageResource(iconRes);
                applyBackgroundState();
                setViewTag(String.valueOf(iconRes));
            } else if (!skipTagCheck && (imageView.getTag() == null || !StringUtils.equalsNonNull(path, imageView.getTag().toString()))) {
                imageView.post(() -> loadImageAsync(imageView));
            } else {
                loadWithGlide(imageView);
            }

            // Applied after every branch, including the posted one. Document thumbnails are
            // therefore always scaled to fit inside the view.
            if (FileTypeConfig.isDocumentType(typeName)) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // Must run before the scaleType override below. Otherwise a configured scaleType would
            // lose to CENTER, which updateViewState sets in VIEW mode when there is no image, and
            // to CENTER_INSIDE for document types.
            updateViewState();

            // Sets the scale type if an option is specified
            if (scaleType != null) {
                imageView.setScaleType(scaleType);
            }
        }

        /**
         * Shows the type icon or loads the image; called from a posted runnable.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImageDirect(final ImageView imageView) {
            loadImage(imageView);
        }

        /**
         * Loads a Drawable from the server; called from a posted runnable.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadImageAsync(final ImageView imageView) {
            loadWithGlide(imageView);
        }

        /**
         * Loads a Drawable from the server and displays it in the ImageView.
         * @param imageView ImageView to display the thumbnail
         */
        private void loadWithGlide(ImageView imageView) {
            // With usePlaceholder false, -1 is passed instead of the type icon.
            final int placeholder = (usePlaceholder) ? iconRes : -1;

            RequestOptions options;
            // Document types use their own option set with a different disk cache strategy from
            // other types.
            if (FileTypeConfig.isDocumentType(typeName)) {
                options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().dontAnimate();
            } else {
                options = new RequestOptions().centerCrop();
            }
            if (!useCache) {
                options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            }

            // iconRes is passed to both placeholder and error. A failed or null-model load therefore still
            // leaves the type icon in place.
            RequestBuilder<Drawable> builder = Glide.with(AppApplication.appContext)
                    .load(createGlideUrl(path, shareToken))
                    .placeholder(placeholder)
                    .apply(options)
                    .error(errorImageEnabled ? iconRes : -1)
                    .listener(this);
            if (fadeEnabled) {
                builder = builder.transition(DrawableTransitionOptions.withCrossFade());
            }
            builder.into(imageView);
        }

        private void setViewTag(String tag) {
            if (skipTagCheck) {
                return;
            }

            if (getImageView() != null) {
                getImageView().setTag(tag);
            }
        }

        @Override
        public boolean load() {
            final ImageView imageView = getImageView();
            if (imageView == null) {
                return false;
            }

            // The label stays hidden when useDefault is set. Otherwise it shows when there is no
            // image or the type is not an image type, e.g. a document in GRID view.
            updateFolderVisibility(!useDefault && (!hasImage || !FileTypeConfig.isImageType(typeName)));
            if (VersionUtils.isAboveThreshold()) {
                imageView.post(() -> loadImageDirect(imageView));
            } else {
                loadImage(imageView);
            }
            // Always reports true, unlike the other targets, which return hasImage.
            return true;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (getImageView() == null) {
                return false;
            }

            // Tags the view with the icon id rather than the path. A later tag-checked load will
            // then not match and will post a fresh request.
            setViewTag(String.valueOf(iconRes));
            applyBackgroundState();

            if (scaleType != null) {
                getImageView().setScaleType(scaleType);
            }

            if (FileTypeConfig.isImageType(typeName)) {
                updateFolderVisibility(true);
            }

            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // Tags the view with the loaded path. A later tag-checked load of the same path then
            // goes straight to Glide without posting.
            setViewTag(path);
            if (getPlayIconView() != null && FileTypeConfig.isVideoType(typeName)) {
                getPlayIconView().setVisibility(View.VISIBLE);
            }
            return false;
        }

        /**
         * Set if tag check needs to be skipped or not.
         *
         * @param skipTagCheck  true to skip the view tag check
         * @return          This instance
         */
        public DrawableThumbnailTarget setSkipTagCheck(boolean skipTagCheck) {
            this.skipTagCheck = skipTagCheck;
            return this;
        }

        /**
         * Set a specific scale type on the target image view.
         *
         * @param scaleType  The scale type to set
         * @return           The DrawableThumbnailTarget instance
         */
        public DrawableThumbnailTarget setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public DrawableThumbnailTarget setShareToken(String token) {
            this.shareToken = token;
            return this;
        }
    }
}
