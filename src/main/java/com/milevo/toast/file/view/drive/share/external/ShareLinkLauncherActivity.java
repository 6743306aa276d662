/*
 * Opens a shared link received as the intent's data URI. The last path segment becomes the link id
 * and the share info is fetched. Depending on ownership and protection, the flow goes straight to
 * the file metadata, asks for a password, or requests a share token first. The token response
 * feeds the metadata request, and the metadata response picks a viewer, launches it and finishes
 * this activity. The fields shareInfo, password and shareToken carry state between these
 * asynchronous callbacks, so each request relies on the previous response having set them. Request
 * and parse failures all go through handleError.
 */
package com.milevo.toast.file.view.drive.share.external;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.EditTextListener;
import com.milevo.toast.file.common.view.LoadingIndicator;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareBaseMetaData;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.share.ShareToken;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.ShareErrorHelper;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkLauncherActivity extends BaseAppCompatActivity implements EditTextListener {

    @BindView(R.id.password_content_layout) View passwordContentLayout;
    @BindView(R.id.password_description_layout) View passwordDescriptionLayout;
    @BindView(R.id.password_scrollview) ScrollView passwordScrollView;
    @BindView(R.id.invalid_password) View invalidPasswordView;
    @BindView(R.id.password_edittext) EditText passwordEditText;
    @BindView(R.id.confirm_password_btn) Button confirmBtn;
    @BindView(R.id.icon_imageview) ImageView iconImageView;
    @BindView(R.id.file_name_textview) TextView fileNameTextView;
    @BindView(R.id.owner_textview) TextView ownerTextView;
    @BindView(R.id.share_warning_textview) TextView shareWarningTextview;

    /**
     * Created in setupPasswordInput and released in onDestroy; it sends keyboard callbacks to this
     * activity only between onResume and onPause.
     */
    private LoadingIndicator loadingIndicator;

    /**
     * Set only by parseIntentUrl; while it is null or empty, fetchShareInfo shows the error dialog
     * instead of calling the API.
     */
    private String shareLinkId;
    /**
     * Stays null until the user submits the form, so a token request for a link that needs no
     * password is sent with null.
     */
    private String password;
    private ShareInfo shareInfo;
    /**
     * Filled from the token response, forced to null in fetchMetaObject when the current user owns
     * the share, then passed to the metadata request and to the ShareContainer.
     */
    private String shareToken;
    private MetaObject metaObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid returns true, onCreate stops here, so neither the layout nor the
        // views, the loading indicator or the request chain are set up.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_share_link_launcher);

        init();
    }

    /**
     * Kept as one final instance so the exact same object can be removed in setupPasswordInput and
     * onDestroy.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The field is activated whenever it holds at least one character and deactivated
            // again when it is cleared.
            passwordEditText.setActivated(s.length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onDestroy() {
        if (loadingIndicator != null) {
            loadingIndicator.release();
        }

        // The field can be null here when the early return in onCreate skipped binding, so removal
        // is guarded.
        if (passwordEditText != null) {
            passwordEditText.removeTextChangedListener(passwordWatcher);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // The activity is detached before pausing so the indicator stops calling back into it;
        // onResume attaches it again.
        loadingIndicator.setKeyboardListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadingIndicator.setKeyboardListener(this);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getCloseIconResId());
        }
    }

    /**
     * Both confirm and dismiss finish the activity, so every path that shows this dialog ends the
     * share flow.
     */
    private void showErrorDialog(@StringRes int title, String message) {
        showConfirmDialogFull(getString(title), message, null, getString(R.string.btn_ok), false, false, null, new CommonDialogFragment.OnClickListener() {

            @Override
            public void onConfirm(boolean dontShowAgain) {
                finish();
            }

            @Override
            public void onDismiss(boolean dontShowAgain) {
                finish();
            }
        });
    }

    /* ==========================================================================
    Init. Event Listener
    ========================================================================== */
    private void init() {
        initToolbar();
        initLoadingBar();
        // A retry from the error layout restarts the chain at fetchShareInfo and reuses the
        // shareLinkId that was already parsed.
        initErrorLayout(() -> {
            fetchShareInfo();
        });
        setupToolbar();
        setupPasswordInput();
        // Runs last because it starts the first request, which needs the toolbar, loading bar and
        // password views prepared above.
        parseIntentUrl();
    }

    private void hideLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.show();
        }
    }

    private void parseIntentUrl() {
        final Uri data = getIntent().getData();
        if (data != null) {
            try {
                String url = data.toString();

                // A trailing slash is removed before the last segment is taken; for example
                // "x/s/abc/" becomes "x/s/abc" and then gives "abc". With no slash, lastIndexOf
                // gives -1 and the whole string is used. An empty string makes index and length
                // minus one both -1, so substring(0, -1) throws, the catch logs it, and
                // shareLinkId stays null.
                int index = url.lastIndexOf("/");
                if (index == (url.length() - 1)) {
                    url = url.substring(0, url.length() - 1);
                }

                index = url.lastIndexOf("/");
                shareLinkId = url.substring(index + 1);
            } catch (Exception e) {
                BaseLog.d("parseUrl: " + e);
            }
        }

        // Called even when there was no data or parsing failed, so fetchShareInfo is what reports
        // the missing id.
        fetchShareInfo();
    }

    /**
     * Toolbar 셋팅.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getCloseIconResId());
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_share_file);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    private void setupPasswordInput() {
        TouchEffectUtils.applyPressEffect(confirmBtn);
        // Removing before adding keeps the watcher registered once even if this method runs again.
        passwordEditText.removeTextChangedListener(passwordWatcher);
        passwordEditText.addTextChangedListener(passwordWatcher);
        loadingIndicator = new LoadingIndicator(this);
        // Posted so the call runs on a later pass of the UI thread instead of inside onCreate.
        passwordEditText.post(this::hideLoading);
    }

    private void showPasswordForm() {
        passwordScrollView.setVisibility(View.VISIBLE);
        passwordDescriptionLayout.setVisibility(View.VISIBLE);
        shareWarningTextview.setVisibility(View.VISIBLE);

        // When the base metadata is null, the icon and name keep their layout defaults and only
        // the owner line is filled.
        final ShareBaseMetaData shareBaseMetaData = shareInfo.getShareBaseMetaData();
        if (shareBaseMetaData != null) {
            String uiType;
            // Folders always use the FOLDER type name rather than the icon type sent by the
            // server.
            if (shareBaseMetaData.isFolder()) {
                uiType = FileTypeConfig.Type.FOLDER.name();
            } else {
                uiType = shareBaseMetaData.getIconType();
            }

            int typeIcon = ThumbnailConfig.getTypeIconRes(uiType, FileTypeConfig.Size.VIEW);
            iconImageView.setImageResource(typeIcon);
            fileNameTextView.setText(shareBaseMetaData.getObjectName());
        }

        // A null owner becomes an empty string so htmlEncode and the format string always receive
        // text.
        String ownerUserId = ShareConfig.getShareOwnerId(shareInfo);
        if (ownerUserId == null) {
            ownerUserId = "";
        }

        // the owner id comes from the server and is put into HTML, so escape it
        String ownerUserIdStr = getString(R.string.label_share_user_id, TextUtils.htmlEncode(ownerUserId));
        ownerTextView.setText(Html.fromHtml(ownerUserIdStr));

        // 비밀번호 Scr.
        passwordEditText.requestFocus();
        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is requested only when the input method service is available.
        if (imm != null) {
            imm.showSoftInput(passwordEditText, 0);
        }
    }

    private void showLoading() {
        showLoading(true);
        setEmptyState(false, -1);
    }

    /* ==========================================================================
    Public Event Listener
    ========================================================================== */

    @Override
    public void onCloseRequested() {
        // do not anything
    }

    @Override
    public void scrollToPasswordField(int keyboardHeight) {
        // Jumps with zero duration so scrollY becomes the field's top Y inside the scroll view,
        // keeping it visible above the keyboard.
        ObjectAnimator.ofInt(passwordScrollView, "scrollY",
                (int) passwordEditText.getY()).setDuration(0L).start();
    }

    @OnClick(R.id.confirm_password_btn)
    public void clickConfirmBtn() {
        // Any earlier wrong-password marker is hidden first; handleError shows it again if this
        // attempt is rejected the same way.
        invalidPasswordView.setVisibility(View.GONE);
        // An empty field only shows a toast and sends no request.
        if (passwordEditText.getText().length() > 0) {
            submitPassword(passwordEditText.getText().toString());
        } else {
            ToastHelper.showToastWithDuration(getString(R.string.label_empty_password), Toast.LENGTH_SHORT);
        }
    }

    /* ==========================================================================
    Api Request
    ========================================================================== */
    private void fetchShareInfo() {
        // 유효한 ID인 경우에만 API 호출
        if (TextUtils.isEmpty(shareLinkId)) {
            showErrorDialog(R.string.notification, getString(R.string.error_general_server));
        } else {
            showLoading();
            // A success goes on to onShareInfoResponse and a failure goes to handleError.
            ApiRequests.modifyShareShortUrl(shareLinkId,
                    this::onShareInfoResponse,
                    this::handleError
            );
        }
    }

    private void fetchMetaObject() {
        // With no base metadata the request is still sent, with an empty object id.
        String objectId = "";
        if (shareInfo.getShareBaseMetaData() != null) {
            objectId = shareInfo.getShareBaseMetaData().getObjectId();
        }

        // Owners fetch without a token; for everyone else the value stored by onTokenResponse is
        // kept.
        shareToken = ShareConfig.isOwnedByCurrentUser(shareInfo) ? null : shareToken;

        showLoading();
        ApiRequests.getFileMetadata(
                objectId,
                ObjectApiQueryBuilder.IncludeKey.values(),
                shareToken,
                this::onMetaObjectResponse,
                this::handleError
        );
    }

    /* ==========================================================================
    Api Response
    ========================================================================== */

    private void onShareInfoResponse(JSONObject obj) {
        showLoading(false);
        try {
            JSONObject body = obj.getJSONObject("body");
            shareInfo = JsonUtil.fromJsonObject(body, ShareInfo.class);

            // Owners skip the protection checks entirely.
            final boolean isOwner = ShareConfig.isOwnedByCurrentUser(shareInfo);
            final List<String> protectedBy = shareInfo.getShareProtectedBy();

            // The protected branch needs a non-empty list that is not exactly one NONE entry.
            // ["NONE"] reaches the error dialog, while ["PASSWORD"] or ["NONE", "PASSWORD"]
            // continue. A null or empty list also ends in the error dialog.
            if (isOwner) {
                fetchMetaObject();
            } else if ((protectedBy != null && protectedBy.size() != 0 &&
                    (!protectedBy.get(0).equals(ShareConfig.SHARE_PROTECTED_BY.NONE.name()) || protectedBy.size() != 1))) {

                // Without password protection the token is requested at once, with password still
                // null.
                if (ShareConfig.isLinkPasswordProtected(shareInfo)) {
                    showPasswordForm();
                } else {
                    requestShareToken();
                }
            } else {
                // error
                showErrorDialog(R.string.notification, getString(R.string.error_general_server));
            }
        } catch (JSONException | JsonParseException e) {
            // Parse failures are passed on as a null error so they reach the same dialog or layout
            // handling as network failures.
            handleError(null);
        }
    }

    private void requestShareToken() {
        showLoading();
        ApiRequests.getShareToken(shareInfo.getShareObjectId(),
                password,
                this::onTokenResponse,
                this::handleError);
    }

    private void submitPassword(String password) {
        // Stored in the field because requestShareToken reads the password from there.
        this.password = password;
        requestShareToken();
    }

    private void onTokenResponse(JSONObject obj) {
        showLoading(false);
        try {
            JSONObject body = obj.getJSONObject("body");
            ShareToken shareToken = JsonUtil.fromJsonObject(body, ShareToken.class);
            // The local variable shadows the field, so the explicit this is what stores the token
            // that fetchMetaObject reads next.
            this.shareToken = shareToken.getToken();
            fetchMetaObject();
        } catch (JSONException | JsonParseException e) {
            handleError(null);
        }
    }

    private void onMetaObjectResponse(JSONObject rs) {
        // If the activity is already finishing, the response is ignored and nothing is parsed or
        // launched.
        if (isFinishing()) {
            return;
        }
        showLoading(false);
        try {
            JSONObject body = rs.getJSONObject("body");
            metaObject = JsonUtil.fromJsonObject(body, MetaObject.class);

            // A trashed item shows the dialog, which finishes the activity instead of opening a
            // viewer.
            if (metaObject.isTrashed()) {
                showErrorDialog(R.string.notification, getString(R.string.not_exist_file_message));
            } else {
                openSharedFile();
            }
        } catch (JSONException | JsonParseException e) {
            handleError(null);
        }
    }

    private void openSharedFile() {
        final String driveId = metaObject.getDriveId();
        final String mimeType = metaObject.getObjectType();
        final String iconType = metaObject.getIconType();
        final String extension = PathUtils.getExtension(metaObject.getObjectName());
        final boolean isPhotoType  = FileTypeConfig.isImageType(iconType);
        final boolean isDocumentType  = FileTypeConfig.isDocumentExtension(extension);
        final boolean isVideoType  = FileTypeConfig.isVideoType(mimeType);
        final boolean isBookmarked = metaObject.isBookmarked();
        final String fileId = metaObject.getObjectId();
        final String fileName = metaObject.getObjectName();

        final ShareContainer shareContainer = new ShareContainer(shareInfo, shareToken, true, true);

        // The checks run in order and the first match wins: folder, photo, cloud file in the
        // browser, document, video, then the generic file viewer.
        if (metaObject.isFolder()) {
            ActivityNavigator.openFileList(this, 0, fileId, fileName, shareContainer);
        } else if (isPhotoType) {
            ActivityNavigator.openPhotoViewer(this, 0, fileId, null, null, null, metaObject, driveId, DRIVE_GATHER_TYPE.RECENT, true, shareContainer);
        } else if (FileTypeConfig.isCloudFile(iconType, metaObject.getMimeType(), driveId)) {
            ActivityNavigator.openBrowser(this, ApiConfig.DOCUMENT_WEBVIEW_URL.WEB_URL.getUrl(metaObject.getObjectId()));
        } else if (isDocumentType) {
            ActivityNavigator.openDocumentViewer(this, 0, fileId, null, driveId, isBookmarked, true, shareContainer);
        } else if (isVideoType) {
            ActivityNavigator.openVideoViewer(this, 3, fileId, null, driveId, true, shareContainer);
        } else {
            ActivityNavigator.openFileViewer(this, 0, fileId, null, driveId, true, shareContainer);
        }
        // Finishes after launching the viewer, so going back from the viewer does not return to
        // this screen.
        finish();
    }

    private void handleError(VolleyError error) {
        showLoading(false);
        final NetworkResponseError networkError = ErrorClassifier.toNetworkResponseError(error);

        // Error code "0" shows the retry layout, whose action init wired to fetchShareInfo.
        if (StringUtils.isEqual(networkError.getErrorCode(), "0")) {
            setErrorLayoutIcon(true, R.string.network_error, R.string.btn_retry);
        } else if (StringUtils.equalsNonNull(networkError.getErrorCode(), "401") &&
                StringUtils.equalsNonNull(networkError.getDetailMessageCode(), "SHARE-0008")) {

            // A 401 with detail code SHARE-0008 shows the inline marker and leaves the form open
            // for another attempt.
            invalidPasswordView.setVisibility(View.VISIBLE);
        } else {
            // Any other error shows the dialog, which finishes the activity on confirm or dismiss.
            showErrorDialog(R.string.notification, ShareErrorHelper.getErrorMessage(networkError));
        }
    }
}
