/*
 * Shows basic information about a drive on a settings screen, filling an embedded
 * DriveBasicInfoFragment. onCreate sets up the toolbar, the loading bar and the error layout. It
 * then either fetches the drive info from the service-about API or, after the activity is
 * recreated, reuses the copy saved under ARG_DRIVE_INFO in ParcelablePreferences. A successful
 * response is parsed from its body object into driveInfo and shown. A failure that the base
 * activity does not handle hides the content and shows a network-error empty state, whose retry
 * loads again.
 */
package com.milevo.toast.file.view.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.drive.mydrive.DriveBasicInfoFragment;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정-Toast File 정보
 */
public class ToastFileInfoActivity extends BaseAppCompatActivity {
    @BindView(R.id.content)
    View mContentView;

    private DriveBasicInfoFragment driveFragment;

    private DriveInfo driveInfo;

    private void restoreOrLoadDriveInfo(Bundle savedInstanceState) {
        // The fragment is looked up, not created, so it must already be attached under
        // drive_info_basic before showDriveInfo runs.
        driveFragment = (DriveBasicInfoFragment) getSupportFragmentManager().findFragmentById(R.id.drive_info_basic);

        if (savedInstanceState == null) {
            loadDriveInfo();
        } else {
            // The saved copy comes from ParcelablePreferences, not from the Bundle. If it is
            // missing, the screen loads from the network as on a first start.
            driveInfo = ParcelablePreferences.getParcelable("ARG_DRIVE_INFO", DriveInfo.class);
            if (driveInfo == null) {
                loadDriveInfo();
            } else {
                showDriveInfo();
            }
        }
    }

    private void showDriveInfo() {
        setEmptyState(false, -1);
        mContentView.setVisibility(View.VISIBLE);
        driveFragment.setDriveInfo(driveInfo);
        // Asks for the options menu to be rebuilt now that the info is shown.
        invalidateOptionsMenu();
    }

    private void setupContent(Bundle savedInstanceState) {
        initToolbar();
        initLoadingBar();
        // The retry in the error layout calls the same loadDriveInfo, so the loading guard also
        // covers retries.
        initErrorLayout(() -> loadDriveInfo());
        restoreOrLoadDriveInfo(savedInstanceState);
    }

    private void loadDriveInfo() {
        // While loading is set, this call does nothing, so a retry during a request does not send
        // a second one.
        if (loading) {
            return;
        }

        showLoading(true);

        // The drive the opener names (My drives' row), the user's own drive otherwise.
        String driveId = getIntent().getStringExtra("ARG_DRIVE_ID");
        ApiRequests.getServiceAboutV2(driveId != null ? driveId : DriveDeviceState.getInstance().getDriveId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The screen turned before this answer came: its new instance loads again.
                if (isDestroyed()) {
                    return;
                }
                // A missing or malformed body ends in the catch, where nothing is shown, but
                // finally still hides the loading bar.
                try {
                    JSONObject body = response.getJSONObject("body");
                    driveInfo = JsonUtil.fromJsonObject(body, DriveInfo.class);
                    showDriveInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    showLoading(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseLog.d("loadDriveAbout API failed. - " + ErrorClassifier.getErrorBody(error));
                NetworkResponseError networkResponseError = ErrorClassifier.toNetworkResponseError(error);
                showLoading(false);
                // When the base activity does not handle the error itself, the content is hidden
                // and the network-error empty state is shown instead.
                if (!handleNetworkError(networkResponseError)) {
                    mContentView.setVisibility(View.GONE);
                    setEmptyState(true, R.string.network_error);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_toast_file_info);
        setupContent(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // driveInfo is written on every save, even while it is still null; restoreOrLoadDriveInfo
        // then treats null as a reason to reload.
        ParcelablePreferences.setParcelable("ARG_DRIVE_INFO", driveInfo);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        setToolbarTitle(getString(R.string.label_drive_info));
    }
}
