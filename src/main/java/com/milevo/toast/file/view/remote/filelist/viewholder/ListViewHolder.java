/*
 * Fills one row of a remote file list from a FileInfo and turns taps on the row into click events.
 * The constructor binds the views, stores the thumbnail border on the image view's tag, and
 * subscribes to the click streams once. bindData starts the thumbnail load and then sets the name,
 * a date and size line, the buttons, the storage icon group and the background. Click handlers
 * push a pair of click type and current adapter position into the shared PublishSubject. Unlike
 * the grid cell, a row has no column padding and no click handler on the name.
 */
package com.milevo.toast.file.view.remote.filelist.viewholder;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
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
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.MessageHelper;

import io.reactivex.subjects.PublishSubject;

public class ListViewHolder extends AppViewHolder {

    @BindView(R.id.file_imageview)
    ImageView fileImageView;
    @BindView(R.id.video_cover_imageview)
    ImageView videoCoverImageView;
    @BindView(R.id.file_name_textview)
    TextView fileNameTextView;
    @BindView(R.id.drive_icon_img)
    ImageView storageIconView;
    @BindView(R.id.file_info_textview)
    TextView fileInfoTextView;
    @BindView(R.id.select_button)
    Button selectButton;
    @BindView(R.id.action_button)
    Button actionButton;
    @BindView(R.id.drive_icon_group)
    Group storageIconGroup;


    public ListViewHolder(View parent, PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> viewEventPublisher, ViewGroup container) {
        super(parent);

        ButterKnife.bind(this, parent);
        // The border view is found in the row and stored under the thumbnail_border tag key on the
        // image view.
        fileImageView.setTag(R.id.thumbnail_border, parent.findViewById(R.id.thumbnail_border));
        bindClickEvents(viewEventPublisher, container);
        TouchEffectUtils.applyPressEffect(actionButton);
    }

    private void bindItem(FileInfo fileInfo, boolean showChild, boolean showStorageIcon, boolean isSelectionMode, boolean isItemSelect) {
        String deviceId = fileInfo.getDirectory();
        String objectName = fileInfo.getObjectName();
        boolean isFolder = fileInfo.isFolder();

        // With showChild the storage name replaces the object name, unless the storage name is
        // null.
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

        if (!showChild) {
            // The info text is built only for non-child rows; child rows hide the field below, so
            // their old text is never shown.
            Spannable spannable = MessageHelper.colorizeRomanNumerals(formatInfo(fileInfo, isFolder));

            fileInfoTextView.setText(spannable);
        }
        fileInfoTextView.setVisibility(showChild ? View.GONE : View.VISIBLE);

        itemView.setEnabled(!isSelectionMode || !isFolder);

        // The action button needs all three: not in selection mode, not a child row, and an active
        // session for the value from getDirectory.
        boolean showActionButton = !isSelectionMode && !showChild && RemoteRequestManager.getInstance().isSessionActive(deviceId);

        actionButton.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
        // Outside selection mode the select button is GONE. In selection mode a folder gets
        // INVISIBLE, which keeps its space so the rows stay aligned, and a file gets VISIBLE.
        selectButton.setVisibility(!isSelectionMode ? View.GONE : isFolder ? View.INVISIBLE : View.VISIBLE);

        if (showStorageIcon) {
            ExternalStorageType externalStorageType = ExternalStorageType.getStorageTypeByRemoteType(fileInfo.getStorageType());
            ExternalStorageTypeResource exResource = ExternalStorageTypeResource.findExternalStorageTypeResource(externalStorageType);

            // Visibility is set on the group, not on the icon, so every view in the group is shown
            // or hidden together; the list-size icon resource is set either way.
            storageIconGroup.setVisibility(externalStorageType.isMountedStorage() ? View.VISIBLE : View.GONE);
            storageIconView.setImageResource(exResource.getListViewIconRes());
        }

        // The selected state is set on both the row and its button, so their selector drawables
        // can reflect it.
        itemView.setSelected(isItemSelect);
        selectButton.setSelected(isItemSelect);

        // A flat colour for new items replaces the list selector and its states until the row is
        // rebound to an item that is not new.
        if (fileInfo.isNew()) {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.list_new));
        } else {
            itemView.setBackgroundResource(R.drawable.default_list_selector);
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
        ThumbnailConfig.createDrawableThumbnailWithBorder(fileImageView, ViewType.LIST, thumbnailPath, fileType, videoCoverImageView).load();
    }

    /**
     * A timestamp of -1 means the date is unknown and drops it. A folder with a date gets just the
     * formatted date, and a folder with -1 gets "". A file with -1 gets only the size. A file with
     * a date gets date, the separator and the size, joined with two spaces on each side of the
     * separator.
     */
    private String formatInfo(FileInfo fileInfo, boolean isFolder) {
        long modifiedTimestamp = fileInfo.getModifiedTimestamp();
        String fileModifiedDate = modifiedTimestamp == -1 ? "" : DateTimeFormats.formatTimeOrDate(modifiedTimestamp);
        long objectSize = fileInfo.getObjectSize();
        String sizeColumn = isFolder ? "" : modifiedTimestamp == -1 ? StringUtils.formatFileSize(objectSize) :
                StringUtils.concat(fileModifiedDate, "  \u2160  ", StringUtils.formatFileSize(objectSize));

        return isFolder ? fileModifiedDate : sizeColumn;
    }

    private void onItemClick(PublishSubject viewEventPublisher, View view) throws Exception {
        // The position is read at click time, not bind time, so it follows moves made after
        // binding.
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
    }

    private void onItemLongClick(PublishSubject viewEventPublisher, View view) throws Exception {
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
    }

    private void onActionClick(PublishSubject viewEventPublisher, View view) throws Exception {
        viewEventPublisher.onNext(new Pair<>(RxRecyclerViewListAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
    }

    private void bindClickEvents(PublishSubject<Pair<RxRecyclerViewListAdapter.CLICK_TYPE, Integer>> viewEventPublisher, ViewGroup container) {
        // Row taps use fastClicksInGroup and the action button uses clicksInGroup. Each
        // subscription is made once per holder, in the constructor.
        RxViews.fastClicksInGroup(itemView, container).subscribe(view -> {
            onItemClick(viewEventPublisher, view);
        });
        RxViews.longClicksInGroup(itemView, container).subscribe(view -> {
            onItemLongClick(viewEventPublisher, view);
        });

        RxViews.clicksInGroup(actionButton, container).subscribe(view -> {
            onActionClick(viewEventPublisher, view);
        });
    }

    public void bindData(FileInfo fileInfo, String deviceId, boolean showChild, boolean showStorageIcon, boolean isSelectionMode, boolean isItemSelect) {
        bindThumbnail(fileInfo, deviceId);
        bindItem(fileInfo, showChild, showStorageIcon, isSelectionMode, isItemSelect);
    }
}
