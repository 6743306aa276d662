/*
 * Shows trash items as a vertical list followed by one footer row, and sends row and menu taps to
 * the click subject from SelectableObjectAdapter. The footer takes the last position, so
 * onBindViewHolder skips it and uses every other position directly as an index into items. Each
 * row holder subscribes to its clicks once, when it is created. bind fills the title, the
 * time-and-size line, the background and the thumbnail each time the holder is reused.
 */
package com.milevo.toast.file.view.drive.trash;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.filelist.SelectableObjectAdapter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class TrashListAdapter extends SelectableObjectAdapter {

    TrashListAdapter(final List<MetaObject> items) {
        super(items);
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return 0;
        } else {
            // One extra position is added for the footer: 4 items give 5 positions, with the
            // footer at 4. An empty list shows no footer at all.
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 1;

        if (position == getItemCount() - 1) {
            itemViewType = 2;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer row has nothing to fill.
        if (holder.getItemViewType() == 2) {
            return;
        }

        final ListViewHolder listViewHolder = (ListViewHolder) holder;
        listViewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == 2) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(footerView);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trash_list_item, parent, false);
        return new ListViewHolder(view, clickSubject, parent);
    }

    private static class ListViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final ImageView videoCover;
        private final TextView titleText;
        private final TextView timeSizeText;
        private final Button menuButton;

        public ListViewHolder(final View view, final PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, final ViewGroup itemGroup) {
            super(view);

            thumbnail = view.findViewById(R.id.trash_item_thumbnail);
            videoCover = view.findViewById(R.id.video_cover_imageview);
            titleText = view.findViewById(R.id.trash_item_title);
            timeSizeText = view.findViewById(R.id.trash_time_and_size);
            menuButton = view.findViewById(R.id.trash_item_menu);

            // Stores the border view on the thumbnail under the thumbnail_border tag key, so code
            // holding only the thumbnail view can reach its border.
            thumbnail.setTag(R.id.thumbnail_border, view.findViewById(R.id.thumbnail_border));

            // Done once per holder, so rebinding a recycled row adds no subscriptions.
            bindClicks(clickSubject, itemGroup);
        }

        private void onItemClick(final PublishSubject subject, final View view) throws Exception {
            // Reads the position at tap time, so a recycled row reports the item it shows now.
            subject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onMenuClick(final PublishSubject subject, final View view) throws Exception {
            // The menu button is reported as ACTION_CLICK, so listeners can tell it apart from a
            // tap on the row.
            subject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(final PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, final ViewGroup itemGroup) {
            RxViews.fastClicksInGroup(itemView, itemGroup).subscribe(view -> onItemClick(clickSubject, view));
            RxViews.clicksInGroup(menuButton, itemGroup).subscribe(view -> onMenuClick(clickSubject, view));
        }

        void bind(final MetaObject item) {
            final String timeAndSizeInfo;
            // Folders show only the modified time and cut a long title at its end.
            if (item.isFolder()) {
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                timeAndSizeInfo = DateTimeFormats.formatTimeOrDate(item.getModifiedTimestamp());
            } else {
                // Files cut a long title in the middle, so the start and end of the name, such as
                // the extension, stay visible.
                titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                // The modified time and the human-readable size are joined by two spaces, the
                // U+2160 character and two spaces. The whole line then goes to
                // colorizeRomanNumerals.
                timeAndSizeInfo = String.format("%s  \u2160  %s", DateTimeFormats.formatTimeOrDate(item.getModifiedTimestamp()), item.getObjectSizeHumanReadable());
            }

            final Spannable spanTimeSizeInfo = MessageHelper.colorizeRomanNumerals(timeAndSizeInfo);

            // Both branches set a background, so a recycled row never keeps the new-item colour
            // from an item it showed before.
            if (item.isNew()) {
                itemView.setBackgroundColor(ContextCompat.getColor(AppApplication.appContext, R.color.list_new));
            } else {
                itemView.setBackgroundResource(R.drawable.default_list_selector);
            }

            ThumbnailConfig.createDrawableThumbnailWithBorder(thumbnail, ViewType.LIST, item.getThumbnailInfo().getThumb(), item.getIconType(), videoCover).load();

            titleText.setText(item.getObjectName());
            timeSizeText.setText(spanTimeSizeInfo);
        }
    }
}
