/*
 * A bottom sheet showing the share state of one object and offering remove and share-settings
 * actions. newInstance puts the direction into the fragment arguments and the object into
 * ParcelablePreferences under a fixed key. When the dialog is set up, restoreArguments reads both
 * back, then bindActions fills in the share summary and wires the buttons. Each button hands the
 * object to the registered listener and closes the sheet. Whether the object counts as shared to
 * the current user decides which listener method the settings button calls and which icon and
 * label it shows.
 */
package com.milevo.toast.file.view.navigation.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareLink;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class ShareInfoSheetDialogFragment extends ImmersiveSheetDialogFragment {
    private MetaObject metaObject;
    private ShareDirection direction;
    private OnActionItemClickListener actionItemListener;

    public interface OnActionItemClickListener {
        void onRemoveClicked(MetaObject metaObject);
        void onGoShareSettingBtnClicked(MetaObject metaObject);
        void onGoShareInfoBtnClicked(MetaObject metaObject);
    }

    /**
     * Always sets the object name; the rest depends on the share info. A share link wins over
     * share users: with a link it shows the end date, a password line when protected, and the
     * remaining access count. Each value turns the warning color when its ShareConfig check flags
     * it. With only a user list it shows the user count and, for non-owners, the owner and the
     * current user's authority. With no share info only the name is filled.
     */
    private void bindShareInfo(View rootView) {
        TextView objectNameTextView = rootView.findViewById(R.id.text_share_object_name);
        objectNameTextView.setText(metaObject.getObjectName());

        TextView shareInfoTextView = rootView.findViewById(R.id.text_share_info);
        TextView shareSubInfoTextView = rootView.findViewById(R.id.text_share_sub_info);
        Group accessCountGroup = rootView.findViewById(R.id.group_access_count);
        TextView accessCountTextView = rootView.findViewById(R.id.text_link_access_count);

        ShareInfo shareInfo = metaObject.getShareInfo();
        if (shareInfo == null) {
            return;
        }

        ShareLink shareLink = shareInfo.getShareLink();
        List<ShareUser> shareUserList = shareInfo.getShareUsers();

        if (shareLink != null) { // 공유링크가 존재하면
            shareInfoTextView.setText(AppApplication.appContext.getString(R.string.label_share_end_date, ShareConfig.getLinkEndDateText(shareInfo)));

            if (ShareConfig.isPasswordProtected(shareInfo)) {
                shareSubInfoTextView.setVisibility(View.VISIBLE);
                shareSubInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_share_password, 0, 0, 0);
                shareSubInfoTextView.setText(R.string.label_file_info_share_type_link_password);
            }

            accessCountGroup.setVisibility(View.VISIBLE);
            accessCountTextView.setText(AppApplication.appContext.getString(R.string.label_share_folder_accessible_count, ShareConfig.getRemainingAccessCount(shareLink)));

            int warningColor = ContextCompat.getColor(AppApplication.appContext, R.color.password_fail);
            if (ShareConfig.isLinkExpiryRecent(shareLink)) {
                shareInfoTextView.setTextColor(warningColor);
            }

            if (ShareConfig.isAccessCountLow(shareLink)) {
                accessCountTextView.setTextColor(warningColor);
            }
        } else if (shareUserList != null) { // 공유User가 존재하면
            // The count shown is one less than the list size, for example 3 entries display 2.
            shareInfoTextView.setText(Html.fromHtml(getString(R.string.label_shared_user_now, shareUserList.size() - 1)));

            boolean isOwner = ShareConfig.isOwnedByCurrentUser(shareInfo);

            if (!isOwner) {
                ShareUser shareOwner = ShareConfig.getShareOwner(metaObject);

                shareSubInfoTextView.setVisibility(View.VISIBLE);
                shareSubInfoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_share_profile, 0, 0, 0);
                shareSubInfoTextView.setText(shareOwner == null ? "" : shareOwner.getToUser());

                accessCountGroup.setVisibility(View.VISIBLE);
                ShareUser user = ShareConfig.getCurrentUserShareUser(shareInfo);
                // If the current user is not found among the share users, the download-only label
                // is shown instead of a level.
                accessCountTextView.setText(user == null ? getString(R.string.label_authority_1_only_download)
                        : ShareConfig.getAuthorityLabelByLevel(user.getAuthorityLevel()));
            } else {
                accessCountGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both values must use the same keys as newInstance. arguments must be non-null, which holds
     * for instances made by newInstance.
     */
    private void restoreArguments(Bundle arguments) {
        metaObject = ParcelablePreferences.getParcelable("KEY_SHARE_META_OBJECT", MetaObject.class);
        direction = (ShareDirection) arguments.getSerializable("KEY_SHARE_DIRECTION");
    }

    private boolean isSharedToMe() {
        // Requires metaObject to be non-null.
        ShareInfo shareInfo = metaObject.getShareInfo();
        // True only for an incoming share, a present share info, and the type "TO_USER".
        return direction == ShareDirection.TOME && shareInfo != null &&
                shareInfo.getType().equals("TO_USER");
    }

    /**
     * Only the direction goes into the Bundle; the object is written to ParcelablePreferences
     * under the key that restoreArguments reads.
     */
    public static ShareInfoSheetDialogFragment newInstance(MetaObject metaObject, ShareDirection direction) {
        Bundle args = new Bundle();

        args.putSerializable("KEY_SHARE_DIRECTION", direction);
        ParcelablePreferences.setParcelable("KEY_SHARE_META_OBJECT", metaObject);

        ShareInfoSheetDialogFragment fragment = new ShareInfoSheetDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void applyTransparentStatusBar(Dialog dialog) {
        if (VersionUtils.isLollipopOrAbove()) {
            Window window = dialog.getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(AppApplication.appContext, android.R.color.transparent));
        }
    }

    private void bindActions(View rootView) {
        // Without the object nothing below is bound, and the sheet keeps its raw layout.
        if (metaObject == null) {
            BaseLog.d("ShareMetaObject instance MUST be not null");
            return;
        }

        bindShareInfo(rootView);

        View removeShareButton = rootView.findViewById(R.id.btn_share_remove);
        // Removing a share is offered only for shares made by the current user.
        removeShareButton.setVisibility(direction == ShareDirection.FROMME ? View.VISIBLE : View.GONE);
        removeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionItemListener != null) {
                    actionItemListener.onRemoveClicked(metaObject);
                }

                dismiss();
            }
        });

        rootView.findViewById(R.id.btn_go_share_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionItemListener != null) {
                    // Incoming user shares open the share info screen; every other case opens
                    // share settings.
                    if (isSharedToMe()) {
                        actionItemListener.onGoShareInfoBtnClicked(metaObject);
                    } else {
                        actionItemListener.onGoShareSettingBtnClicked(metaObject);
                    }
                }

                dismiss();
            }
        });

        ImageView shareSettingIcon = rootView.findViewById(R.id.img_go_share_setting);
        // Icon and label follow the same isSharedToMe test as the click handler, so the button's
        // look matches where it leads.
        shareSettingIcon.setImageResource(isSharedToMe() ? R.drawable.btn_actionsheet_share_info_drawable
                : R.drawable.btn_actionsheet_share_setting_drawable);

        TextView shareSettingText = rootView.findViewById(R.id.text_go_share_setting);
        shareSettingText.setText(isSharedToMe() ? R.string.btn_go_share_info : R.string.btn_go_share_setting);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener actionItemClickListener) {
        actionItemListener = actionItemClickListener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        applyTransparentStatusBar(dialog);

        // The layout must be in place, and restoreArguments must run, before bindActions, which
        // reads both the views and metaObject.
        View rootView = View.inflate(getContext(), R.layout.fragment_share_info_sheet, null);
        dialog.setContentView(rootView);

        // Restore arguments.
        restoreArguments(getArguments());

        // Action bindings.
        bindActions(rootView);
    }
}
