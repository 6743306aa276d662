/*
 * Shows a list of ShareUser entries in a RecyclerView, one row per entry inflated from
 * item_share_user_info. setShareUsers stores the list and redraws everything. Each position's
 * entry then goes to ShareUserViewHolder.bind, which fills the user id, a leading type icon and an
 * authority icon. Until a list is set the count is zero, so no row is bound.
 */
package com.milevo.toast.file.view.drive.share.setting.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.drive.share.setting.ShareUserType;

import java.util.List;

public class ShareUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ShareUser> shareUsers;

    @Override
    public int getItemCount() {
        return shareUsers == null ? 0 : shareUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions outside the current list skip the bind instead of throwing.
        if (position < 0 || position >= shareUsers.size()) {
            return;
        }
        final ShareUser shareUser = shareUsers.get(position);
        ((ShareUserViewHolder) holder).bind(shareUser);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_user_info, parent, false);
        // There is only one view type, so every holder is a ShareUserViewHolder, and the cast in
        // onBindViewHolder relies on that.
        return new ShareUserViewHolder(view);
    }

    public void setShareUsers(List<ShareUser> shareUsers) {
        // Keeps the caller's list itself, not a copy, so later changes to that list appear on the
        // next redraw.
        this.shareUsers = shareUsers;
        notifyDataSetChanged();
    }

    static class ShareUserViewHolder extends RecyclerView.ViewHolder {

        private final TextView userIdTextView;
        private final ImageView authorityImageView;

        public ShareUserViewHolder(View itemView) {
            super(itemView);
            userIdTextView = itemView.findViewById(R.id.text_user_id);
            authorityImageView = itemView.findViewById(R.id.img_authority);
        }

        public void bind(ShareUser shareUser) {
            ShareUserType type = ShareUserType.of(shareUser.getToUserLoginReferenceType());
            userIdTextView.setText(shareUser.getToUser());
            // The type icon takes the left compound-drawable slot, and the zeros leave the other
            // three sides empty.
            userIdTextView.setCompoundDrawablesWithIntrinsicBounds(type.getShareIconRes(), 0, 0, 0);
            authorityImageView.setImageResource(
                    ShareConfig.getAuthorityIconRes(shareUser.getAuthorityLevel(), false));
        }
    }
}
