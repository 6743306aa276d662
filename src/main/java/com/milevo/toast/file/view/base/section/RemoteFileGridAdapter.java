/*
 * Binds remote FileInfo items into three-column grid cells, layered on the selection, section and
 * now-playing state of BaseFileSectionAdapter. Each bind picks a thumbnail source (a local path
 * when listLayout is set, otherwise the item's thumbnail URL or extension, first asking
 * RemoteRequestManager for a missing media thumbnail), then sets the storage icon, name, selection
 * widgets and playing mark. Item clicks, long clicks, action-button clicks and name clicks are
 * pushed into clickSubject as typed pairs with the adapter position.
 */
package com.milevo.toast.file.view.base.section;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.audioplayer.NowPlayingIconView;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class RemoteFileGridAdapter extends BaseFileSectionAdapter<FileInfo> {

    /**
     * Passed to the drawable thumbnail loader in the non-listLayout path; the local-path path does
     * not read it.
     */
    private boolean thumbnailsEnabled;

    public RemoteFileGridAdapter(List<FileInfo> items, boolean isListLayout, String groupKey, boolean enableThumbnail) {
        super(items, isListLayout, groupKey);
        this.thumbnailsEnabled = enableThumbnail;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer or stale positions past the data are logged and left unbound instead of throwing
        // on items.get.
        if (position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
            return;
        }

        GridItemViewHolder viewHolder = (GridItemViewHolder) holder;

        // Column padding is keyed on the adapter position, which counts header rows, while the
        // item itself is read by data position.
        int columnIndex = getColumnIndex(viewHolder.getAdapterPosition());
        viewHolder.applyPadding(columnIndex);

        FileInfo item = items.get(position);
        String name = item.getObjectName();
        String thumbnail = item.getThumbnailUrl();
        String fileExt = item.getIconType();

        if (listLayout) {
            // Thumbnails come from the file's local copy, drawn in GRID style, keyed by modified
            // timestamp as frame time and loaded with caching off.
            String localPath = RemoteConfig.getLocalPath(item);
            ThumbnailConfig.createThumbnailFull(viewHolder.fileImage, ViewType.GRID, localPath, null, viewHolder.videoCover, viewHolder.nameText,
                            viewHolder.shadowCover, viewHolder.actionButton)
                    .setFrameTime(item.getModifiedTimestamp())
                    .setUseCache(false)
                    .load();
        } else {
            // A thumbnail is requested only for non-folder media files that have no thumbnail URL
            // yet; the drawable below then loads from whatever URL or extension the item holds
            // now.
            if (item.isFolder() || thumbnail != null || !MediaUtil.isMediaFile(name)) {
                // do nothing
            } else {
                RemoteRequestManager.getInstance().sendThumbnailResponse(groupKey, item.getDirectory(), name);
            }

            ThumbnailConfig.createDrawableThumbnailFlagged(viewHolder.fileImage, ViewType.GRID,
                            thumbnail, fileExt, viewHolder.videoCover, viewHolder.nameText,
                            viewHolder.shadowCover, viewHolder.actionButton, thumbnailsEnabled)
                    .load();
        }

        // The storage icon resource is always set, but the icon only shows for mounted storage
        // types.
        ExternalStorageType storageType = ExternalStorageType.getStorageTypeByRemoteType(item.getStorageType());
        ExternalStorageTypeResource storageResource = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType);
        viewHolder.driveIcon.setVisibility(storageType.isMountedStorage() ? View.VISIBLE : View.GONE);
        viewHolder.driveIcon.setImageResource(storageResource.getTileViewIconRes());
        viewHolder.nameText.setText(name);
        viewHolder.nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // The action button hides in selection mode, and the check mark shows only for selected
        // rows while in selection mode.
        ViewUtils.setVisible(viewHolder.actionButton, !selectionMode);
        ViewUtils.setVisible(viewHolder.selectCheckbox, selectionMode && isPositionSelected(position));

        // The row whose key equals the now-playing id records nowPlayingPosition, which
        // setNowPlayingId and setPlaying later redraw. Its icon animates only while playing.
        boolean isHighlighted = ObjectsCompat.equals(nowPlayingId, item.getKey());
        if (isHighlighted) {
            nowPlayingPosition = position;
            viewHolder.playingIcon.setAnimation(playing);
        }
        viewHolder.playingIcon.setVisibility(isHighlighted ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        // Holders report clicks through clickSubject from the base adapter, so every cell of this
        // adapter feeds the same stream.
        return new GridItemViewHolder(inflatedView, clickSubject, parent);
    }

    private static class GridItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView fileImage;
        final ImageView driveIcon;
        final View selectCheckbox;
        final ImageView videoCover;
        final TextView nameText;
        final ImageView actionButton;
        private final ImageView shadowCover;
        final NowPlayingIconView playingIcon;

        public GridItemViewHolder(View inflatedView, PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            super(inflatedView);

            fileImage = inflatedView.findViewById(R.id.file_imageview);
            driveIcon = inflatedView.findViewById(R.id.drive_icon_img);
            selectCheckbox = inflatedView.findViewById(R.id.select_button);
            videoCover = inflatedView.findViewById(R.id.video_cover_imageview);
            nameText = inflatedView.findViewById(R.id.file_name_textview);
            actionButton = inflatedView.findViewById(R.id.action_button);
            shadowCover = inflatedView.findViewById(R.id.image_shadow_cover_view);
            playingIcon = inflatedView.findViewById(R.id.audio_playing_mask);

            // Keeps the border view as a tag on fileImage under R.id.thumbnail_border, so code
            // handed only fileImage can reach it.
            fileImage.setTag(R.id.thumbnail_border, inflatedView.findViewById(R.id.thumbnail_border));

            bindClicks(clickSubject, parent);
        }

        private void onItemClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        /**
         * Name taps send ACTION_CLICK, the same type as the action button, so listeners cannot
         * tell the two apart.
         */
        private void onNameClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            // Four separate streams are subscribed once per holder: item tap, long press, action
            // button and file name.
            RxViews.fastClicksInGroup(itemView, parent).subscribe(v -> GridItemViewHolder.this.onItemClick(clickSubject, v));
            RxViews.longClicksInGroup(itemView, parent).subscribe(v -> GridItemViewHolder.this.onItemLongClick(clickSubject, v));
            RxViews.clicksInGroup(actionButton, parent).subscribe(v -> GridItemViewHolder.this.onActionClick(clickSubject, v));
            RxViews.clicksInGroup(nameText, parent).subscribe(v -> GridItemViewHolder.this.onNameClick(clickSubject, v));
        }

        public void applyPadding(int index) {
            int leftPadding, rightPadding;

            // Cells in columns 0 and 2 put twoThirdsDpPx on their inner side and column 1 puts
            // oneThirdDpPx on both sides, so each gap between neighbours is oneThirdDpPx plus
            // twoThirdsDpPx; for example index 4 falls in column 1 and gets oneThirdDpPx on both
            // sides.
            switch (index % 3) {
                case 0:
                    leftPadding = 0;
                    rightPadding = MessageHelper.twoThirdsDpPx;
                    break;
                case 2:
                    leftPadding = MessageHelper.twoThirdsDpPx;
                    rightPadding = 0;
                    break;
                default:
                    leftPadding = MessageHelper.oneThirdDpPx;
                    rightPadding = leftPadding;
                    break;
            }

            // Every cell also gets oneDpPx at the bottom as row spacing, truncated to whole
            // pixels.
            itemView.setPadding(leftPadding, 0, rightPadding, (int) MessageHelper.oneDpPx);
        }
    }
}
