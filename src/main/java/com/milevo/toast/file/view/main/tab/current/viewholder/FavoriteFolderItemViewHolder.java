/*
 * Binds one favourite-folder item. The folder path becomes the item's tag, and
 * FavoriteFolderManager supplies a category icon. A thumbnail path is looked up off the main
 * thread and then loaded by Glide into the folder image. Each bind drops any thumbnail lookup
 * still running for an earlier folder. Clicks are pushed into the shared subject as the
 * FAVORITE_FOLDER ordinal and the path tag. Horizontal padding depends on the item's place in the
 * list.
 */
package com.milevo.toast.file.view.main.tab.current.viewholder;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.image.transform.RoundedBitmapTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.main.tab.current.ITEM_TYPE;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;

public class FavoriteFolderItemViewHolder extends AppViewHolder implements RequestListener<Bitmap> {

    @BindView(R.id.folder_image_view)
    ImageView folderImageView;

    @BindView(R.id.icon_image_view)
    ImageView iconImageView;

    /**
     * Pending thumbnail lookup for the current bind; it is replaced each time loadFolderImage
     * runs.
     */
    private Disposable thumbnailDisposable;

    public FavoriteFolderItemViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> subject, @Nullable ViewGroup excludeRootGroup) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        setupClick(subject, excludeRootGroup);
    }

    private void loadFolderImage(File folder) {
        // A recycled holder would otherwise get an older folder's thumbnail path delivered after
        // the new bind.
        if (thumbnailDisposable != null) {
            thumbnailDisposable.dispose();
        }
        // The path lookup runs on the io scheduler and Glide is started on the main thread. A
        // failed lookup shows the fallback drawable directly.
        thumbnailDisposable = Single.fromCallable(() -> getThumbnailPath(folder))
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribeWith(new DisposableSingleObserver<String>() {
             @Override
             public void onSuccess(String thumbnailPath) {
                 // Applies a centre crop and then rounded corners sized from 40 dp in pixels. The
                 // same drawable serves as both placeholder and error image.
                 RequestBuilder<Bitmap> builder = Glide.with(appContext)
                                                              .asBitmap()
                                                              .load(thumbnailPath)
                                                              .transform(new CenterCrop(), new RoundedBitmapTransformation(ViewUtils.dpToPx(40)))
                                                              .placeholder(2131231741)
                                                              .error(2131231741);
                 builder.listener(FavoriteFolderItemViewHolder.this)
                        .into(folderImageView);
             }

             @Override
             public void onError(Throwable e) {
                 folderImageView.setImageResource(2131231741);
             }
         });
    }

    // This method should be called in worker thread.
    private String getThumbnailPath(File file) throws Exception {
        return MediaUtil.getFolderThumbnailPath(appContext, file.getAbsolutePath());
    }

    private void setupClick(PublishSubject<Pair<Integer, Object>> subject, ViewGroup excludeRootGroup) {
        RxViews.fastClicksInGroup(itemView, excludeRootGroup)
               .subscribe(v -> subject.onNext(new Pair<>(ITEM_TYPE.FAVORITE_FOLDER.ordinal(), v.getTag())));
    }

    /**
     * Must run on every bind, because the tag set here is the click payload and the folder
     * background is reset before the thumbnail arrives.
     */
    public void bind(final int position, final int itemCount, String path) {
        applyPadding(position, itemCount);

        itemView.setTag(path);
        File file = new File(path);
        int iconResId = FavoriteFolderManager.getInstance().getCategoryIconRes(path);
        iconImageView.setImageResource(iconResId);
        folderImageView.setBackgroundResource(R.drawable.current_tab_favorite_item_item_bg);
        loadFolderImage(file);
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Switches to centre-crop scaling only once a bitmap is ready. Returning false still lets
        // Glide set the resource on the view.
        folderImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false leaves Glide to show the error drawable.
        return false;
    }

    /**
     * The first item gets the edge margin on the left. The last item gets the edge margin on the
     * right, and every other item gets the item margin. With itemCount 1, position 0 gets edge
     * margins on both sides.
     */
    public void applyPadding(int position, int itemCount) {
        int left = position == 0 ? (int) appContext.getResources().getDimension(R.dimen.main_current_favorite_item_edge_margin) : 0;
        int right = (position != itemCount - 1)
                ? (int) appContext.getResources().getDimension(R.dimen.main_current_favorite_item_margin)
                : (int) appContext.getResources().getDimension(R.dimen.main_current_favorite_item_edge_margin)
        ;
        itemView.setPadding(left, 0, right, 0);
    }
}
