/*
 * Feeds a RecyclerView with one row per saved socket client setting, followed by a single trailing
 * add row. setSettings replaces the backing list and redraws. getItemCount, getItemViewType and
 * onBindViewHolder all index into that list, so the add row's position equals the list size.
 * Setting rows push clicks into the inherited itemEventSubject, and the add row pushes into
 * actionEventSubject; both send pairs of adapter position and a payload.
 */
package com.milevo.toast.file.view.socket.setting;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.socket.SocketStorageType;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class SocketClientSettingAdapter extends RxRecyclerViewAdapter {
    /**
     * Rows owned by the adapter and changed only by setSettings. It is never null, so an empty
     * list still yields the add row.
     */
    private final List<SocketClientSetting> settings = new ArrayList<>();

    @Override
    public int getItemCount() {
        // One extra slot holds the add row: with 3 settings the count is 4, and with none it is 1.
        return settings.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last setting is the add row (type 1). With 3 settings,
        // positions 0 to 2 give 0 and position 3 gives 1.
        if (position == settings.size()) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int viewType) {
        // The int argument acts as the position here. It goes through getItemViewType and then
        // indexes settings, so the add row returns before settings.get could go out of range.
        if (getItemViewType(viewType) != 0) {
            return;
        }

        SocketClientSettingViewHolder viewHolder = (SocketClientSettingViewHolder) holder;
        viewHolder.bind(settings.get(viewType));
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 0:
                // Type 0 rows report on itemEventSubject and type 1 on actionEventSubject, so a
                // row tap and an add tap arrive on different subjects.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.socket_storage_item, parent, false);
                return new SocketClientSettingViewHolder(v, itemEventSubject, parent);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_socket_storage_item, parent, false);
                return new AddSettingViewHolder(v, actionEventSubject, parent);
            default:
                // getItemViewType only returns 0 or 1, so this branch is reached only if that
                // method changes.
                throw new RuntimeException("Illegal view type. [" + viewType + "]");
        }
    }

    public void setSettings(List<SocketClientSetting> settings) {
        // Clears before adding, so repeated calls replace the rows rather than append to them.
        this.settings.clear();
        this.settings.addAll(settings);

        // A full refresh is used because the add row's position moves whenever the count changes.
        notifyDataSetChanged();
    }

    /**
     * Holder for the trailing add row; it has no data to bind and only emits clicks.
     */
    private static class AddSettingViewHolder extends RecyclerView.ViewHolder {
        private AddSettingViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> clickEvent,
                                     ViewGroup parentView) {
            super(itemView);

            bindAddClick(clickEvent, parentView);
        }

        private void bindAddClick(PublishSubject<Pair<Integer, Object>> clickEvent, ViewGroup parentView) {
            // Subscribed once when the holder is created, so the same subscription serves every
            // rebinding of this holder.
            RxViews.clicksInGroup(itemView, parentView).subscribe(v -> onAddClicked(clickEvent, v));
        }

        private void onAddClicked(PublishSubject clickEvent, View v) throws Exception {
            // The payload is an empty string. The position comes from getAdapterPosition at click
            // time, which RecyclerView reports as NO_POSITION (-1) when the holder has no
            // position.
            clickEvent.onNext(new Pair<>(getAdapterPosition(), ""));
        }
    }

    /**
     * Holder for a saved-setting row. bind fills its views and stores the setting as the item
     * view's tag.
     */
    private static class SocketClientSettingViewHolder extends RecyclerView.ViewHolder {
        private final TextView displayNameView;
        private final TextView hostInfoView;
        private final TextView lastConnectedView;
        private final Button actionButton;
        private final ImageView symbolView;


        public SocketClientSettingViewHolder(@NonNull View itemView,
                                             PublishSubject<Pair<Integer, Object>> clickEvent,
                                             ViewGroup parentView) {
            super(itemView);

            displayNameView = itemView.findViewById(R.id.display_name_textview);
            hostInfoView = itemView.findViewById(R.id.host_info_textview);
            lastConnectedView = itemView.findViewById(R.id.last_connected_textview);
            actionButton = itemView.findViewById(R.id.action_button);
            symbolView = itemView.findViewById(R.id.symbol_imageview);

            bindClicks(clickEvent, parentView);
        }

        private void bindClicks(PublishSubject<Pair<Integer, Object>> clickEvent, ViewGroup parentView) {
            // Two streams: tapping the row sends the tag (the setting stored by bind), and tapping
            // the action button sends the button view itself.
            RxViews.clicksInGroup(itemView, parentView).subscribe(view -> onTagClicked(clickEvent, view));
            RxViews.clicksInGroup(actionButton, parentView).subscribe(view -> onActionClicked(clickEvent, view));
        }

        private void onActionClicked(PublishSubject clickEvent, View view) throws Exception {
            clickEvent.onNext(new Pair<>(getAdapterPosition(), view));
        }

        private void onTagClicked(PublishSubject clickEvent, View view) throws Exception {
            // The tag is read at click time, so it reflects whichever setting the holder was last
            // bound to.
            clickEvent.onNext(new Pair<>(getAdapterPosition(), view.getTag()));
        }

        void bind(SocketClientSetting setting) {
            displayNameView.setText(setting.getDisplayNameWithDefault());

            hostInfoView.setText(buildHostInfo(setting));

            // The date uses the fixed pattern yyyy.MM.dd. and is inserted into the
            // label_last_connected_date string.
            lastConnectedView.setText(
                    AppApplication.appContext.getString(R.string.label_last_connected_date,
                            DateTimeFormats.formatDateWithPattern(
                                    setting.getLastConnectedTimestamp(), "yyyy.MM.dd.")));

            int symbolResId = iconForStorageType(setting.getStorageType());
            // -1 means no drawable was chosen for the type, so setImageResource is skipped.
            if (symbolResId != -1) {
                symbolView.setImageResource(symbolResId);
            }

            itemView.setTag(setting); // Set data for events.
        }

        /**
         * Builds "host / user". A host of 15 or more characters goes through StringUtils.truncate
         * with 12; a username of 8 or more goes through it with 6. A 10-char host and 5-char user
         * are shown unchanged.
         */
        private String buildHostInfo(SocketClientSetting setting) {
            String truncatedHostInfo = setting.getHost();
            // The username falls back to the label_anonymous string when empty, so the part after
            // the slash is not blank.
            String truncatedUsername = getUsernameOrAnonymous(setting);

            if (!TextUtils.isEmpty(truncatedHostInfo) && truncatedHostInfo.length() >= 15) {
                truncatedHostInfo = StringUtils.truncate(setting.getHost(), 12);
            }

            if (!TextUtils.isEmpty(truncatedUsername) && truncatedUsername.length() >= 8) {
                truncatedUsername = StringUtils.truncate(getUsernameOrAnonymous(setting), 6);
            }

            return String.format("%s / %s", truncatedHostInfo, truncatedUsername);
        }

        @DrawableRes
        private int iconForStorageType(SocketStorageType type) {
            // A null type yields -1, the same as an unlisted one; FTP and FTPS share one drawable.
            if (type == null) {
                return -1;
            }

            switch (type) {
                case FTP:
                case FTPS:
                    return 2131231312;
                case SFTP:
                    return 2131231565;
                case SMB:
                    return 2131231600;
                case WEBDAV:
                    return 2131231737;
                default:
                    return -1;
            }
        }

        private String getUsernameOrAnonymous(SocketClientSetting setting) {
            String username = setting.getUsername();

            // TextUtils.isEmpty treats both null and "" as missing.
            if (TextUtils.isEmpty(username)) {
                username = AppApplication.appContext.getString(R.string.label_anonymous);
            }

            return username;
        }
    }
}
