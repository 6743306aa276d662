/*
 * Grid cell for one search result. The constructor binds the views through ButterKnife before
 * wiring the click streams, because the action-button stream needs actionButton to be bound
 * already. Item clicks, long clicks and action-button clicks are forwarded into the shared
 * PublishSubject as pairs of click type and adapter position. bind sets the padding for a
 * three-column layout, then fills in the name, mode-dependent buttons, bookmark badge, thumbnail
 * and drive badge from a MetaObject.
 */
package com.milevo.toast.file.view.drive.search.result.viewholder;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.gather.DriveIcon;

import io.reactivex.subjects.PublishSubject;

public class GridViewHolder extends AppViewHolder {

    /**
     * One dp in pixels, computed once when the class loads; it is both the gap below each cell and
     * the total gap between neighbouring columns.
     */
    private static final float gridGap = ViewUtils.dpToPxFloat(1);

    @BindView(R.id.file_imageview)
    ImageView fileImageView;

    @BindView(R.id.video_cover_imageview)
    ImageView videoCoverImageView;

    @BindView(R.id.image_shadow_cover_view)
    ImageView imageShadowCoverView;

    @BindView(R.id.bookmark_icon_img)
    ImageView bookmarkIconView;

    @BindView(R.id.drive_icon_img)
    ImageView driveIconView;

    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;

    @BindView(R.id.select_button)
    View selectButton;

    @BindView(R.id.action_button)
    ImageView actionButton;

    public GridViewHolder(
            @NonNull View itemView,
            final PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> subject,
            ViewGroup groupView) {
        super(itemView);

        ButterKnife.bind(this, itemView);

        bindClickListeners(subject, groupView);
    }

    /**
     * Each handler ignores the view and emits the click type with getAdapterPosition() read at
     * click time, so the receiver gets the cell's current position rather than the one it had when
     * bound.
     */
    private void onItemClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
    }

    private void onActionClick(PublishSubject subject, View view) throws Exception {
        subject.onNext(new Pair(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
    }

    private void bindClickListeners(
            PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE,
                    Integer>> clickSubject,
            ViewGroup groupView) {
        // All three streams are scoped to groupView through RxViews; item clicks use the
        // fast-click stream, while the action button uses the plain click stream.
        RxViews.fastClicksInGroup(itemView, groupView).subscribe(view -> onItemClick(clickSubject, view));
        RxViews.longClicksInGroup(itemView, groupView).subscribe(view -> onItemLongClick(clickSubject, view));
        RxViews.clicksInGroup(actionButton, groupView).subscribe(view -> onActionClick(clickSubject, view));
    }

    /**
     * Splits the gap across three columns so each column gives up 2/3 of gridGap and each seam
     * between columns adds up to one gridGap. With gridGap = 3 px, column 0 gets right 2, column 1
     * gets left 1 and right 1, and column 2 gets left 2. That leaves 2+1 and 1+2 = 3 px between
     * cells, plus 3 px below each row.
     */
    private void updatePadding() {
        // NO_POSITION (-1) gives -1 here because Java's % keeps the sign, so it falls into the
        // middle-column branch.
        int col = getAdapterPosition() % 3;
        int paddingLeft = 0;
        int paddingRight = 0;
        if (col == 0) {
            paddingRight = (int) (gridGap * (2f / 3f));
        } else if (col == 2) {
            paddingLeft = (int) (gridGap * (2f / 3f));
        } else {
            paddingLeft = (int) (gridGap / 3f);
            paddingRight = (int) (gridGap / 3f);
        }

        itemView.setPadding(paddingLeft, 0, paddingRight, (int) gridGap);
    }

    public void bind(MetaObject object, boolean editMode, boolean selected) {
        updatePadding();

        boolean isFolder = object.isFolder();
        boolean isBookmarked = object.isBookmarked();

        // File name setting
        fileNameTextView.setText(object.getObjectName());
        // Folders are cut at the end and files in the middle, so a long file name keeps its ending
        // and extension visible.
        fileNameTextView.setEllipsize(isFolder
                ? TextUtils.TruncateAt.END
                : TextUtils.TruncateAt.MIDDLE);

        // Show action button in normal-mode only
        ViewUtils.setVisible(actionButton, !editMode);

        // Show check selector when edit mode & selected
        ViewUtils.setVisible(selectButton, editMode && selected);

        // Set bookmark icon visibility
        ViewUtils.setVisible(bookmarkIconView, isBookmarked);

        // Set thumbnail
        ThumbnailConfig.createDrawableThumbnailFull(
                fileImageView,
                ViewType.GRID,
                object.getThumbnailInfo().getThumb(),
                object.getIconType(),
                videoCoverImageView,
                fileNameTextView,
                imageShadowCoverView,
                actionButton).load();

        // Set Drive Icon
        DriveIcon driveIcon = DriveIcon.getDriveTypeFromProvider(object.getMetaDriveType());
        driveIconView.setImageResource(driveIcon.getMenuTileIconRes());
        // The icon resource is set for every item but hidden for DriveIcon.TOAST, so only items
        // from other providers show a drive badge.
        ViewUtils.setVisible(driveIconView, driveIcon != DriveIcon.TOAST);
    }
}
