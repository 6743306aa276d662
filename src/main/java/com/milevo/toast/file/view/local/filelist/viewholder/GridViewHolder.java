/*
 * Binds one file entry into a cell of a three-column RecyclerView grid and reports taps on it. The
 * constructor fills the view fields through ButterKnife and subscribes once to four click streams.
 * Each stream pushes a pair of click type and current adapter position into the shared
 * PublishSubject, so whoever owns that subject decides what a tap does. bindFileItem is the
 * per-bind entry point: it starts the thumbnail load, then sets the name, storage badge, buttons,
 * background, padding and playing mask for the given FileInfo.
 */
package com.milevo.toast.file.view.local.filelist.viewholder;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.IconFinder;
import com.milevo.toast.file.view.local.audioplayer.NowPlayingIconView;

import io.reactivex.subjects.PublishSubject;

public class GridViewHolder extends AppViewHolder {

    @BindView(R.id.grid_cell_layout)
    View gridCellLayout;

    @BindView(R.id.file_imageview)
    ImageView fileImageView;

    @BindView(R.id.image_shadow_cover_view)
    ImageView imageShadowCoverView;

    @BindView(R.id.video_cover_imageview)
    ImageView videoCoverImageView;

    @BindView(R.id.icon_view)
    ImageView iconView;

    @BindView(R.id.icon_layout)
    View iconLayout;

    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;

    @BindView(R.id.drive_icon_img)
    ImageView storageIconView;

    @BindView(R.id.select_button)
    View selectButton;

    @BindView(R.id.action_button)
    ImageView actionButton;

    @BindView(R.id.audio_playing_mask)
    NowPlayingIconView playingMaskView;

    public GridViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> publishSubject,
            ViewGroup recyclerViewRoot) {
        super(itemView);
        // Must run before any @BindView field is touched; every field is null until this call, so
        // the lines below depend on this order.
        ButterKnife.bind(this, itemView);
        iconLayout.setVisibility(View.VISIBLE);
        // Subscriptions are made once per holder, not on each bind; the position is read when the
        // tap happens, so a recycled holder reports the row it currently shows.
        bindClicks(publishSubject, recyclerViewRoot);
        TouchEffectUtils.applyPressEffect(actionButton);
    }

    /**
     * Resolves the file's local path through RemoteConfig and hands the image, video cover, name
     * text, shadow cover and action button to the thumbnail loader, flagging folders and using the
     * modified timestamp as the frame time.
     */
    private void loadThumbnail(FileInfo fileInfo) {
        String filePath = RemoteConfig.getLocalPath(fileInfo);

        ThumbnailConfig.createThumbnailFull(fileImageView, ViewType.GRID, filePath, null,
                videoCoverImageView, fileNameTextView, imageShadowCoverView, actionButton)
                .setFolder(fileInfo.isFolder())
                .setFrameTime(fileInfo.getModifiedTimestamp())
                .load();

        // icons
        boolean hasIcon = IconFinder.hasIcon(PathUtils.getExtension(filePath));
        // The overlay icon is set only for folders whose path extension has no icon in IconFinder;
        // in every other case it is set to null, so a recycled cell drops any earlier icon.
        iconView.setImageDrawable(fileInfo.isFolder() && !hasIcon ? IconFinder.getIcon(filePath) : null);
    }

    /**
     * The storage badge is only updated when deviceStorageOnly is true; otherwise it keeps
     * whatever state the view already had.
     */
    private void bindDetails(FileInfo fileInfo, boolean deviceStorageOnly, boolean showSelectButton,
            boolean notChecked) {
        applyGridPadding();

        fileNameTextView.setText(fileInfo.getObjectName());

        // Folder names are cut at the end, while file names are cut in the middle so the extension
        // stays visible.
        fileNameTextView.setEllipsize(fileInfo.isFolder() ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);

        if(deviceStorageOnly) {
            ExternalStorageType storageType = ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType());
            ExternalStorageTypeResource typeResource = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType);

            // The badge shows only for mounted storage types, but its icon resource is set either
            // way.
            ViewUtils.setVisible(storageIconView, storageType.isMountedStorage());
            storageIconView.setImageResource(typeResource.getTileViewIconRes());
        }

        // The action button hides when showSelectButton is true, while the select button's
        // visibility follows notChecked alone.
        ViewUtils.setVisible(actionButton, !showSelectButton);
        ViewUtils.setVisible(selectButton, notChecked);

        // New items get a solid list_new colour; the else branch restores the selector drawable,
        // replacing a colour left by an earlier bind.
        if(fileInfo.isNew()) {
            gridCellLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        } else {
            gridCellLayout.setBackgroundResource(R.drawable.default_grid_selector);
        }

        applyGridPadding();

        // The animation is only switched on here; when the item is not playing, the visibility
        // call below hides the mask instead.
        if (fileInfo.isPlaying()) {
            playingMaskView.setAnimation(true);
        }

        ViewUtils.setVisible(playingMaskView, fileInfo.isPlaying());
    }

    /**
     * If the holder is no longer bound, getAdapterPosition yields RecyclerView.NO_POSITION (-1),
     * and that value is passed on to subscribers unchanged.
     */
    private void emitItemClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, this.getAdapterPosition()));
    }

    private void emitItemLongClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, this.getAdapterPosition()));
    }

    private void emitActionClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, this.getAdapterPosition()));
    }

    /**
     * Name taps are sent with the same ACTION_CLICK type as the action button, so subscribers
     * cannot tell the two apart.
     */
    private void emitNameClick(PublishSubject publishSubject, View view) throws Exception {
        publishSubject.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, this.getAdapterPosition()));
    }

    /**
     * Every stream is scoped to recyclerViewRoot. Whole-cell taps use the fast-click stream, while
     * the action button and the name use plain clicks.
     */
    private void bindClicks(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> publishSubject,
            ViewGroup recyclerViewRoot) {
        RxViews.fastClicksInGroup(itemView, recyclerViewRoot).subscribe(view -> emitItemClick(publishSubject, view));

        RxViews.longClicksInGroup(itemView, recyclerViewRoot).subscribe(view -> emitItemLongClick(publishSubject, view));

        RxViews.clicksInGroup(actionButton, recyclerViewRoot).subscribe(view -> emitActionClick(publishSubject, view));

        RxViews.clicksInGroup(fileNameTextView, recyclerViewRoot)
                .subscribe(view -> emitNameClick(publishSubject, view));
    }

    // Splits the gaps of a three-column grid between the left and right padding of each cell
    private void applyGridPadding() {
        // Example: position 6 gives column 0, with 0 on the left and 2/3 dp on the right. Position
        // 7 gives 1/3 dp on each side, and position 8 gives 2/3 dp on the left. Every inner gap is
        // therefore 1 dp and every cell has 2/3 dp in total. A position of -1 gives -1 % 3 == -1,
        // which falls into the middle-column branch.
        int column = getAdapterPosition() % 3;
        int rightSpace;
        int leftSpace;
        if (column == 0) {
            rightSpace = MessageHelper.twoThirdsDpPx;
            leftSpace = 0;
        } else if (column == 2) {
            leftSpace = MessageHelper.twoThirdsDpPx;
            rightSpace = 0;
        } else {
            leftSpace = MessageHelper.oneThirdDpPx;
            rightSpace = leftSpace;
        }
        // The bottom padding is 1 dp, cast to int, which truncates any fractional pixels.
        itemView.setPadding(leftSpace, 0, rightSpace, (int) MessageHelper.oneDpPx);
    }

    /**
     * Called on each bind; the thumbnail load is started before the text and state views are
     * updated.
     */
    public void bindFileItem(FileInfo fileInfo, boolean deviceStorageOnly, boolean showSelectButton,
            boolean notChecked) {
        loadThumbnail(fileInfo);
        bindDetails(fileInfo, deviceStorageOnly, showSelectButton, notChecked);
    }

}
