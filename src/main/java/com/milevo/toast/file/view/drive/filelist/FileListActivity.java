/*
 * Sets up a folder screen in a fixed order: it reads the share from preferences, picks the share
 * menus, fills the share header, then attaches or finds FileListFragment and wires it to one
 * ChildFragmentListener. currentFragment links the activity to the fragment for back handling,
 * menu actions and select mode, and each of these skips the fragment while it is null.
 * bindShareHeader must run after shareInfo and shareContainer are set, since it reads both.
 */
package com.milevo.toast.file.view.drive.filelist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareUser;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;

/**
 * One drive folder outside the main tabs, usually a shared folder: the share header (title, memo,
 * period or users, the user's authority) above FileListFragment. The extras ARG_FOLDER_OBJECT_ID and
 * ARG_FOLDER_NAME go to the fragment; the share comes from ParcelablePreferences "ARG_SHARE_CONTAINER".
 */
public class FileListActivity extends BaseAppCompatActivity {
    CoordinatorLayout rootLayout;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout toolbarLayout;
    TabLayout shareTabLayout;
    ImageView toolbarBgImageView;
    View onlyUploadToolTipView;
    TextView shareTitleTextView;
    TextView shareMemoTextView;
    TextView shareInfoTextView;
    TextView shareSubInfoTextView;
    ImageView authorityImageView;
    View shareHasParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_file_list);
        // The share comes from preferences rather than the intent, so it is whatever was last
        // stored under ARG_SHARE_CONTAINER.
        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        shareInfo = shareContainer == null ? null : shareContainer.getShareInfo();
        if (shareInfo != null) {
            menuResId = R.menu.menu_share;
            moreMenuResId = R.layout.menu_share_more;
        }
        // Runs before the fragment is attached, and hides the whole header when there is no share.
        bindShareHeader();

        FileListFragment fragment;
        // On first creation a new fragment gets the intent extras. On recreation the restored one
        // is looked up by tag, and the result may be null.
        if (savedInstanceState == null) {
            fragment = new FileListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        } else {
            fragment = (FileListFragment) getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        }
        // One object serves as both arguments of initSelectModeBars and as the fragment's child
        // listener, so the bars and the fragment report to the same place.
        ChildFragmentListener listener = new ChildFragmentListener();
        initSelectModeBars(listener, listener);
        // When no fragment is found, currentFragment stays unset, and back, menu and select-mode
        // handling skip the fragment.
        if (fragment != null) {
            currentFragment = fragment;
            fragment.setChildListener(listener);
        }
    }

    /** The bottom bar offers a share's selected items only what the share's rights allow. */
    @Override
    protected void setSelectMode(boolean enabled, boolean selectAll, int menuRes, int[] excludeMenus) {
        super.setSelectMode(enabled, selectAll, menuRes, excludeMenus);
        // For a share, the bottom bar is given only the function ids ShareConfig returns for that
        // share.
        if (enabled && shareInfo != null) {
            bottomSelectModeBar.setVisibleItems(ShareConfig.getFunctionIdList(shareInfo));
        }
        // The fragment is told of every change, including leaving select mode.
        if (currentFragment != null) {
            currentFragment.onSelectAllChanged(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode. Only after that is the fragment asked, and the activity
        // closes only when there is no fragment or handleContentReplacement returns true.
        if (selectModeActive) {
            setSelectMode(false, false, -1, null);
        } else if (currentFragment == null || currentFragment.handleContentReplacement()) {
            super.onBackPressed();
        }
    }

    private void bindShareHeader() {
        // Everything after the early return may dereference shareInfo and shareContainer, because
        // a non-null shareInfo is only ever read from a non-null container.
        boolean hasShare = shareInfo != null;
        ViewUtils.setVisible(appBarLayout, hasShare);
        ViewUtils.setVisible(shareTabLayout, false);
        if (!hasShare) {
            ViewUtils.setVisible(onlyUploadToolTipView, false);
            ViewUtils.setVisible(shareHasParentView, false);
            return;
        }
        // The title prefers the share's base object name and falls back to the ARG_FOLDER_NAME
        // extra when the share has no base metadata.
        shareTitleTextView.setText(shareInfo.getShareBaseMetaData() == null ? getIntent().getStringExtra("ARG_FOLDER_NAME")
                : shareInfo.getShareBaseMetaData().getObjectName());
        shareMemoTextView.setText(shareInfo.getMemo());
        ViewUtils.setVisible(shareMemoTextView, !TextUtils.isEmpty(shareInfo.getMemo()));

        // Link shares show the end date and, when password-protected, the password label. User
        // shares show the authority label and the owner's target user, or empty text when no owner
        // is found.
        if (ShareConfig.isLinkShare(shareInfo)) {
            shareInfoTextView.setText(getString(R.string.label_share_end_date, ShareConfig.getLinkEndDateText(shareInfo)));
            ViewUtils.setVisible(shareSubInfoTextView, ShareConfig.isPasswordProtected(shareInfo));
            shareSubInfoTextView.setText(R.string.label_file_info_share_type_link_password);
        } else {
            ShareUser owner = ShareConfig.findShareOwner(shareInfo.getShareUsers());
            shareInfoTextView.setText(ShareConfig.getAuthorityLabel(shareInfo));
            shareSubInfoTextView.setText(owner == null ? "" : owner.getToUser());
        }

        // The icon is chosen by the authority level's enum name. -1 means no icon, which hides the
        // view instead of setting a resource.
        String level = ShareConfig.getAuthorityLevel(shareInfo).name();
        int iconRes = ShareConfig.getAuthorityIconRes(level, true);
        ViewUtils.setVisible(authorityImageView, iconRes != -1);
        if (iconRes != -1) {
            authorityImageView.setImageResource(iconRes);
        }
        // Upload-only members see a one-time hint that they cannot list the folder's files.
        boolean onlyUpload = "LEVEL_4".equals(level) && !AppPreferences.isAlreadyShownOnlyUploadTooltip();
        ViewUtils.setVisible(onlyUploadToolTipView, onlyUpload);
        // Only a folder opened inside a share (not the share's entrance) has a parent to go back to.
        ViewUtils.setVisible(shareHasParentView, !shareContainer.isShareEntrance());
    }

    @Override
    protected void onItemIdSelected(int id) {
        // Menu actions are ignored until a fragment is attached.
        if (currentFragment == null) {
            return;
        }
        if (id == R.id.detail_info) {
            // Opens the info screen for getSelectedFolderId together with the current share
            // container, which may be null.
            ActivityNavigator.openFileInfo(this, 3, getSelectedFolderId(), shareContainer, false);
        } else if (id == R.id.select) {
            currentFragment.onRefresh();
        } else if (id == R.id.sort && !selectModeActive) {
            // Sorting is offered only outside select mode, and the chosen index goes to the
            // fragment's onPageChanged.
            showSortSheet(SortSheetDialogFragment.SortType.TYPE_NORMAL, (view, index) -> currentFragment.onPageChanged(index));
        }
    }

    /**
     * Reuses back handling, so select mode is left first and the fragment decides whether the
     * activity closes.
     */
    void moveToParent() {
        onBackPressed();
    }

    /**
     * Records that the hint was shown before hiding it, so later bindShareHeader calls keep it
     * hidden.
     */
    void closeOnlyUploadTooltip() {
        AppPreferences.setAlreadyShownOnlyUploadTooltip(true);
        ViewUtils.setVisible(onlyUploadToolTipView, false);
    }

    /**
     * Changes only the select-mode menu: share folders get the share variant and other folders the
     * normal one.
     */
    private class ChildFragmentListener extends ScreenChildListener {
        ChildFragmentListener() {
            super(FileListActivity.this);
        }

        @Override
        protected int getSelectModeMenu() {
            return shareInfo != null ? R.menu.bottom_share_select_mode_menu : R.menu.bottom_select_mode_menu;
        }
    }
}
