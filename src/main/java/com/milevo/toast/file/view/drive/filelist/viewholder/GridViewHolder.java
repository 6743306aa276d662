/*
 * Shows one MetaObject as a cell in a three-column grid. The constructor binds the views and
 * subscribes the cell, its action button and its name to RxViews click streams. Each stream pushes
 * a click type plus the current adapter position into the shared clickSubject, which the adapter
 * reads. bind fills the name, icon, selection mark, bookmark and background from the object, loads
 * the thumbnail, and then sets the padding by column.
 */
package com.milevo.toast.file.view.drive.filelist.viewholder;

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
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;

import io.reactivex.subjects.PublishSubject;

public class GridViewHolder extends AppViewHolder
{
    /**
     * One dp in pixels, computed once for every cell; all padding values in applyCellPadding
     * derive from it.
     */
    private static final float oneDp = ViewUtils.dpToPxFloat(1.0F);

    @BindView(R.id.grid_cell_layout) View rootView;
    @BindView(R.id.file_imageview) ImageView fileImageView;
    @BindView(R.id.video_cover_imageview) ImageView videoCoverImageView;
    @BindView(R.id.image_shadow_cover_view) ImageView imageShadowCoverView;
    @BindView(R.id.bookmark_icon_img) ImageView bookmarkIconView;
    @BindView(R.id.file_name_textview) TextView fileNameTextView;
    @BindView(R.id.select_button) View selectButton;
    @BindView(R.id.action_button) ImageView actionButton;

    public GridViewHolder(View itemView, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup recyclerView)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);
        bindClickEvents(clickSubject, recyclerView);
    }

    /**
     * The position is read at click time rather than at bind time, so it follows the holder's
     * current adapter position.
     */
    private void onItemClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK,
                getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK,
                getAdapterPosition()));
    }

    private void onActionClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK,
                getAdapterPosition()));
    }

    /**
     * Name taps are reported as ACTION_CLICK, the same type as the action button, so the adapter
     * handles both alike. bind makes the name clickable only when the action button is visible.
     */
    private void onNameClick(PublishSubject subject, View v) throws Exception
    {
        subject.onNext(
            new Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK,
                getAdapterPosition()));
    }

    private void bindClickEvents(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup recyclerView)
    {
        RxViews.fastClicksInGroup(itemView, recyclerView).subscribe(down -> onItemClick(clickSubject, down));
        RxViews.longClicksInGroup(itemView, recyclerView).subscribe(down -> onItemLongClick(clickSubject, down));
        RxViews.clicksInGroup(actionButton, recyclerView).subscribe(down -> onActionClick(clickSubject, down));
        RxViews.clicksInGroup(fileNameTextView, recyclerView).subscribe(down -> onNameClick(clickSubject, down));
    }

    /**
     * Splits horizontal spacing by column so the gaps between neighbouring cells add up to about
     * one dp. Example with oneDp = 3 px: edgeSpace is 2 and gutterSpace is 1. Column 0 gets an end
     * padding of 2, column 1 gets 1 on each side, and column 2 gets a start padding of 2, so each
     * gap totals 3 px. The int casts truncate: with oneDp = 2, gutterSpace is 0 and edgeSpace is
     * 1.
     */
    private void applyCellPadding()
    {
        int startWidth = 0;
        int topWidth = 0;
        int endWidth = 0;
        int bottomWidth = (int) (oneDp);
        int gutterSpace = (int) (oneDp / 3.0f);
        int edgeSpace = (int) (oneDp * 0.6666667f);

        // 3열 그리드에서 열 위치에 따라 좌우 여백 분배
        switch (getAdapterPosition() % 3)
        {
            case 0:
                endWidth = edgeSpace;
                break;
            case 2:
                startWidth = edgeSpace;
                break;

            default:
                startWidth = gutterSpace;
                endWidth = gutterSpace;
                break;
        }

        itemView.setPadding(startWidth, topWidth, endWidth, bottomWidth);
    }

    /**
     * When autoUploadOnly is set and a folder's name equals the auto-upload folder string, the
     * icon type becomes AUTO_UPLOAD_FOLDER; otherwise the object's own icon type is used. Folder
     * names are cut at the end and file names in the middle, so the end of a file name stays
     * visible.
     */
    public void bind(MetaObject object, boolean selectMode, boolean selected, boolean showAction, boolean autoUploadOnly,
        String thumbnailKey, boolean showBookmark)
    {
        String objectName = object.getObjectName();
        boolean isFolder = object.isFolder();
        String iconName = autoUploadOnly && isFolder && StringUtils.equalsNonNull(objectName, appContext.getString(R.string.auto_upload_folder_name)) ?
            FileTypeConfig.Type.AUTO_UPLOAD_FOLDER.name() : object.getIconType();
        boolean actionVisible = !selectMode && showAction;

        fileNameTextView.setText(objectName);
        fileNameTextView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        fileNameTextView.setClickable(actionVisible);
        ViewUtils.setVisible(actionButton, actionVisible);
        // Unlike the list row, the select mark appears only on selected cells in select mode.
        ViewUtils.setVisible(selectButton, selectMode && selected);

        // New items get a flat colour instead of the selector drawable.
        if (object.isNew())
        {
            rootView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        }
        else
        {
            rootView.setBackgroundResource(R.drawable.default_grid_selector);
        }

        boolean bookmarkVisible = showBookmark && object.isBookmarked();
        ViewUtils.setVisible(bookmarkIconView, bookmarkVisible);

        // The overlay views are handed to the thumbnail loader with the image, and thumbnailKey is
        // passed as the share token.
        ThumbnailConfig.createDrawableThumbnailFull(fileImageView, ViewType.GRID, object.getThumbnailInfo().getThumb(), iconName, videoCoverImageView, fileNameTextView, imageShadowCoverView, actionButton).setShareToken(thumbnailKey).load();

        // Runs on every bind because a reused holder can land in a different column.
        applyCellPadding();
    }
}
