/*
 * Supplies RecyclerView rows for login histories: one item row per LoginHistory, plus one trailing
 * footer row when the list is not empty. LoginHistoryViewHolder fills each row with the platform
 * icon and name from PLATFORM_TYPE, the formatted login time and the IP. It also stores the
 * LoginHistory as the logout button's tag, so the shared click listener can recover the entry.
 * setLoginHistories replaces the list and removeLoginHistory shrinks it, and both refresh the
 * whole list.
 */
package com.milevo.toast.file.view.setting.privacy.loginhistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.service.LoginHistory;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private List<LoginHistory> loginHistories = new ArrayList<>();
    private View.OnClickListener clickListener;

    public LoginHistoryAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer. Three entries give 4 rows, and an empty list gives 0, so no
        // footer is shown on its own.
        return loginHistories.isEmpty() ? 0 : loginHistories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions at or past the list size are the footer; with three entries, position 3 is the
        // footer.
        return position >= loginHistories.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < 0) {
            return;
        }

        // Footer positions have no LoginHistory to bind, so they are skipped here.
        if (position >= loginHistories.size()) {
            return;
        }

        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            final LoginHistory loginHistory = loginHistories.get(position);
            ((LoginHistoryViewHolder) holder).bind(loginHistory);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                return new LoginHistoryViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.login_history_item, parent, false), clickListener);
            case VIEW_TYPE_FOOTER:
                return new SimpleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_list_item_transparent, parent, false));
            default:
                // getItemViewType only returns the two types above, so this branch is reached only
                // if some other value is passed in.
                throw new RuntimeException("Invalid View Type : " + viewType);
        }
    }

    public void removeLoginHistory(LoginHistory loginHistory) {
        if (loginHistory == null) {
            return;
        }

        // List.remove matches with equals and removes the first match; when nothing matched, no
        // refresh is issued.
        if (loginHistories.remove(loginHistory)) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the entries are copied into this
     * adapter's own list, so later changes to the caller's list do not change the rows.
     */
    public void setLoginHistories(List<LoginHistory> loginHistories) {
        if (loginHistories == null) {
            return;
        }

        this.loginHistories.clear();
        this.loginHistories.addAll(loginHistories);
        notifyDataSetChanged();
    }

    private static class LoginHistoryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconImageView;
        private final TextView platformNameTextView;
        private final TextView loginDatetimeTextView;
        private final TextView ipTextView;
        private final Button logoutButton;

        public LoginHistoryViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.icon_imageview);
            platformNameTextView = itemView.findViewById(R.id.platform_name_textview);
            loginDatetimeTextView = itemView.findViewById(R.id.login_datetime_textview);
            ipTextView = itemView.findViewById(R.id.ip_textview);
            logoutButton = itemView.findViewById(R.id.logout_button);

            // Every row's button gets the same listener, which tells rows apart through the tag
            // set in bind.
            logoutButton.setOnClickListener(clickListener);
        }

        private void bind(LoginHistory loginHistory) {
            if (loginHistory == null) {
                return;
            }

            final PLATFORM_TYPE platformType = PLATFORM_TYPE.getPlatformType(loginHistory);

            iconImageView.setImageResource(platformType.getIconRes());
            platformNameTextView.setText(platformType.getNameRes());

            // The login timestamp is rendered by DateTimeFormats.formatAmPmDateMillis.
            final String loginTimeStr = DateTimeFormats.formatAmPmDateMillis(loginHistory.getLoginTimestamp());
            loginDatetimeTextView.setText(loginTimeStr);

            final String ipAddress = loginHistory.getLoginIp();
            ipTextView.setText(ipAddress);

            // Only a null IP hides the text view; an empty string keeps it visible.
            final boolean visible = ipAddress != null;
            ViewUtils.setVisible(ipTextView, visible);

            // A recycled holder is rebound with a new tag, so the listener always reads the entry
            // currently shown.
            logoutButton.setTag(loginHistory);
        }
    }
}
