/*
 * Renders each MetaObject of the base adapter's items list as a single-column row and reports taps
 * as events. onCreateItemViewHolder inflates a row and builds a ListViewHolder. The holder
 * subscribes to its click streams once and pushes pairs of CLICK_TYPE and adapter position into
 * the shared clickSubject. onBindItemViewHolder then calls bind with the item, the adapter's
 * selectionMode and the selection state of that position. Every bind sets or resets each view,
 * because holders are recycled between items.
 */
package com.milevo.toast.file.view.drive.gather.section.plain;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.section.DriveGatherSectionAdapter;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.gather.DriveIcon;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Single-column list of drive-gather items. Each row shows the date, the size for files, and
 * drive, bookmark and tag markers.
 */
public class PlainListAdapter extends DriveGatherSectionAdapter {
    /**
     * Both arguments are passed unchanged to DriveGatherSectionAdapter; the items list this class
     * reads is that base class's field.
     */
    public PlainListAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE drivegatherType) {
        super(items, drivegatherType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position outside items is logged and skipped, so the recycled holder keeps its
        // previous content.
        if (position < 0 || position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
            return;
        }
        // The cast holds because onCreateItemViewHolder here only ever returns a ListViewHolder.
        ListViewHolder viewHolder = (ListViewHolder) holder;
        MetaObject file = items.get(position);
        // A null entry is skipped in the same way as an out-of-range position, so the recycled
        // holder keeps whatever it showed last.
        if (file != null) {
            viewHolder.bind(file, selectionMode, isPositionSelected(position));

        }
    }

    @Override
    public ListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the root's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_gather_list_item, parent, false);
        return new ListViewHolder(view, clickSubject, parent);
    }

    /**
     * Looks up every row view once, when the holder is created, and keeps them in final fields, so
     * bind only has to set values.
     */
    private static class ListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView videoCover;
        private final ImageView driveIcon;
        private final TextView fileName;
        private final TextView fileInfo;
        private final Button selectButton;
        private final Button actionButton;

        private final Group driveIconGroup;
        private final Group bookmarkGroup;
        private final Group tagGroup;

        public ListViewHolder(View itemView,
                               PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                               ViewGroup parent) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.file_imageview);
            videoCover = itemView.findViewById(R.id.video_cover_imageview);
            driveIcon = itemView.findViewById(R.id.drive_icon_img);
            fileName = itemView.findViewById(R.id.file_name_textview);
            fileInfo = itemView.findViewById(R.id.file_info_textview);
            selectButton = itemView.findViewById(R.id.select_button);
            actionButton = itemView.findViewById(R.id.action_button);
            driveIconGroup = itemView.findViewById(R.id.drive_icon_group);
            bookmarkGroup = itemView.findViewById(R.id.bookmark_icon_group);
            tagGroup = itemView.findViewById(R.id.tag_icon_group);

            // Stores the border view on the thumbnail under the border's own id, so code given
            // only the thumbnail can reach the border.
            thumbnail.setTag(R.id.thumbnail_border, itemView.findViewById(R.id.thumbnail_border));

            // The subscriptions are made once per holder, not once per bind. The handlers read the
            // position when the click happens, so the same subscription serves every item the
            // holder later shows.
            bindClicks(clickSubject, parent);
        }

        /**
         * getAdapterPosition is read at click time, so it reflects moves made since the last bind.
         * For a holder no longer in the adapter, RecyclerView returns NO_POSITION (-1), and that
         * value is passed on unchanged.
         */
        private void onItemClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                                ViewGroup parent) {
            // Taps and long taps come from the whole itemView, while the action button has its own
            // stream that emits ACTION_CLICK. All three streams push into the same clickSubject,
            // and subscribers tell them apart by the CLICK_TYPE in the pair.
            RxViews.fastClicksInGroup(itemView, parent).subscribe(x -> onItemClick(clickSubject, x));
            RxViews.longClicksInGroup(itemView, parent).subscribe(x -> onItemLongClick(clickSubject, x));
            RxViews.clicksInGroup(actionButton, parent).subscribe(x -> onActionClick(clickSubject, x));
        }

        /**
         * The selected argument only takes effect while selectionMode is true.
         */
        public void bind(MetaObject file, boolean selectionMode, boolean selected) {
            // The bound item is set as the tag on both the row and the action button, so a handler
            // holding either view can read it.
            itemView.setTag(file);
            final String fileNameStr = file.getObjectName();
            final boolean isDir = file.isFolder();

            actionButton.setTag(file);
            fileName.setText(fileNameStr);
            // Folders are cut at the end. File names are cut in the middle so their end, such as
            // the extension, stays visible.
            fileName.setEllipsize(isDir ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
            // Exactly one of the two buttons is visible: the select button in selection mode, and
            // the action button otherwise.
            selectButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            actionButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            // Outside selection mode the row is forced unselected so a recycled holder doesn't
            // keep an old highlight. The select button's state is only updated while it is shown.
            if(selectionMode) {
                itemView.setSelected(selected);
                selectButton.setSelected(selected);
            } else {
                itemView.setSelected(false);
            }

            // The thumbnail view passed here carries the border view in its tag, as set in the
            // constructor. load() starts the request once the list view type, thumb, icon type and
            // video cover are configured.
            ThumbnailConfig.createDrawableThumbnailWithBorder(
                thumbnail,
                ViewType.LIST,
                file.getThumbnailInfo().getThumb(),
                file.getIconType(),
                videoCover)
                .load();

            // The provider of the item's drive picks the DriveIcon, which drives both the group
            // visibility below and the menu list icon.
            DriveIcon driveType = DriveIcon.getDriveTypeFromProvider(file.getMetaDriveType());

            // The drive icon group is hidden for TOAST items and shown for every other drive.
            ViewUtils.setVisible(driveIconGroup, (driveType != DriveIcon.TOAST));
            driveIcon.setImageResource(driveType.getMenuListIconRes());

            String dateStr = DateTimeFormats.formatTimeOrDate(file.getModifiedTimestamp());
            // For a file, the info line is the formatted date, then a padded separator, then the
            // readable size. For a folder it is the date alone.
            String sizeStr = !file.isFolder()?
                StringUtils.concat(dateStr, "  \u2160  ", file.getObjectSizeHumanReadable()) :
                dateStr;

            driveIcon.setImageResource(driveType.getMenuListIconRes());
            // The combined text goes through MessageHelper.colorizeRomanNumerals and is set as a
            // Spannable, so any styling that call adds shows in the info line.
            Spannable anniStr = MessageHelper.colorizeRomanNumerals(sizeStr);
            fileInfo.setText(anniStr);

            // Both groups are reset on every bind because holders are recycled.
            ViewUtils.setVisible(bookmarkGroup, file.isBookmarked());
            ViewUtils.setVisible(tagGroup, file.getHasTag());

        }
    }
}
