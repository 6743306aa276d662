/*
 * Shows the connected drives with their storage usage, plus a switch for the duplicate-file rename
 * preference. onCreate lays out the screen and calls init, which creates the view model and
 * adapter before the first reloadDrives, because that method uses both. The drive list comes back
 * from the view model at once. Each drive's storage arrives later through the observed LiveData
 * and is handed to the adapter by drive id. reloadDrives runs again on every resume and on
 * drive-change AsyncJobEvent messages. Row clicks come back through the adapter's listener
 * interface and open either the drive detail screen or the add-service screen.
 */
package com.milevo.toast.file.view.setting.drive;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriveInfoActivity extends BaseAppCompatActivity implements DriveInfoAdapter.OnDriveActionListener {
    /**
     * Filled by DriveInfoActivity_ViewBinding and null before binding, which is why onMessageEvent
     * checks it.
     */
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.setting_item_duplicate_file_switch)
    SwitchCompat mDuplicateFileSwitch;

    private DriveInfoViewModel viewModel;

    private DriveInfoAdapter adapter;

    /**
     * The factory supplies the shared repository, and the provider keeps the same view model for
     * this activity across configuration changes. Because the observer is tied to this activity,
     * results are delivered only while it is active.
     */
    private void setupViewModel() {
        viewModel = new ViewModelProvider(this,
                new DriveInfoViewModel.DriveInfoViewModelFactory(
                        DriveInfoRepository.getInstance())).get(DriveInfoViewModel.class);

        viewModel.getResult().observe(this, this::onDriveInfoLoaded);

    }

    /**
     * The switch is set from the preference before its listener is attached, so this initial
     * setChecked does not write the preference back.
     */
    private void init() {
        setupViewModel();

        setupRecyclerView();

        mDuplicateFileSwitch.setChecked(AppPreferences.isRenameDuplicateFile());
        mDuplicateFileSwitch.setOnCheckedChangeListener(this::onDuplicateFileSwitchChanged);

        reloadDrives();
    }

    /**
     * Only successful results that carry data reach the adapter; null responses and errors are
     * dropped here. For example, a success for drive "d1" stores its Storage under "d1" and
     * redraws the drive rows.
     */
    private void onDriveInfoLoaded(Resource<DriveInfo> response) {
        if (response == null) {
            return;
        }

        if (response.status == Status.SUCCESS && response.data != null) {
            DriveInfo driveInfo = response.data;
            adapter.updateStorage(driveInfo.getDriveId(), driveInfo.getStorage());
        }
    }

    /**
     * Besides storing the chosen mode, this records that the user has made the setting at least
     * once.
     */
    private void applyDuplicateFileSetting(boolean isChecked) {
        AppPreferences.setRenameDuplicateFile(isChecked);
        AppPreferences.setDuplicateFileSettingDone();
    }


    private void onDuplicateFileSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        this.applyDuplicateFileSetting(isChecked);
    }

    private void setupRecyclerView() {
        adapter = new DriveInfoAdapter(this);
        mRecyclerView.setAdapter(adapter);
        RecyclerViewHelper.applyItemAnimator(mRecyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, mRecyclerView);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
    }

    /**
     * Opens the drive detail, or offers to add the service again when the drive can no longer be accessed.
     */
    @Override
    public void onDriveClick(MetaDrive drive) {
        // Checked before navigating, so an inaccessible drive never opens its detail screen.
        if (drive.canNotAccess()) {
            this.showConfirmDialogFull(getString(R.string.notification),
                    getString(R.string.drive_disconnect_error_message, drive.getDisplayName()),
                    null,
                    getString(R.string.btn_ok),
                    false,
                    false, null, new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean showAgainChecked) {
                            ActivityNavigator.openAddService(DriveInfoActivity.this, 0);
                        }

                        // Dismissing the dialog leaves the user on this screen with nothing
                        // changed.
                        @Override
                        public void onDismiss(boolean showAgainChecked) {
                        }
                    });
        } else {
            ActivityNavigator.openDriveDetail(this, 0, drive.getDriveId());
        }
    }

    /**
     * Callback of the Add Service item.
     */
    @Override
    public void onAddServiceClick() {
        ActivityNavigator.openAddService(this, 0);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation replaces the default exit
        // transition.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid returns true, neither layout nor init runs, so the views, view
        // model and adapter stay null.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_setting_drive_info);

        init();
    }

    /**
     * Reloads or refreshes the drive list when an async drive job reports a change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEvent event) {
        // Events can arrive before init has built the list and adapter; they are ignored until
        // then.
        if (this.mRecyclerView == null || this.adapter == null) {
            return;
        }

        // Events that add, delete or reconnect a drive reload the whole list and refetch storage.
        // A rename only rebinds the rows already shown.
        switch (event.type) {
            case CREATED_OR_SYNC:
            case DELETE_DRIVE:
            case RECONNECT_DRIVE:
                this.reloadDrives();
                break;

            case DRIVE_RENAME:
                this.adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list and storage are fetched again each time.
        this.reloadDrives();
    }

    /**
     * The list is replaced right away while the storage fetch runs in the background. Usage
     * already in the adapter's map stays keyed by drive id, so a row keeps its last known values
     * until a new result arrives.
     */
    protected void reloadDrives() {
        List<MetaDrive> driveList = viewModel.loadDrives();
        adapter.setDrives(driveList);
    }

    /**
     * Sets the back navigation icon and the toolbar title.
     */

    @Override
    protected void initToolbar() {
        super.initToolbar();

        // The back icon is set only when the base class provides a toolbar; the title is set
        // either way.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        this.setToolbarTitle(getString(R.string.label_drive_info));
    }
}
