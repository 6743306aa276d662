/*
 * Help screen showing the app version and cells that open web pages, app info, or an account leave
 * flow. onCreate inflates the layout and calls init, and ButterKnife's binding attaches the
 * annotated click methods to their cells. Tapping leave shows a loading indicator and calls
 * checkTerminable. On success, the response body is parsed into a TerminableResponse and its
 * terminate URL opens in a web view. On failure, the loading indicator is hidden and a dialog
 * appears for either of two known error codes. Under a preview login, the leave and promotion
 * cells are hidden.
 */
package com.milevo.toast.file.view.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.service.TerminableResponse;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 도움말 및 기타 설정 Activity.
 */

public class HelpActivity extends BaseAppCompatActivity {

    @BindView(R.id.setting_cell_app_version)
    TextView appVersionTextView;

    @BindView(R.id.setting_cell_leave)
    TextView leaveTextView;

    @BindView(R.id.promotion_cell)
    TextView promotionTextView;

    private void init() {
        // Under a preview login, the leave and promotion cells are hidden, so neither the leave
        // flow nor the promotion page can be reached from this screen.
        boolean isPreview = LoginConfig.isPreviewLogin();

        initLoadingBar();

        // App Version
        appVersionTextView.setText(DeviceInfo.getAppVersionName());

        ViewUtils.setVisible(leaveTextView, !isPreview);
        ViewUtils.setVisible(promotionTextView, !isPreview);
    }

    private void onTerminateResponse(JSONObject response) {
        try {
            // The terminate data is read from the response's "body" object. If that object is
            // missing or malformed, a JSONException is raised and reported through
            // showErrorMessage.
            final TerminableResponse terminableResponse = JsonUtil.fromJsonObject(response.getJSONObject("body"), TerminableResponse.class);
            ActivityNavigator.startWebViewActivity(this, 3, terminableResponse.getTerminateUrl(), false);
        } catch (JSONException ex) {
            showErrorMessage("JSON Parsing Error - " + ex.getMessage());
        } finally {
            // The finally block hides the loading indicator on both the parse-success and
            // parse-failure paths.
            showLoading(false);
        }
    }

    private void onTerminateError(final VolleyError error) {
        // Loading is hidden before any error handling, so the indicator never outlives a failed
        // request.
        showLoading(false);

        final NetworkResponseError responseError = ErrorClassifier.toNetworkResponseError(error);
        // The detail codes are checked only when handleNetworkError returns false. Any code other
        // than the two below shows no dialog at all.
        if (!handleNetworkError(responseError)) {
            final String detailMessageCode = responseError.getDetailMessageCode();
            if (StringUtils.isEqual(detailMessageCode, "TERMINATE-0001")) {
                showConfirmDialogFull(getString(R.string.error_title_TERMINATE_0001), getString(R.string.error_message_TERMINATE_0001), null, getString(R.string.btn_ok), false, false, null, null);
            } else if (StringUtils.isEqual(detailMessageCode, "TERMINATE-0002")) {
                showConfirmDialogFull(getString(R.string.error_title_TERMINATE_0002), getString(R.string.error_message_TERMINATE_0002), null, getString(R.string.btn_ok), false, false, null, null);
            }
        }
    }

    @OnClick
    public void clickAppInfoCell() {
        ActivityNavigator.startAppInfo(this, 3);
    }

    @OnClick
    public void clickCs() {
        ActivityNavigator.startWebViewActivity(HelpActivity.this, 0, getString(R.string.cs_url), false);
    }

    @OnClick
    public void clickLeaveCell() {
        // Loading is shown before the request is sent, and both callbacks hide it again.
        showLoading(true);

        ApiRequests.checkTerminable(this::onTerminateResponse, this::onTerminateError);
    }

    @OnClick
    public void clickNotice() {
        ActivityNavigator.startWebViewActivity(HelpActivity.this, 0, getString(R.string.notice_url), false);
    }

    @OnClick
    public void clickPrivateTermCell() {
        ActivityNavigator.startWebViewActivity(this, 0, getString(R.string.private_policy_url), false);
    }

    @OnClick
    public void clickPromotion() {
        // This is the only web view opened with true as the last argument; every other cell passes
        // false.
        ActivityNavigator.startWebViewActivity(this, 0, getString(R.string.promotion_url), true);
    }

    @OnClick
    public void clickTermCell() {
        ActivityNavigator.startWebViewActivity(this, 0, getString(R.string.terms_url), false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The slide transition is applied after the base back handling finishes the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid returns true, the method returns before the layout is set, so init
        // and its views never run.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_setting_help);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The navigation icon is set only when the toolbar exists; the title is set either way.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        setToolbarTitle(getString(R.string.label_help));
    }
}
