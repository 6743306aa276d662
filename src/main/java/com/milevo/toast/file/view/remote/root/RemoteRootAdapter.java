/*
 * Lays out the remote root list as a header, the first group of gather rows, a second header, the
 * last three rows and a footer, and maps list indices to adapter positions. The fragment owns the
 * GatherItem list and passes the same instance in, so every bind reads current values.
 * GatherViewHolder draws one row from its item and reports clicks through the adapter's item event
 * subject as a pair of adapter position and the clicked view's tag. HeaderViewHolder only shows a
 * title.
 */
package com.milevo.toast.file.view.remote.root;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.view.GATHER_TYPE;

import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Locale;

public class RemoteRootAdapter extends RxRecyclerViewAdapter {
    /**
     * Not copied: changes the fragment makes to this list show up once it calls a notify method.
     */
    private List<GatherItem> items;

    RemoteRootAdapter(List<GatherItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Two headers and one footer are added to the rows, so 8 rows give 11 positions.
        return items.size() + 3;
    }

    // 100: header, 200: gather item, 300: footer
    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last position is always 300. The second header sits
        // at items.size() - 2: with 8 rows, positions 0 and 6 are headers, 1 to 5 and 7 to 9 are
        // rows, and 10 is the footer.
        if (position == getItemCount() - 1) {
            return 300;
        } else if (position == 0 || position == items.size() - 2) {
            return 100;
        }

        return 200;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 100: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Position 0 gets the category title and the second header gets the local storage
                // title.
                headerViewHolder.setTitle(position == 0 ? R.string.header_category : R.string.header_local_storage);
                break;
            }

            case 200: {
                GatherViewHolder gatherViewHolder = (GatherViewHolder) holder;
                // Rows before the second header are shifted by one header and rows after it by
                // two. With 8 rows, position 5 reads item 4 and position 7 reads item 5.
                int offset = position < items.size() - 2 ? 1 : 2;
                gatherViewHolder.bind(items.get(position - offset));
                break;
            }

            // The footer has nothing to bind.
            default: {
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100: {
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gather_header_item, parent, false);

                return new HeaderViewHolder(headerView);
            }

            case 200: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.gather_list_item, parent, false);

                return new GatherViewHolder(itemView, itemEventSubject, parent);
            }

            case 300: {
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_list_item, parent, false);

                return new SimpleViewHolder(footerView);
            }

            default: {
                // Only the three types returned by getItemViewType are expected here.
                throw new RuntimeException("Invalid View Type : " + viewType);
            }
        }
    }

    /**
     * Inverse of the offset in onBindViewHolder: an index outside the list gives
     * RecyclerView.NO_POSITION. With 8 rows, index 4 maps to 5, and index 5, the first row under
     * the second header, maps to 7.
     */
    public int toAdapterPosition(int position) {
        if (CollectionUtils.isInvalidIndex(position, this.items)) {
            return RecyclerView.NO_POSITION;
        }

        return position < items.size() - 3 ? position + 1 : position + 2;
    }

    /**
     * Click handling is wired once in the constructor, so a recycled holder keeps the same
     * subscription and only its bound data changes.
     */
    private static class GatherViewHolder
            extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private TextView countView;

        public GatherViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.gather_imageview);
            titleView = (TextView) itemView.findViewById(R.id.gather_title_textview);
            countView = (TextView) itemView.findViewById(R.id.gather_count_textview);

            setupClick(itemEventSubject, parent);
        }

        private void onItemClicked(PublishSubject itemEventSubject, View clickedView) throws Exception {
            // The adapter position is read at click time, so it reflects where the row is now, not
            // where the holder was created.
            itemEventSubject.onNext(new Pair<>(getAdapterPosition(), clickedView.getTag()));
        }

        private void setupClick(PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            RxViews.clicksInGroup(itemView, parent)
                    .subscribe(view -> onItemClicked(itemEventSubject, view));
        }

        private void setItemEnabled(boolean isEnabled) {
            itemView.setEnabled(isEnabled);
            titleView.setEnabled(isEnabled);
        }

        /**
         * Resets every view state a recycled holder may carry from another row: visibility, icon,
         * title, enabled state and count text.
         */
        public void bind(GatherItem item) {
            final GATHER_TYPE type = item.getType();
            // The fragment reads this tag back as the second value of the click pair to choose
            // which screen to open.
            itemView.setTag(type);
            itemView.setVisibility(View.VISIBLE);

            iconView.setImageResource(type.getListIconRes());
            titleView.setText(type.getTitleRes());
            setItemEnabled(item.isEnabled());

            switch (type) {
                case FILE_LIST: {
                    countView.setVisibility(View.VISIBLE);
                    // While the used size is still -1, the count text is left as it is.
                    if (item.getUsedSize() != -1) {
                        final String used = StringUtils.formatFileSize(item.getUsedSize());
                        final String total = StringUtils.formatFileSize(item.getTotalSize());
                        String size = StringUtils.concat(used, " / ", total);
                        countView.setText(size);
                    }
                    break;
                }
                case SD_CARD:
                case USB: {
                    countView.setVisibility(View.VISIBLE);
                    // A size is shown only for a storage that has reported sizes and is enabled.
                    // Otherwise the text is the empty card label when the item is hidden, or blank
                    // when it is not.
                    if (item.getUsedSize() != -1 && item.isEnabled()) {
                        final String used = StringUtils.formatFileSize(item.getUsedSize());
                        final String total = StringUtils.formatFileSize(item.getTotalSize());
                        String size = StringUtils.concat(used, " / ", total);
                        countView.setText(size);
                    } else {
                        String countText = !item.isVisible() ? AppApplication.appContext.getString(R.string.label_empty_sdcard) : "";
                        countView.setText(countText);
                    }

                    // Only the USB row is removed from the list when hidden; a hidden SD card row
                    // stays and shows the label.
                    if (type == GATHER_TYPE.USB) {
                        itemView.setVisibility(!item.isVisible() ? View.GONE : View.VISIBLE);
                    }
                    break;
                }
                case DOWNLOAD_FOLDER: {
                    // The download folder row shows no count.
                    countView.setVisibility(View.GONE);
                    break;
                }
                case PHOTO:
                case VIDEO:
                case AUDIO:
                case DOCUMENT:
                case APK:
                default: {
                    countView.setVisibility(View.VISIBLE);
                    // Locale.US keeps the digits in ASCII whatever the device locale, and a count
                    // still at -1 shows as blank.
                    countView.setText(item.getCount() >= 0 ? String.format(Locale.US, "%d", item.getCount()) : "");
                    break;
                }

            }
        }
    }

    private static class HeaderViewHolder
            extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        public void setTitle(@StringRes int title) {
             titleView.setText(title);
        }
    }
}
