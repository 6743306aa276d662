/*
 * Drives the navigation drawer list, one row per NavigationDrawerType constant in declaration
 * order. Position, view type and enum ordinal are the same number. onCreateViewHolder maps each
 * constant to its holder and layout, and clickable holders push events into the shared
 * eventSubject that the fragment subscribes to. setPurchaseStatus stores the header state and
 * rebinds only the header row, where onBindViewHolder applies it. getItemRect pads the last row.
 */
package com.milevo.toast.file.view.navigation.drawer;

import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.ItemRectAdapter;
import com.milevo.toast.file.view.navigation.drawer.viewholder.ClickViewHolder;
import com.milevo.toast.file.view.navigation.drawer.viewholder.HeaderViewHolder;
import com.milevo.toast.file.view.navigation.drawer.viewholder.ServiceInfoViewHolder;
import com.milevo.toast.file.view.navigation.drawer.viewholder.SettingViewHolder;
import com.milevo.toast.file.view.navigation.drawer.viewholder.TitleLabelViewHolder;
import com.milevo.toast.file.view.navigation.drawer.viewholder.UpDownloadViewHolder;

import io.reactivex.subjects.PublishSubject;

public class NavigationDrawerAdapter extends ItemRectAdapter {
    private final Context context;
    /**
     * Created in the constructor and handed to every clickable holder; it emits pairs of the
     * clicked type and an optional payload.
     */
    protected PublishSubject<Pair<NavigationDrawerType, Object>> eventSubject;
    /**
     * Stays null until setPurchaseStatus is first called; until then the header is bound without a
     * status.
     */
    private HeaderViewHolder.FileManagerPurchaseStatus purchaseStatus;
    NavigationDrawerAdapter(Context context) {
        this.context = context;
        this.eventSubject = PublishSubject.create();
    }

    @Override
    public int getItemCount() {
        return NavigationDrawerType.values().length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the header is bound with data here; the other holders get their type when created.
        NavigationDrawerType drawerType = NavigationDrawerType.values()[position];
        switch (drawerType){
            case HEADER:
                if (this.purchaseStatus != null) {
                    ((HeaderViewHolder) holder).setPurchaseStatus(this.purchaseStatus);
                }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType equals the position (see getItemViewType), so it indexes values() directly. The
        // three sub-header types get a label holder without the event subject, so they cannot emit
        // clicks.
        NavigationDrawerType drawerType = NavigationDrawerType.values()[viewType];
        View root;
        switch (drawerType){
            case HEADER:
                return new HeaderViewHolder(eventSubject, parent, drawerType);
            case BANNER:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.navigation_drawer_banner_item, parent, false);
                return new ClickViewHolder(root, eventSubject, parent, drawerType);
            case HEADER_SERVICE_INFO:
            case HEADER_UP_DOWNLOAD:
            case HEADER_SETTING:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.navigation_drawer_subheader_item, parent, false);
                return new TitleLabelViewHolder(root, drawerType);
            case CURRENT_DEVICE_INFO:
            case DRIVE_INFO:
            case REMOTE_DEVICE_INFO:
            case SOCKET_STORAGE_INFO:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.navigation_drawer_service_info_item, parent, false);
                return new ServiceInfoViewHolder(root, eventSubject, parent, drawerType);
            case UPLOAD_LIST:
            case DOWNLOAD_LIST:
            case OFFLINE_FOLDER:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.navigation_drawer_default_item, parent, false);
                return new UpDownloadViewHolder(root, eventSubject, parent, drawerType);
            case PUSH_SETTING:
            case PRIVACY_SETTING:
            case HELP:
                root = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.navigation_drawer_default_item, parent, false);
                return new SettingViewHolder(root, eventSubject, parent, drawerType);
        }
        // Every constant has a case above, so this is reached only if a constant is added without
        // one.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Because each position has its own type, RecyclerView never reuses one row's holder for a
        // different row.
        return position;
    }

    @Nullable
    @Override
    public Rect getItemRect(int position) {
        // Only the last row (HELP) gets a rect. Its bottom is the sum of the up/down indicator
        // height, the tab bar height and the left margin dimension. The same tempRect object is
        // overwritten and returned on each call.
        if (position == getItemCount() - 1) {
            int UpDownBarHeight = (int) (context.getResources().getDimension(R.dimen.bottom_up_down_indicator_height));
            int tabBarHeight = (int)context.getResources().getDimension(R.dimen.main_tab_height);
            int itemTopMargin = (int)context.getResources().getDimension(R.dimen.lnb_left_margin);
            tempRect.set(0, 0, 0, UpDownBarHeight + tabBarHeight + itemTopMargin);
            return tempRect;
        }
        return null;
    }

    PublishSubject<Pair<NavigationDrawerType, Object>> getEventSubject() {
        return eventSubject;
    }

    public void setPurchaseStatus(HeaderViewHolder.FileManagerPurchaseStatus purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
        // HEADER's ordinal is its position, so only that row rebinds.
        notifyItemChanged(NavigationDrawerType.HEADER.ordinal());

    }
}
