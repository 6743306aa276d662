/*
 * Lets the user edit who a shared object is shared with, then hands the edited list back to the
 * caller. The incoming ShareUser list and flags go from the intent into InvitationViewModel, whose
 * users LiveData feeds InvitedUserAdapter. New ids pass validateInviteeId and a limit check before
 * viewModel.invite is called. Edits are recorded on the entries as INVITE, MODIFY or DELETE action
 * types, per row through the authority sheet or for all rows at once. onBackPressed returns the
 * list with RESULT_OK.
 */
package com.milevo.toast.file.view.drive.share.setting.invitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.SheetDialogs;
import com.milevo.toast.file.view.base.dialog.ShareErrorHelper;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.AuthoritySheetDialogFragment;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InvitationSettingActivity extends BaseAppCompatActivity {

    @BindView(R.id.layout_user_list)
    View userListLayout;
    @BindView(R.id.layout_empty)
    View emptyLayoutView;
    @BindView(R.id.btn_clear)
    View clearBtn;
    @BindView(R.id.btn_invitation_share)
    View invitationShareBtn;
    @BindView(R.id.text_change_all)
    View changeAllView;
    @BindView(R.id.edittext_invitee_id)
    EditText inviteeIdInputEditText;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.text_user_share_count)
    TextView userShareCountTextView;

    private boolean isDirectory;
    private InvitedUserAdapter invitedUserAdapter;
    private InvitationViewModel viewModel;

    /**
     * Keeps the count label in step with every adapter change; it is attached only between
     * onResume and onPause.
     */
    private RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateUserCount();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateUserCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateUserCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateUserCount();
        }
    };

    private InvitedUserAdapter.OnActionListener actionListener =
            new InvitedUserAdapter.OnActionListener() {
                @Override
                public void onActionButtonClicked(ShareUser shareUser) {
                    // Opens the authority sheet for one row. Choosing a level updates that row
                    // through the adapter, and removing the row also switches between the list and
                    // the empty layout.
                    SheetDialogs.showAuthoritySheet(getSupportFragmentManager(), shareUser, isDirectory,
                            new AuthoritySheetDialogFragment.OnActionItemClickListener() {
                                @Override
                                public void onAuthoritySelected(ShareUser shareUser, String selectedAuthority) {
                                    invitedUserAdapter.updateAuthority(shareUser, selectedAuthority);
                                }

                                @Override
                                public void onRemoveSelected(ShareUser shareUser) {
                                    invitedUserAdapter.removeUser(shareUser);
                                    setEmptyStateVisible(invitedUserAdapter.getItemCount() > 0);
                                }
                            });
                }
            };

    /**
     * Compares the count against the limit from ProductNoticeHelper. With a limit of 10, a count
     * of 9 allows one more invite and a count of 10 allows none.
     */
    private boolean canInviteMore(int currentCount) {
        return currentCount < ProductNoticeHelper.getLimit(Usage.SupplyType.SHARE_TYPE_USER_INV_COUNT);
    }

    /**
     * Rows marked DELETE keep their authority and action, and every other row takes the new level.
     * Rows already marked INVITE stay INVITE, and the rest become MODIFY. Example: INVITE a,
     * DELETE c, and b with any other action leave a as INVITE and b as MODIFY, both at the new
     * level, with c untouched.
     */
    private void applyAuthorityToAll(@NonNull List<ShareUser> users, String authority) {
        for (ShareUser shareUser : users) {
            if (shareUser.getActionType() == ShareUser.ActionType.DELETE) {
                continue;
            }
            shareUser.setAuthorityLevel(authority);
            if (shareUser.getActionType() != ShareUser.ActionType.INVITE) {
                shareUser.setActionType(ShareUser.ActionType.MODIFY);
            }
        }

        // The list was changed in place, so the adapter is told every position changed, and the
        // data observer then refreshes the count.
        invitedUserAdapter.notifyItemRangeChanged(0, users.size());
    }

    /**
     * Returns a code string that inviteUser switches on. The checks run in order: empty input,
     * then the user's own display id ignoring case, then an existing entry. An id that is already
     * present passes only when its entry is marked DELETE, so a removed user can be invited again.
     */
    private String validateInviteeId(String shareUserId) {
        User myInfo = AppSession.getUser();
        String shareUserIdFromMyInfo = myInfo == null ? "" : myInfo.getDisplayId();

        if (TextUtils.isEmpty(shareUserId)) {
            return "SHARE-000A"; // Empty Share User Error
        } else if (shareUserId.equalsIgnoreCase(shareUserIdFromMyInfo)) {
            return "INVITE-0003"; // Invite myself error.
        }

        List<ShareUser> userList = viewModel.getUsers().getValue();
        if (userList == null) {
            return "SUCCESS";
        }

        final ShareUser invitedUser = findInvitedUser(shareUserId, userList);

        if (invitedUser != null) {
            if (invitedUser.getActionType() == ShareUser.ActionType.DELETE) {
                return "SUCCESS";
            } else {
                return "INVITE-0001"; // Already invited user error.
            }
        }

        return "SUCCESS";
    }

    private ShareUser findInvitedUser(String shareUserId, List<ShareUser> shareUsers) {
        if (shareUsers == null) return null;

        for (ShareUser shareUser : shareUsers) {
            // Matching here is exact and case-sensitive, unlike the self check in
            // validateInviteeId.
            if (shareUser.getToUser().equals(shareUserId)) {
                return shareUser;
            }
        }

        return null;
    }

    /**
     * Server errors show a toast with the share-specific message for the classified error, and any
     * other throwable shows the generic no-response message.
     */
    private void handleInviteError(Throwable throwable) {
        if (throwable instanceof ServerError) {
            VolleyError error = (VolleyError) throwable;
            BaseLog.d("Invitation Error... : " + error);
            ToastHelper.showToastWithDuration(ShareErrorHelper.getErrorMessage(
                    ErrorClassifier.toNetworkResponseError(error)), Toast.LENGTH_SHORT);
        } else {
            showErrorMessage(getString(R.string.no_response_error));
        }
    }

    /**
     * observeViewModel must run before loadIntentData because it creates viewModel. LiveData
     * observers stay inactive until the activity is started, so the users set in loadIntentData
     * reach the adapter only after setupRecyclerView has created it.
     */
    private void initViews(Bundle savedInstanceState) {
        initToolbar();
        initLoadingBar();
        observeViewModel();
        loadIntentData();
        setupRecyclerView();
        setupInputListeners();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }

        setToolbarTitle(getString(R.string.label_invitation_title));
    }

    private void updateUserCount() {
        // Fills the label with the adapter's row count and the invite limit, in that order, and
        // renders the result as HTML.
        String shareCountText = getString(R.string.label_share_user,
                invitedUserAdapter.getItemCount(),
                ProductNoticeHelper.getLimit(Usage.SupplyType.SHARE_TYPE_USER_INV_COUNT));
        userShareCountTextView.setText(Html.fromHtml(shareCountText));
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            finishWithMessage(getString(R.string.no_permission_error));
            return;
        }

        // The intent carries the directory flag, the object id and the current ShareUser list. The
        // list sits under the EXTRA_SHARE_OBJECT_ID key, the same key onBackPressed uses to return
        // it.
        isDirectory = intent.getBooleanExtra("EXTRA_IS_DIRECTORY", false);
        String resourceId = intent.getStringExtra("extraObjectId");
        List<ShareUser> shareUsers =
                intent.getParcelableArrayListExtra("EXTRA_SHARE_OBJECT_ID");

        viewModel.setShareId(resourceId);
        viewModel.getUsers().setValue(shareUsers);
    }

    /**
     * Entries marked INVITE are dropped from the list outright, while all others stay and are
     * marked DELETE. Example: INVITE a and MODIFY b leave only b, now DELETE, so the adapter gets
     * one entry.
     */
    private void removeAllUsers(@NonNull List<ShareUser> users) {
        for (Iterator<ShareUser> iterator = users.iterator(); iterator.hasNext(); ) {
            ShareUser shareUser = iterator.next();
            if (shareUser.getActionType() == ShareUser.ActionType.INVITE) {
                iterator.remove();
            } else {
                shareUser.setActionType(ShareUser.ActionType.DELETE);
            }
        }

        invitedUserAdapter.setUsers(users);
        setEmptyStateVisible(invitedUserAdapter.getItemCount() > 0);
    }

    private void setupRecyclerView() {
        invitedUserAdapter = new InvitedUserAdapter(actionListener);
        recyclerView.setAdapter(invitedUserAdapter);

        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        RecyclerViewHelper.addDivider(this, recyclerView, R.drawable.recycler_divider, false);
    }

    /**
     * The argument means the list has rows: true shows the list and hides the empty layout, and
     * false does the reverse.
     */
    private void setEmptyStateVisible(boolean visible) {
        emptyLayoutView.setVisibility(visible ? View.GONE : View.VISIBLE);
        userListLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void observeViewModel() {
        // Each activity instance makes its own InvitationViewModel, which loadIntentData then
        // fills from the intent.
        viewModel = new InvitationViewModel();

        viewModel.getLoadingEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                InvitationSettingActivity.this.showLoading(loading != null && loading);
            }
        });

        viewModel.getErrorEvent().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                handleInviteError(throwable);
            }
        });

        viewModel.getUsers().observe(this, new Observer<List<ShareUser>>() {
            @Override
            public void onChanged(@Nullable List<ShareUser> shareUsers) {
                // Each new list replaces the adapter data, and then the count label and the list
                // or empty layout are refreshed.
                invitedUserAdapter.setUsers(shareUsers);
                updateUserCount();
                setEmptyStateVisible(invitedUserAdapter.getItemCount() > 0);
            }
        });
    }

    private void setupInputListeners() {
        inviteeIdInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action invites the typed id, just like the invite button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inviteUser();
                    return true;
                }

                return false;
            }
        });

        inviteeIdInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and invite buttons appear only while the field has text.
                boolean textEmpty = TextUtils.isEmpty(s);
                clearBtn.setVisibility(textEmpty ? View.GONE : View.VISIBLE);
                invitationShareBtn.setVisibility(textEmpty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void finishWithMessage(String errorMessage) {
        ToastHelper.showToastWithDuration(errorMessage, Toast.LENGTH_SHORT);
        finish();
    }

    @OnClick(R.id.btn_clear)
    public void clearId() {
        inviteeIdInputEditText.setText("");
    }

    @OnClick(R.id.btn_invitation_share)
    public void inviteUser() {
        // Does nothing while the inherited loading flag is set.
        if (loading) {
            return;
        }

        String shareUserId = inviteeIdInputEditText.getText().toString();

        String errorCode = validateInviteeId(shareUserId);

        // Each validation code maps to a toast. The two invite codes also clear the field, while
        // an empty id leaves it as it is.
        switch (errorCode) {
            case "SHARE-000A":
                ToastHelper.showToastWithDuration(
                        getString(R.string.message_empty_share_user), Toast.LENGTH_SHORT);
                break;
            case "INVITE-0001":
                ToastHelper.showToastWithDuration(
                        getString(R.string.message_already_invited_share_user),
                        Toast.LENGTH_SHORT);
                inviteeIdInputEditText.setText("");
                break;
            case "INVITE-0003":
                ToastHelper.showToastWithDuration(
                        getString(R.string.error_unable_invite_myself),
                        Toast.LENGTH_SHORT);
                inviteeIdInputEditText.setText("");
                break;
            default:
                // The limit is checked only after validation passes. At the limit the field is
                // cleared and nothing is sent.
                if (!canInviteMore(invitedUserAdapter.getItemCount())) {
                    ToastHelper.showToastWithDuration(
                            getString(R.string.message_limit_invited_share_user,
                                    ProductNoticeHelper.getLimit(
                                            Usage.SupplyType.SHARE_TYPE_USER_INV_COUNT)), Toast.LENGTH_SHORT);
                    inviteeIdInputEditText.setText("");
                    return;
                }

                // The field is cleared before the request, but shareUserId already holds the typed
                // text.
                inviteeIdInputEditText.setText("");
                viewModel.invite("SHARE", shareUserId);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // Returns the view model's current list, with its action tags, under the key
        // loadIntentData read it from. The cast expects an ArrayList, which is the type
        // getParcelableArrayListExtra produces.
        resultIntent.putParcelableArrayListExtra("EXTRA_SHARE_OBJECT_ID",
                (ArrayList<? extends Parcelable>) viewModel.getUsers().getValue());
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_share_user_setting);
        initViews(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaching here and reattaching in onResume pairs the registrations, so the observer is
        // never registered twice.
        invitedUserAdapter.unregisterAdapterDataObserver(adapterDataObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        invitedUserAdapter.registerAdapterDataObserver(adapterDataObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Delay both clearing focus and hiding the keyboard.
        inviteeIdInputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Without an input method manager, neither the focus nor the keyboard is touched.
                if (imm == null) return;

                inviteeIdInputEditText.clearFocus();
                imm.hideSoftInputFromWindow(inviteeIdInputEditText.getWindowToken(), 0);
            }
        }, 100);
    }

    @OnClick(R.id.text_change_all)
    public void showChangeAllPopup() {
        // A null user opens the sheet for all rows. Each choice applies to every entry in the view
        // model's list and does nothing when that list is null.
        SheetDialogs.showAuthoritySheet(getSupportFragmentManager(), null, isDirectory,
                new AuthoritySheetDialogFragment.OnActionItemClickListener() {
                    @Override
                    public void onAuthoritySelected(ShareUser shareUser, String selectedAuthority) {
                        List<ShareUser> users = viewModel.getUsers().getValue();
                        if (users == null) {
                            return;
                        }
                        applyAuthorityToAll(users, selectedAuthority);
                    }

                    @Override
                    public void onRemoveSelected(ShareUser shareUser) {
                        List<ShareUser> users = viewModel.getUsers().getValue();
                        if (users == null) {
                            return;
                        }
                        removeAllUsers(users);
                    }
                });
    }
}
