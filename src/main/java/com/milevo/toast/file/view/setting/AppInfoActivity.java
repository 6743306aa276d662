/*
 * Shows the app version and an update button, and opens the open-source license page. The version
 * label gets the build type appended outside release builds. The update button is enabled only
 * when the server's current version compares higher than the installed one, and a click opens the
 * server's download URL in a viewer. Layout and view setup run in onCreate before init.
 */
package com.milevo.toast.file.view.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

public class AppInfoActivity extends BaseAppCompatActivity {

    @BindView(R.id.app_info_version)
    TextView mVersionTextView;

    @BindView(R.id.app_info_update_btn)
    Button mUpdateBtn;

    @BindView(R.id.app_info_law_btn)
    Button mLawBtn;

    private void init() {
        initToolbar();
        updateVersionInfo();
    }

    private void updateVersionInfo() {
        String versionName = DeviceInfo.getAppVersionName();
        String buildType = getString(R.string.build_type);
        String verionLabel = getString(R.string.label_current_version, versionName);
        boolean isEnable = true;

        // Outside release builds the build type is appended after an underscore, for example the
        // label followed by "_debug".
        if (!buildType.equals("release")) {
            verionLabel = verionLabel + "_" + buildType;
        }

        mVersionTextView.setText(verionLabel);

        // Without server version data the button keeps its layout state and text.
        if (AppSession.getToastVersion() != null && AppSession.getToastVersion().getCurrentVersion() != null) {
            // A result of zero or more disables the button; by its labels, the installed version
            // is then already the latest.
            if (StringUtils.compareVersions(versionName, AppSession.getToastVersion().getCurrentVersion()) >= 0) {
                isEnable = false;
            }
            mUpdateBtn.setEnabled(isEnable);
            mUpdateBtn.setText(isEnable ? R.string.label_update_latest_version : R.string.label_latest_version_already);
        }

        TouchEffectUtils.applyPressEffect(mLawBtn);
    }

    @OnClick(R.id.app_info_law_btn)
    public void clickLaw() {
        ActivityNavigator.openWebView(this, 0,
            getString(R.string.opensource_license_url), false);
    }

    @OnClick(R.id.app_info_update_btn)
    public void clickUpdate(View view) {
        // The download URL comes from the same session object, so a click without it does nothing.
        if (AppSession.getToastVersion() == null) {
            return;
        }

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSession.getToastVersion().getDownloadUrl()));
        startActivity(marketIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the normal back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid() returns true, onCreate stops here and no layout is inflated or
        // bound.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_app_info);
        init();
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
    protected void initToolbar() {
        super.initToolbar();
        // The toolbar may be null, so the back icon is set only when it exists.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        setToolbarTitle(getString(R.string.label_app_info));
    }
}
