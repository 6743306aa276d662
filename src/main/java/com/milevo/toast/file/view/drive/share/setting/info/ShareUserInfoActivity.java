/*
 * Shows who a shared object is shared with: the current user's own entry in header views, and
 * everyone else in a list with a count. onCreate lays out the screen, and init wires the toolbar,
 * list, loading bar and retry layout. observeViewModel then creates the ShareUserInfoViewModel
 * before loadShareObjectFromIntent asks it to load the id from the intent. Each loaded ShareInfo
 * runs through extractMyShareUser, moveMyShareUserToTop and showShareUserInfo in that order, all
 * working on the shared shareUsers and myShareUser fields. Load failures arrive through the error
 * event and end in handleLoadError.
 */
package com.milevo.toast.file.view.drive.share.setting.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.ShareErrorHelper;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.drive.share.setting.ShareUserType;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

import org.json.JSONException;

public class ShareUserInfoActivity extends BaseAppCompatActivity {

    @BindView(R.id.text_user_id)
    TextView myIdTextView;
    @BindView(R.id.img_authority)
    ImageView myAuthorityImageView;
    @BindView(R.id.text_user_share_count)
    TextView userShareCountTextView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    private ShareUserAdapter shareUserAdapter;
    private String shareObjectId;
    private ShareUser myShareUser;
    private List<ShareUser> shareUsers;
    private ShareUserInfoViewModel viewModel;

    /**
     * Finds the entry whose toUser exactly matches the session user's display id, keeps it in
     * myShareUser and removes it from shareUsers, so the list and its count cover only other
     * users. Example: four entries that include the current user leave three in the list. Nothing
     * happens when either the list or the session user is null.
     */
    private void extractMyShareUser() {
        User me = AppSession.getUser();

        if (shareUsers == null || me == null) {
            return;
        }

        for (ShareUser shareUser : shareUsers) {
            if (ObjectsCompat.equals(shareUser.getToUser(), me.getDisplayId())) {
                myShareUser = shareUser;
                break;
            }
        }

        if (myShareUser != null) {
            shareUsers.remove(myShareUser);
        }
    }

    /**
     * The header rows show myShareUser when extractMyShareUser found it. A null list only logs.
     */
    private void showShareUserInfo() {
        if (shareUsers == null) {
            BaseLog.d("shareUserList is null.");
            return;
        }

        // Called with false and no message, the opposite of the true plus message that
        // handleVolleyError passes on failure.
        setErrorLayoutMessage(false, null);
        shareUserAdapter.setShareUsers(shareUsers);

        if (myShareUser != null) {
            ShareUserType type = ShareUserType.of(myShareUser.getToUserLoginReferenceType());
            myIdTextView.setText(myShareUser.getToUser());
            myIdTextView.setCompoundDrawablesWithIntrinsicBounds(type.getShareIconRes(), 0, 0, 0);
            myAuthorityImageView.setImageResource(
                    ShareConfig.getAuthorityIconRes(myShareUser.getAuthorityLevel(), false));
        }

        // The count is taken after extractMyShareUser, so it excludes the current user.
        userShareCountTextView.setText(Html.fromHtml(getString(R.string.label_shared_user_now,
                shareUsers.size())));
    }

    /**
     * JSON parse failures show a toast and the empty state, and Volley failures go to
     * handleVolleyError. Anything else only shows the empty state, and that includes a null
     * throwable, since instanceof is false for null.
     */
    private void handleLoadError(Throwable throwable) {
        if (throwable instanceof JSONException) {
            BaseLog.d("JSON Error. - " + throwable.getMessage() + throwable);
            showErrorMessage(getString(R.string.no_response_error));
            setEmptyState(true, R.string.no_response_error);
        } else if (throwable instanceof VolleyError) {
            handleVolleyError((VolleyError) throwable);
        } else {
            setEmptyState(true, R.string.no_response_error);
        }
    }

    /**
     * handleNetworkError, inherited from the base activity, gets the first chance. Only when it
     * returns false does the error layout show a share-specific message, falling back to the
     * generic problem text when ShareErrorHelper returns null.
     */
    private void handleVolleyError(VolleyError error) {
        NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
        boolean isHandled = handleNetworkError(networkResponseError);

        if (!isHandled) {
            String errorMessage = ShareErrorHelper.getErrorMessage(networkResponseError);
            setErrorLayoutMessage(true, errorMessage == null ?
                    getString(R.string.error_problem) : errorMessage);
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getCloseIconResId());
        }

        setToolbarTitle(getString(R.string.btn_go_share_info));
    }

    /**
     * With no intent the screen closes with a toast, and an empty or missing id returns without
     * loading. viewModel must already exist here, which init ensures by calling observeViewModel
     * first.
     */
    private void loadShareObjectFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finishWithMessage(getString(R.string.no_permission_error));
            return;
        }

        shareObjectId = intent.getStringExtra("EXTRA_SHARE_OBJECT_ID");
        if (TextUtils.isEmpty(shareObjectId)) {
            return;
        }

        viewModel.loadShareInfo(shareObjectId);
    }

    private void setupRecyclerView() {
        shareUserAdapter = new ShareUserAdapter();
        recyclerView.setAdapter(shareUserAdapter);

        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        RecyclerViewHelper.addDivider(this, recyclerView, R.drawable.recycler_divider, false);
    }

    private void observeViewModel() {
        // ViewModelProvider keeps the instance across activity recreation, and the shareInfo
        // LiveData redelivers its last value to a newly registered observer.
        viewModel = new ViewModelProvider(this).get(ShareUserInfoViewModel.class);

        viewModel.getLoadingEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean loading) {
                // A null loading value counts as not loading.
                ShareUserInfoActivity.this.showLoading(loading == null ? false : loading);
            }
        });

        viewModel.getErrorEvent().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@Nullable Throwable throwable) {
                handleLoadError(throwable);
            }
        });

        viewModel.getShareInfo().observe(this, new Observer<ShareInfo>() {
            @Override
            public void onChanged(@Nullable ShareInfo shareInfo) {
                if (shareInfo != null) {
                    shareUsers = shareInfo.getShareUsers();
                    extractMyShareUser();
                    moveMyShareUserToTop();
                    showShareUserInfo();
                }
            }
        });
    }

    private void finishWithMessage(String errorMessage) {
        ToastHelper.showToastWithDuration(errorMessage, Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * Moves the entry returned by ShareConfig.findShareOwner to index 0 of shareUsers so it is
     * drawn first, and with no match the order stays unchanged. It runs after extractMyShareUser,
     * so it only searches the entries left after that removal.
     */
    private void moveMyShareUserToTop() {
        ShareUser shareOwner = ShareConfig.findShareOwner(shareUsers);
        if (shareOwner != null) {
            shareUsers.remove(shareOwner);
            shareUsers.add(0, shareOwner);
        }
    }

    private void init() {
        initToolbar();
        setupRecyclerView();
        initLoadingBar();
        // Retry reloads using the shareObjectId and viewModel fields. Both are set later in init,
        // before any tap can reach this listener.
        initErrorLayout(new ErrorEmptyLayout.OnTabListener() {
            @Override
            public void onClickRetry() {
                viewModel.loadShareInfo(shareObjectId);
            }
        });
        observeViewModel();
        loadShareObjectFromIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid returns true, setup is skipped and no layout is inflated.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_share_user_info);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar navigation icon, set to a close icon in initToolbar, acts like the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
