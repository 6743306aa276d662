/*
 * Reads the object from ParcelablePreferences, asks ShareViewModel for any existing share, and
 * mirrors the view model's LiveData into the views. The tab buttons only change the share view
 * type. Memo edits go to the view model, while the password and link end time stay in fields of
 * this activity. onClickShareBtn combines these values and picks a create or update call from the
 * view type and whether a share object id exists. deleteShare and the invitation screen's result
 * feed the same LiveData.
 */
package com.milevo.toast.file.view.drive.share.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareLink;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.drive.share.setting.ShareViewModel.ShareViewType;
import com.milevo.toast.file.view.drive.share.setting.invitation.InvitationSettingActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Creates, edits or removes the share of one drive object (ParcelablePreferences "ARG_META_OBJECT"):
 * a link, a password link or a share with invited users. Changes are sent with the share button;
 * RESULT_OK carries "objectId" and the share's "permissionId" (null once the share is removed).
 */
public class ShareSettingActivity extends BaseAppCompatActivity {
    /**
     * Lets onActivityResult recognise the result coming back from InvitationSettingActivity.
     */
    private static final int REQUEST_INVITATION = 100;

    ImageView thumbnailImageView;
    TextView shareObjectNameTextView;
    TextView memoTextView;
    View linkSharePageBtn;
    View passwordLinkSharePageBtn;
    View userSharePageBtn;
    View linkShareContainer;
    View passwordCell;
    TextView passwordTextView;
    View periodCell;
    TextView periodEndTextView;
    TextView linkAccessCountTextView;
    TextView linkAuthorityTextView;
    TextView shareUrlForLinkTextView;
    View shareSheetForLinkButton;
    View userShareContainer;
    TextView userSHareCountTextView;
    TextView shareUrlForUserTextView;
    View shareSheetForUserButton;
    View removeBtn;
    Button shareBtn;
    /**
     * Shown in place of an empty memo and passed to the memo dialog as its hint.
     */
    String hintString;

    private ShareViewModel viewModel;
    private MetaObject metaObject;
    /**
     * The current link password. It is filled from a loaded link, replaced by the password dialog,
     * and sent only for LINK_PASSWORD shares.
     */
    private String password;
    /**
     * The link end time in epoch milliseconds. Zero or less means none is set: the end date shows
     * empty and the period dialog opens without a preset date.
     */
    private long linkEndTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_share_setting);
        metaObject = ParcelablePreferences.getParcelable("ARG_META_OBJECT", MetaObject.class);
        // Without the object there is nothing to share, so the screen closes before the view model
        // is created.
        if (metaObject == null) {
            finish();
            return;
        }
        shareObjectNameTextView.setText(metaObject.getObjectName());

        viewModel = new ViewModelProvider(this).get(ShareViewModel.class);
        // The object id is set before the observers and before any load, so every request made
        // here is for this object.
        viewModel.setObjectId(metaObject.getObjectId());
        observeViewModel();

        // A folder shows its latest image; the owner's own objects need no share token.
        if (Boolean.TRUE.equals(metaObject.isFolder())) {
            viewModel.loadThumbnail(null);
        } else if (metaObject.getThumbnailInfo() != null) {
            Glide.with(this).load(metaObject.getThumbnailInfo().getView()).into(thumbnailImageView);
        }
        // An existing share is loaded by its share object id; a new one starts on the plain link
        // tab.
        if (metaObject.getShareInfo() != null) {
            viewModel.getShareObjectId().setValue(metaObject.getShareInfo().getShareObjectId());
            viewModel.loadShareInfo();
        } else {
            viewModel.getShareViewType().setValue(ShareViewType.LINK);
        }
    }

    private void observeViewModel() {
        viewModel.getThumbnailUrl().observe(this, url -> {
            if (url != null) {
                Glide.with(this).load(url).into(thumbnailImageView);
            }
        });
        viewModel.getShareViewType().observe(this, this::updateShareType);
        viewModel.getMemo().observe(this, memo -> memoTextView.setText(TextUtils.isEmpty(memo) ? hintString : memo));
        viewModel.getShareLink().observe(this, this::updateShareLink);
        // The count comes from viewModel.getShareUserCount, not from the emitted list.
        viewModel.getShareUsers().observe(this, users ->
                userSHareCountTextView.setText(getString(R.string.label_share_user, viewModel.getShareUserCount())));
        // Both tabs show the same URL, and both share sheet buttons are hidden while there is no
        // URL.
        viewModel.getShareUrl().observe(this, url -> {
            shareUrlForLinkTextView.setText(url);
            shareUrlForUserTextView.setText(url);
            ViewUtils.setVisible(shareSheetForLinkButton, url != null);
            ViewUtils.setVisible(shareSheetForUserButton, url != null);
        });
        viewModel.getShareObjectId().observe(this, id -> {
            // Remove is offered only once a share exists. Every change to the id also replaces the
            // activity result, so closing after a delete returns a null permissionId.
            ViewUtils.setVisible(removeBtn, id != null);
            // Callers update the listed object from these extras; a null permissionId means unshared.
            setResult(Activity.RESULT_OK, new Intent().putExtra("objectId", metaObject.getObjectId()).putExtra("permissionId", id));
        });
        viewModel.getLoading().observe(this, loading -> showLoading(Boolean.TRUE.equals(loading)));
        // The server's refusals (share limits, rights, expired invitations) say why; other failures stay general.
        viewModel.getError().observe(this, e -> {
            if (e instanceof ServerError) {
                handleErrorResponse(ErrorClassifier.toNetworkResponseError((VolleyError) e), true);
            } else {
                showErrorMessage(getString(R.string.error_general_server));
            }
        });
    }

    /**
     * The LINK and LINK_PASSWORD types share one container and differ only in the password cell;
     * TO_USER swaps in the user container.
     */
    private void updateShareType(ShareViewType type) {
        linkSharePageBtn.setSelected(type == ShareViewType.LINK);
        passwordLinkSharePageBtn.setSelected(type == ShareViewType.LINK_PASSWORD);
        userSharePageBtn.setSelected(type == ShareViewType.TO_USER);
        ViewUtils.setVisible(linkShareContainer, type != ShareViewType.TO_USER);
        ViewUtils.setVisible(passwordCell, type == ShareViewType.LINK_PASSWORD);
        ViewUtils.setVisible(userShareContainer, type == ShareViewType.TO_USER);
    }

    private void updateShareLink(ShareLink link) {
        // A null link keeps the previous password and end time, but both views are still rewritten
        // from those fields.
        if (link != null) {
            password = link.getLinkPassword();
            linkEndTimestamp = link.getLinkEndTimestamp();
            linkAccessCountTextView.setText(getString(R.string.label_share_folder_accessible_count,
                    ShareConfig.getRemainingAccessCount(link)));
            linkAuthorityTextView.setText(ShareConfig.getAuthorityLabelByLevel(link.getAuthorityLevel()));
        }
        passwordTextView.setText(password);
        periodEndTextView.setText(linkEndTimestamp > 0
                ? DateFormat.getDateInstance().format(new Date(linkEndTimestamp)) : "");
    }

    /**
     * The edited memo only goes into the view model; nothing is sent until the share button is
     * pressed.
     */
    void editMemo() {
        String memo = viewModel.getMemo().getValue();
        showEditTextDialog(getString(R.string.hint_share_setting_memo), memo, hintString,
                CommonEditTextDialogFragment.TYPE.MEMO, null, true, new CommonEditTextDialogFragment.OnClickListener() {
                    @Override
                    public void onDoneEdit(String text) {
                        viewModel.getMemo().setValue(text);
                    }

                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void showCommonDialog(String title, String msg, String cancel, String ok,
                                                 boolean hasCheckBox, CommonDialogFragment.OnClickListener listener) {
                        showConfirmDialogFull(title, msg, cancel, ok, hasCheckBox, false, null, listener);
                    }
                });
    }

    void showLinkSharePage() {
        viewModel.getShareViewType().setValue(ShareViewType.LINK);
    }

    void showPasswordLinkSharePage() {
        viewModel.getShareViewType().setValue(ShareViewType.LINK_PASSWORD);
    }

    void showUserSharePage() {
        viewModel.getShareViewType().setValue(ShareViewType.TO_USER);
    }

    void showPasswordDialog() {
        LinkPasswordDialogFragment dialog = new LinkPasswordDialogFragment();
        // The dialog starts from the current password. OK replaces both the field and its text;
        // cancel leaves both as they were.
        dialog.setPassword(password);
        dialog.setDismissListener(new LinkPasswordDialogFragment.OnPasswordDialogDismissListener() {
            @Override
            public void onOkPasswordDialog(String value) {
                password = value;
                passwordTextView.setText(value);
            }

            @Override
            public void onCancelPasswordDialog() {
            }
        });
        dialog.show(getSupportFragmentManager(), "LinkPasswordDialogFragment");
    }

    void showEndPeriodSelectDialog() {
        LinkPeriodDialogFragment dialog = new LinkPeriodDialogFragment();
        if (linkEndTimestamp > 0) {
            dialog.setDate(new Date(linkEndTimestamp));
        }
        dialog.setDismissListener(new LinkPeriodDialogFragment.OnPeriodDialogDismissListener() {
            // GregorianCalendar takes a zero-based month and uses the device's time zone, and
            // month is passed exactly as the dialog reports it. The end is therefore 23:59:59
            // local time on the chosen day.
            @Override
            public void onOkPeriodDialog(int year, int month, int day) {
                // The link stays open until the end of the chosen day.
                linkEndTimestamp = new GregorianCalendar(year, month, day, 23, 59, 59).getTimeInMillis();
                periodEndTextView.setText(DateFormat.getDateInstance().format(new Date(linkEndTimestamp)));
            }

            @Override
            public void onCancelPeriodDialog() {
            }
        });
        dialog.show(getSupportFragmentManager(), "LinkPeriodDialogFragment");
    }

    void onClickUrlCell() {
        String url = viewModel.getShareUrl().getValue();
        // Nothing happens while there is no URL. Otherwise the URL goes out as a plain-text
        // ACTION_SEND through a chooser titled with the object name.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, metaObject.getObjectName()));
    }

    /**
     * The share is deleted only after the user confirms; dismissing the dialog does nothing.
     */
    void clickRemoveBtn() {
        DialogShower.showConfirmDialog(getSupportFragmentManager(), this,
                getString(R.string.label_link_delete_title),
                getString(R.string.label_link_delete_content, metaObject.getObjectName()),
                getString(R.string.btn_cancel), getString(R.string.btn_disconnect), false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean checked) {
                        viewModel.deleteShare();
                    }

                    @Override
                    public void onDismiss(boolean checked) {
                    }
                });
    }

    void onClickShareBtn() {
        ShareViewType type = viewModel.getShareViewType().getValue();
        String memo = viewModel.getMemo().getValue();
        // Only LINK_PASSWORD sends the password; LINK and TO_USER send null.
        String linkPassword = type == ShareViewType.LINK_PASSWORD ? password : null;
        boolean exists = viewModel.getShareObjectId().getValue() != null;
        // For example, TO_USER without a share object id creates a user share from
        // buildInviteRequests. LINK with an existing id updates the link with the memo, a null
        // password and linkEndTimestamp.
        if (type == ShareViewType.TO_USER) {
            if (exists) {
                viewModel.updateShareUsers(memo);
            } else {
                viewModel.createUserShare(memo, viewModel.buildInviteRequests());
            }
        } else if (exists) {
            viewModel.updateShareLink(memo, linkPassword, linkEndTimestamp);
        } else {
            viewModel.createLinkShare(memo, linkPassword, linkEndTimestamp);
        }
    }

    void goShareUserSettingActivity() {
        Intent intent = new Intent(this, InvitationSettingActivity.class);
        intent.putExtra("EXTRA_IS_DIRECTORY", Boolean.TRUE.equals(metaObject.isFolder()));
        intent.putExtra("extraObjectId", metaObject.getObjectId());
        List<ShareUser> users = viewModel.getShareUsers().getValue();
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied, and a missing
        // list is sent as empty.
        intent.putParcelableArrayListExtra("EXTRA_SHARE_OBJECT_ID", users == null ? new ArrayList<>() : new ArrayList<>(users));
        startActivityForResult(intent, REQUEST_INVITATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data replaces the user list; the getShareUsers observer
        // then refreshes the user count.
        if (requestCode == REQUEST_INVITATION && resultCode == Activity.RESULT_OK && data != null) {
            List<ShareUser> users = data.getParcelableArrayListExtra("EXTRA_SHARE_OBJECT_ID");
            viewModel.getShareUsers().setValue(users);
        }
    }
}
