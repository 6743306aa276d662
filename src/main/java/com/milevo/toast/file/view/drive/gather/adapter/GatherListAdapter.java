/*
 * Adapts a list of MetaObject items for a RecyclerView. Item rows are built with ListViewHolder,
 * and a footer row is appended after the last item when the list is not empty. Each row pushes
 * clicks, long clicks and action button clicks into the inherited clickSubject as a click type
 * paired with the adapter position, for whoever subscribes to it. Selection comes from the base
 * adapter's selectionEnabled flag and isItemSelected, and each bind sets the row's views again
 * from the item, so recycled rows show the new item.
 */
package com.milevo.toast.file.view.drive.gather.adapter;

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
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.filelist.SelectableObjectAdapter;
import com.milevo.toast.file.view.drive.gather.DriveIcon;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Vertical list of gathered objects with a trailing footer row.
 */
public class GatherListAdapter extends SelectableObjectAdapter {
    /**
     * The base class holds the list. Counts and binds read it on every call, so changes appear
     * once the adapter is notified.
     */
    public GatherListAdapter(List<MetaObject> items) {
        super(items);
    }

    @Override
    public int getItemCount() {
        // The footer appears only when there are items: 0 items give a count of 0, and 5 items
        // give 6.
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    /**
     * With 5 items, position 5 is type 2 and positions 0 to 4 are type 1. These are the same
     * viewType values onCreateViewHolder checks.
     */
    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer (type 2). All other positions use type 1.
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's position equals items.size(), so it goes to the logging branch and is not
        // bound.
        if (position >= 0 && position < items.size()) {
            // Keeps a holder created as a footer from being cast to ListViewHolder.
            if (holder.getItemViewType() == 2) {
                return;
            }

            ListViewHolder viewHolder = (ListViewHolder) holder;

            MetaObject fileObject = items.get(position);
            if (fileObject != null) {
                // Selection is looked up by position, not by item.
                boolean selected = isItemSelected(position);
                viewHolder.bind(fileObject, selectionEnabled, selected);
            }
        } else {
            // Out-of-range positions are only logged and never throw.
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Footers get a plain SimpleViewHolder with no bindings, and every other viewType builds a
        // full row.
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_gather_list_item, parent, false);
            // clickSubject and parent go to the holder so its click streams are set up once at
            // creation rather than on every bind.
            return new ListViewHolder(v, clickSubject, parent);
        }
    }

    @Override
    public boolean isHeader(int position) {
        // Reports true for the footer position.
        return getItemViewType(position) == 2;
    }

    /**
     * Static, so it holds no adapter reference and gets the click subject only through its
     * constructor.
     */
    private static class ListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnailView, videoCoverView, driveIconView;
        private final TextView nameView, infoView;
        private final Button selectButton, actionButton;
        private final Group driveIconGroup, bookmarkIconGroup, tagIconGroup;

        public ListViewHolder(View v, PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            super(v);

            thumbnailView = v.findViewById(R.id.file_imageview);
            videoCoverView = v.findViewById(R.id.video_cover_imageview);
            driveIconView = v.findViewById(R.id.drive_icon_img);
            nameView = v.findViewById(R.id.file_name_textview);
            infoView = v.findViewById(R.id.file_info_textview);
            selectButton = v.findViewById(R.id.select_button);
            actionButton = v.findViewById(R.id.action_button);
            driveIconGroup = v.findViewById(R.id.drive_icon_group);
            bookmarkIconGroup = v.findViewById(R.id.bookmark_icon_group);
            tagIconGroup = v.findViewById(R.id.tag_icon_group);
            // The border view is stored on the thumbnail under the R.id.thumbnail_border key.
            thumbnailView.setTag(R.id.thumbnail_border, v.findViewById(R.id.thumbnail_border));

            // Subscribed once per holder. The position is read when the click happens, so a
            // recycled holder reports the item it currently shows.
            bindClicks(clickSubject, parent);
        }

        private void onItemClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            // getAdapterPosition can be NO_POSITION (-1) during layout changes, and that value is
            // passed on as is.
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            // Row taps go through fastClicksInGroup and the action button through clicksInGroup.
            // All three report the same adapter position with a different click type.
            RxViews.fastClicksInGroup(itemView, parent)
                .subscribe(v -> onItemClick(clickSubject, v));
            RxViews.longClicksInGroup(itemView, parent)
                .subscribe(v -> onItemLongClick(clickSubject, v));
            RxViews.clicksInGroup(actionButton, parent)
                .subscribe(v -> onActionClick(clickSubject, v));
        }


        /**
         * Sets every view state on each call, because holders are reused for other items.
         */
        public void bind(final MetaObject object, boolean selectionEnabled, boolean selected) {
            // Both the row and the action button carry the bound object as their tag.
            itemView.setTag(object);
            actionButton.setTag(object);
            String itemName = object.getObjectName();
            boolean isFolder = object.isFolder();
            nameView.setText(itemName);
            // Folder names are cut at the end. File names are cut in the middle, which keeps the
            // end of the name visible.
            nameView.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
            // Selection mode swaps the two buttons: the select button shows and the action button
            // hides, and the reverse outside selection mode.
            selectButton.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
            actionButton.setVisibility(selectionEnabled ? View.GONE : View.VISIBLE);
            // Outside selection mode the row is forced unselected, so a recycled holder never
            // keeps an earlier selection.
            if (selectionEnabled) {
                itemView.setSelected(selected);
                selectButton.setSelected(selected);
            } else {
                itemView.setSelected(false);
            }

            // Expects every item to carry thumbnail info, since getThumbnailInfo() is dereferenced
            // directly. The thumbnail is configured and loaded in one chain.
            ThumbnailConfig.createThumbnailWithBorder(thumbnailView, ViewType.LIST,
                object.getThumbnailInfo().getThumb(),
                object.getIconType(),
                videoCoverView).load();

            String lastModified = DateTimeFormats.formatTimeOrDate(object.getModifiedTimestamp());
            // Folders show only the date. Files show the date, the U+2160 separator and the size,
            // and the whole string goes through colorizeRomanNumerals.
            String objectSize = !object.isFolder() ?
                StringUtils.concat(lastModified, "  \u2160  ", object.getObjectSizeHumanReadable()) :
                lastModified;

            // The icon resource is set even when the badge group is then hidden.
            DriveIcon driveTypeFromProvider = DriveIcon.getDriveTypeFromProvider(object.getMetaDriveType());
            driveIconView.setImageResource(driveTypeFromProvider.getMenuListIconRes());
            // The drive badge is hidden for TOAST items.
            ViewUtils.setVisible(driveIconGroup, driveTypeFromProvider != DriveIcon.TOAST);

            Spannable infoText = MessageHelper.colorizeRomanNumerals(objectSize);
            infoView.setText(infoText);

            // The bookmark badge is always hidden here, while the tag badge follows getHasTag.
            bookmarkIconGroup.setVisibility(View.GONE);
            ViewUtils.setVisible(tagIconGroup, object.getHasTag());
        }
    }
}
