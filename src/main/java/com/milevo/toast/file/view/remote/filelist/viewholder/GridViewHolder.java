/*
 * Fills one cell of a three-column remote file grid from a FileInfo and turns taps on the cell
 * into click events. The constructor binds the views through ButterKnife and subscribes to the
 * click streams once. Each later bindData call first starts the thumbnail load and then sets the
 * name, icons, buttons, padding and background. Every click handler pushes a pair of click type
 * and current adapter position into the shared PublishSubject, so whoever owns that subject
 * decides what the click does. Whether the action button shows depends on RemoteRequestManager
 * reporting an active session for the file's directory value.
 */
package com.milevo.toast.file.view.remote.filelist.viewholder;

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
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.recyclerview.AppViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.MessageHelper;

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
    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;
    @BindView(R.id.drive_icon_img)
    ImageView storageIconView;
    @BindView(R.id.select_button)
    View selectButton;
    @BindView(R.id.action_button)
    ImageView actionButton;

    /**
     * ButterKnife.bind must run first, because bindClickEvents and applyPressEffect use
     * actionButton and fileNameTextView, which stay null until binding fills them.
     */
    public GridViewHolder(View parent, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> viewEventPublisher, ViewGroup container) {
        super(parent);

        ButterKnife.bind(this, parent);
        bindClickEvents(viewEventPublisher, container);
        TouchEffectUtils.applyPressEffect(actionButton);
    }

    /**
     * The storage icon is touched only when showStorageIcon is true, so otherwise it keeps
     * whatever state this recycled view already had.
     */
    private void bindItem(FileInfo fileInfo, boolean showChild, boolean showStorageIcon, boolean isSelectionMode, boolean isItemSelect) {
        String deviceId = fileInfo.getDirectory();
        String objectName = fileInfo.getObjectName();
        boolean isFolder = fileInfo.isFolder();

        applyPadding();

        // With showChild the storage name replaces the object name, but a null storage name falls
        // back to the object name.
        String fileName = objectName;
        if (showChild) {
            String storageName = fileInfo.getStorageName();
            if (storageName != null) {
                fileName = storageName;
            }
        }
        fileNameTextView.setText(fileName);
        // Folders are cut at the end, while files are cut in the middle so the end of the file
        // name stays visible.
        fileNameTextView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);

        if (showStorageIcon) {
            ExternalStorageType externalStorageType = ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType());
            ExternalStorageTypeResource exResource = ExternalStorageTypeResource.findExternalStorageTypeResource(externalStorageType);

            // The icon is shown only for storage types whose isMountedStorage is true, but the
            // image resource is set either way.
            storageIconView.setVisibility(externalStorageType.isMountedStorage() ? View.VISIBLE : View.GONE);
            storageIconView.setImageResource(exResource.getTileViewIconRes());
        }

        // Child rows never get the action button; otherwise it needs an active session for the
        // value from getDirectory, which is used here as a device id.
        boolean showActionButton = !showChild && RemoteRequestManager.getInstance().isSessionActive(deviceId);

        ViewUtils.setVisible(actionButton, !isSelectionMode && showActionButton);

        // In selection mode folders are disabled so only files can be picked; outside selection
        // mode every cell is enabled.
        itemView.setEnabled(!isSelectionMode || !isFolder);
        // The select mark follows isItemSelect alone, whatever the mode.
        ViewUtils.setVisible(selectButton, isItemSelect);

        // New items get a flat colour, which replaces the selector drawable and its pressed states
        // until the holder is rebound to an item that is not new.
        if (fileInfo.isNew()) {
            gridCellLayout.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        } else {
            gridCellLayout.setBackgroundResource(R.drawable.default_grid_selector);
        }
    }

    /**
     * viewerId is the deviceId argument that bindData passes in.
     */
    private void bindThumbnail(FileInfo fileInfo, String viewerId) {
        String objectName = fileInfo.getObjectName();
        String thumbnailPath = fileInfo.getThumbnailUrl();
        String fileType = fileInfo.getIconType();


        //  media files sometimes have no thumbnail path, so request a thumbnail.
        if (!fileInfo.isFolder() && thumbnailPath == null && MediaUtil.isMediaFile(objectName)) {
            // A thumbnail is requested only for non-folder media files that have no thumbnail URL;
            // the load below still runs with the null path.
            String deviceId = fileInfo.getDirectory();
            RemoteRequestManager.getInstance().sendThumbnailResponse(viewerId, deviceId, objectName);
        }
        ThumbnailConfig.createDrawableThumbnailFull(fileImageView, ViewType.GRID, thumbnailPath, fileType, videoCoverImageView, fileNameTextView, imageShadowCoverView, actionButton).load();
    }

    /**
     * The position is read at click time, not bind time, so it follows moves made after binding.
     */
    private void onItemClick(PublishSubject viewEventPublisher, View view) throws Exception {
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject viewEventPublisher, View view) throws Exception {
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
    }

    private void onActionClick(PublishSubject viewEventPublisher, View view) throws Exception {
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
    }

    /**
     * A tap on the name emits ACTION_CLICK, the same type as the action button, so the receiver
     * sees both taps as the same event.
     */
    private void onNameClick(PublishSubject viewEventPublisher, View view) throws Exception {
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
    }

    private void bindClickEvents(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> viewEventPublisher, ViewGroup container) {

        // Cell taps use fastClicksInGroup and the action and name taps use clicksInGroup. All four
        // subscriptions are made once per holder, in the constructor.
        RxViews.fastClicksInGroup(itemView, container).subscribe(view -> {
            onItemClick(viewEventPublisher, view);
        });
        RxViews.longClicksInGroup(itemView, container).subscribe(view -> {
            onItemLongClick(viewEventPublisher, view);
        });

        RxViews.clicksInGroup(actionButton, container).subscribe(view -> {
            onActionClick(viewEventPublisher, view);
        });

        RxViews.clicksInGroup(fileNameTextView, container).subscribe(view -> {
            onNameClick(viewEventPublisher, view);
        });

    }

    // spreads the gaps between the three grid columns over the cells
    private void applyPadding() {
        // Every cell ends up with the same total side padding. For position 3, 3 % 3 is 0, a left
        // column with two thirds on the right. Position 4 gives 1, a middle column with one third
        // on each side. Position 5 gives 2, a right column with two thirds on the left. If the
        // position is -1, then -1 % 3 is -1 in Java, which takes the middle branch.
        int gridPosition = getAdapterPosition() % 3;
        int leftPadding;
        int rightPadding;
        if (gridPosition == 0) {
            rightPadding = MessageHelper.twoThirdsDpPx;
            leftPadding = 0;
        } else if (gridPosition == 2) {
            leftPadding = MessageHelper.twoThirdsDpPx;
            rightPadding = 0;
        } else {
            leftPadding = MessageHelper.oneThirdDpPx;
            rightPadding = MessageHelper.oneThirdDpPx;
        }
        // Only the bottom gets a one-dp gap, which separates the rows.
        itemView.setPadding(leftPadding, 0, rightPadding, (int) MessageHelper.oneDpPx);
    }

    /**
     * deviceId is forwarded as the viewer id for thumbnail requests. The thumbnail load is started
     * before the text and buttons are bound.
     */
    public void bindData(FileInfo fileInfo, String deviceId, boolean showChild, boolean showStorageIcon, boolean isSelectionMode, boolean isItemSelect) {
        bindThumbnail(fileInfo, deviceId);
        bindItem(fileInfo, showChild, showStorageIcon, isSelectionMode, isItemSelect);
    }
}
