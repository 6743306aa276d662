/*
 * Shows a share's users in a RecyclerView and records their pending action type as authority is
 * changed or users are removed. setUsers keeps the given list as originalUsers and shows only the
 * entries not marked DELETE. updateAuthority and removeUser change ShareUser objects in place and
 * notify the affected row. Each row's action button hands its bound ShareUser to the
 * OnActionListener.
 */
package com.milevo.toast.file.view.drive.share.setting.invitation;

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

import java.util.ArrayList;
import java.util.List;

public class InvitedUserAdapter extends RecyclerView.Adapter {
  private final OnActionListener actionListener;
  /**
   * Visible rows are the entries of originalUsers whose action type is not DELETE, kept in the
   * same order.
   */
  private List<ShareUser> users = new ArrayList<>();
  /**
   * This is the exact list passed to setUsers, with no copy, and removeUser edits it directly.
   */
  private List<ShareUser> originalUsers;

  public InvitedUserAdapter(OnActionListener listener) {
    actionListener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    final View view = inflater.inflate(R.layout.item_invitation_share_user, parent, false);

    return new InvitedUserViewHolder(view, actionListener);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    ShareUser invitedUser;

    // A position outside the visible list leaves the holder unbound.
    if (position < 0 || position >= users.size()) {
      return;
    }

    invitedUser = users.get(position);

    ((InvitedUserViewHolder) holder).bind(invitedUser);
  }

  @Override
  public int getItemCount() {
    return users == null ? 0 : users.size();
  }

  /**
   * A user already marked INVITE keeps that type, so an invitation stays an invitation after its
   * authority changes; any other user becomes MODIFY. A user missing from the visible list is
   * added at the top and announced as an insertion at 0.
   */
  public void updateAuthority(ShareUser user, String newAuthority) {
    user.setAuthorityLevel(newAuthority);

    if (user.getActionType() != ShareUser.ActionType.INVITE) {
      user.setActionType(ShareUser.ActionType.MODIFY);
    }

    int pos = users.indexOf(user);

    if (pos >= 0) {
      notifyItemChanged(pos);
    } else {
      users.add(0, user);
      notifyItemInserted(0);
    }
  }

  /**
   * An INVITE user is also dropped from originalUsers. Any other user stays there marked DELETE,
   * which setUsers skips when the list is shown again.
   */
  public void removeUser(ShareUser user) {

    if (user.getActionType() == ShareUser.ActionType.INVITE) {
      originalUsers.remove(user);
    }

    user.setActionType(ShareUser.ActionType.DELETE);

    // The index is read before removal so the right row can be announced as removed; a user who is
    // not shown triggers no notification.
    int pos = users.indexOf(user);
    users.remove(user);

    if (pos >= 0) {
      notifyItemRemoved(pos);
    }
  }

  public void setUsers(List<ShareUser> users) {
    this.originalUsers = users;
    this.users.clear();

    if (users != null) {
      for (ShareUser user : users) {
        // 삭제된 사용자는 제외
        if (user.getActionType() != ShareUser.ActionType.DELETE) {
          this.users.add(user);
        }
      }
    }

    notifyDataSetChanged();
  }

  public interface OnActionListener {

    void onActionButtonClicked(ShareUser user);
  }

  public static class InvitedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView idText;
    private final ImageView authorityIcon;
    private final OnActionListener listener;

    public InvitedUserViewHolder(@NonNull View itemView, OnActionListener listener) {
      super(itemView);
      this.listener = listener;
      idText = itemView.findViewById(R.id.tv_id);
      authorityIcon = itemView.findViewById(R.id.img_authority_level);

      itemView.findViewById(R.id.btn_action).setOnClickListener(this);
    }

    public void bind(ShareUser invitedUser) {
      ShareUserType type = ShareUserType.of(invitedUser.getToUserLoginReferenceType());

      idText.setText(invitedUser.getToUser());
      idText.setCompoundDrawablesWithIntrinsicBounds(type.getShareIconRes(), 0, 0, 0);
      authorityIcon.setImageResource(
        ShareConfig.getAuthorityIconRes(invitedUser.getAuthorityLevel(), false)
      );

      // The tag holds the user bound most recently, so a recycled holder reports its current user
      // when clicked.
      itemView.setTag(invitedUser);
    }

    @Override
    public void onClick(View v) {
      Object user = itemView.getTag();

      if (listener != null && user != null && user instanceof ShareUser) {
        listener.onActionButtonClicked((ShareUser) user);
      }
    }
  }
}
