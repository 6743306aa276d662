/*
 * Shows one web page in a WebView, loading the URL from the launching intent with extra
 * identifying headers, and connects that page to native screens and features. A WebViewClient
 * sorts each link: mail, phone, "intent:" and "aosapp:" links go to native handlers, same-host
 * links are reloaded with the headers, and anything else loads plainly. Page scripts call back
 * through the object registered as "ClientOS" to change the toolbar, close the screen, return
 * results or open other screens. Image picking goes through startActivityForResult. Results for
 * request 2000 are handed to the WebView's file-chooser callback, while camera and album results
 * are pushed into the page's openFile function. onCreate must set url and the URL-derived flags
 * before init and setupWebView run, because the toolbar and the first load both read them.
 */
package com.milevo.toast.file.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.util.ObjectsCompat;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.BitmapUtils;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.WebViewChecker;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.login.payco.PaycoIdWrapper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.pridalio.android.paycoid.Errors;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseAppCompatActivity {

    /**
     * Request codes for the page-driven attach flow; both results go to handleAttachResult. The
     * WebView's own file chooser uses the literal 2000 instead.
     */
    private static final int REQUEST_CODE_ALBUM = 2001;
    private static final int REQUEST_CODE_CAMERA = 2002;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.webview)
    WebView webView;

    /**
     * Set once in onCreate by substring checks on url; they decide history clearing on back, the
     * title, the toolbar and transitions.
     */
    private boolean isCustomerService = false;
    private boolean isMyInfo = false;
    private boolean isOauth = false;
    private boolean isLab = false;
    /**
     * Set by showNetworkError and cleared at every onPageStarted. While true, onPageFinished
     * leaves the error layout in place and showNetworkErrorDelayed posts nothing.
     */
    private boolean hasNetworkError = false;
    /**
     * Target file given to the camera via EXTRA_OUTPUT; it is used as the result when the camera
     * returns no data.
     */
    private Uri cameraImageUri = null;

    /**
     * Pending file-chooser answers. Each must be answered exactly once and then set to null in
     * handleFileResult or handleFilesResult; onActivityResult picks whichever is non-null.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Final page URL after optional bridge wrapping. It is also the reference host for isSameHost.
     */
    private String url;
    /**
     * Main-thread handler created in setupWebView; posts through it work only after that call.
     */
    private Handler mainHandler;
    private boolean slideTransition;
    /**
     * Defaults to true from the intent. It is turned off for customer-service lab pages and before
     * opening the CS screen, so shared cookies survive.
     */
    private boolean clearDataOnExit;
    private boolean isLoginFlow;
    /**
     * Written only by the page through setGoBack. Until the page sets it, back closes the screen
     * instead of walking web history.
     */
    private boolean goBackEnabled;

    /**
     * Matched by name, case-insensitively, against the string a page passes to goView.
     * handleGoView has no branch for MY_PAGE.
     */
    public enum GO_VIEW_TYPE {
        MY_PAGE, MAIN, CS, PRODUCT_CATALOG,
    }

    public class FileChooserChromeClient extends WebChromeClient {
        /**
         * Keeps the WebView's callback and opens the image chooser. Returning true tells the
         * WebView the app will answer filesCallback itself.
         */
        @Override
        public boolean onShowFileChooser(WebView webView,
                ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            filesCallback = filePathCallback;

            openImageChooser();
            return true;
        }
    }

    /**
     * Builds "javascript:func()" or "javascript:func(parameters)". parameters is inserted as raw
     * script text, so callers must quote string arguments themselves. The script result is
     * ignored. Before KitKat the script is run by loading it as a URL.
     */
    private void evaluateScript(String func, String parameters) {
        String scriptString;
        if (parameters == null) {
            scriptString = StringUtils.concat("javascript:", func, "()");
        } else {
            scriptString = StringUtils.concat("javascript:", func, "(", parameters, ")");
        }

        if (VersionUtils.isAtLeastKitKat()) {
            webView.evaluateJavascript(scriptString, value -> {
            });
        } else {
            webView.loadUrl(scriptString);
        }
    }

    /**
     * Decodes the picked image, re-encodes it as JPEG at quality 100 and returns Base64 without
     * line breaks, so it fits inside a single-quoted JS string. Any failure returns "", which
     * sendImageToWeb treats as nothing to send.
     */
    private String encodeAttachedImage(Uri fileUri) {
        try {
            Bitmap bitmap = BitmapUtils.decodeUriFileDescriptor(this, fileUri);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();

            return Base64.encodeToString(b, Base64.NO_WRAP);

        } catch(Exception e) {
            BaseLog.d("Failed to encode attached file : ", e);
        }
        return "";
    }

    private Uri createImageUri() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ToastFile");
        if (!file.exists()) {
            file.mkdirs();
        }

        File imageFile = new File(file + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");

        return VersionUtils.isAtLeastNougat()
               ? FileProvider.getUriForFile(this, FileUriResolver.getFileProviderAuthority(getApplicationContext()), imageFile)
               : Uri.fromFile(imageFile);
    }

    /**
     * On the landing pages (my-info, CS URL, lab tags) history is cleared first, so back leaves
     * the screen instead of going to earlier pages. Web history is used only when the WebView can
     * go back, the screen slides, and the page has enabled going back. Otherwise the activity
     * closes, with a slide-out animation if it slid in.
     */
    private void handleBackNavigation() {
        String url = webView.getUrl();
        if ((isMyInfo && url.contains("/myinfo.nhn?")) || (isCustomerService && url.contains(getString(R.string.cs_url)))
            || (isLab && url.endsWith("/lab/tags"))) {
            webView.clearHistory();
        }

        if (!webView.canGoBack() || !slideTransition || !goBackEnabled) {
            super.onBackPressed();

            if (slideTransition) {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            webView.goBack();
        }
    }

    private void handleAppUri(Uri uri) {
        String fn = uri.getQueryParameter("fn");
        String param = uri.getQueryParameter("param");
        if (!TextUtils.isEmpty(param)) {
            if (ObjectsCompat.equals(fn, "openFile")) {
                if (ObjectsCompat.equals(param, "photo")) {
                    openGallery();
                } else if (ObjectsCompat.equals(param, "camera")) {
                    openCamera();
                }
            }
        }
    }

    /**
     * The camera usually returns no data when EXTRA_OUTPUT was set, so a null intent or null data
     * falls back to cameraImageUri. A cancelled result sends nothing to the page, and any
     * exception is only logged.
     */
    private void handleAttachResult(int resultCode, Intent data) {
        try {
            Uri fileUri = null;
            if (RESULT_OK == resultCode) {
                if (data == null || data.getData() == null) {
                    fileUri = cameraImageUri;
                } else {
                    fileUri = data.getData();
                }
            }

            if (fileUri != null) {
                String encodedImage = encodeAttachedImage(fileUri);
                String attachedPath = PathUtils.getPathFromUri(this, fileUri);
                sendImageToWeb(attachedPath, encodedImage);
            }
        } catch (Exception e) {
            BaseLog.d("get attached file error - ", e);
        }
    }

    /**
     * A fast device shows the error at once and others after 100 ms. If the error is already
     * showing, nothing more is queued.
     */
    private void showNetworkErrorDelayed() {
        if (hasNetworkError) {
            return;
        }

        int delayTime = VersionUtils.isHighPerformanceDevice() ? 0 : 100;
        mainHandler.postDelayed(() -> {
            showNetworkError();
        }, delayTime);
    }

    private void handleIntentUri(Uri uri) {
        try {
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            String packageName = intent.getPackage();

            if (packageName == null) {
                return;
            }

            final PackageManager manager = getPackageManager();
            if (manager.getLaunchIntentForPackage(packageName) != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                String marketUrl = "market://details?id=" + packageName;
                intent.setData(Uri.parse(marketUrl));

                startActivity(intent);
            }

        } catch (URISyntaxException | ActivityNotFoundException e) {
            BaseLog.d("WebView handleIntentUri Error : " + uri.toString(), e);

            showNetworkErrorDelayed();
        }
    }

    /**
     * Answers the single-Uri chooser callback. null means cancel. The callback is always called
     * and then cleared so the WebView can open a chooser again.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;

        if (resultCode == RESULT_OK) {
            try {
                result = data == null ? cameraImageUri : data.getData();

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        fileCallback.onReceiveValue(result);
        fileCallback = null;
    }

    /**
     * Delivers either the camera file, the ClipData items from a multi-select, or the single data
     * URI. When both ClipData and a data string exist, the single data URI is what is sent. null
     * signals cancel, and the callback is always answered then cleared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFilesResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            try {
                if (data == null) {
                    results = new Uri[]{cameraImageUri};

                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        filesCallback.onReceiveValue(results);
        filesCallback = null;
    }

    /**
     * Turns off caching (no-cache loads, no app cache), enables JavaScript and DOM storage, and
     * exposes WebAppInterface to pages as "ClientOS". Both clients are installed before
     * loadMainUrl, so the first load is already routed and error-checked.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        mainHandler = new Handler(Looper.getMainLooper());

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.addJavascriptInterface(new WebAppInterface(), "ClientOS");
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollbarFadingEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the error page's own load also finishes; returning here keeps the
                // error layout visible and the WebView hidden.
                if (hasNetworkError) {
                    return;
                }

                showLoading(false);
                setErrorLayoutIcon(false, -1, -1);

                // OAuth pages keep the fixed login title set in setupToolbar.
                if (!isOauth) {
                    setPageTitle(view.getTitle());
                }

                // showNetworkError hides the WebView. After a successful reload it reappears 800
                // ms after the page finishes, not at once.
                if (webView.getVisibility() == View.GONE) {
                    mainHandler.postDelayed(this::showWebView, 800);
                }
            }

            private void showWebView() {
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared at the start of each load so a retry after an error can finish and show
                // normally.
                hasNetworkError = false;
                super.onPageStarted(view, url, favicon);

                showLoading(true);
                setErrorLayoutIcon(false, -1, -1);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BaseLog.d("WebView onReceivedError : " + failingUrl + ", errorCode: " + errorCode + ", description: " + description);

                showNetworkErrorDelayed();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mailto:")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } else if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.startsWith("intent:")) {
                    Uri uri = Uri.parse(url);
                    handleIntentUri(uri);
                } else if (url.startsWith("aosapp:")) {
                    Uri uri = Uri.parse(url);
                    handleAppUri(uri);
                } else if (isSameHost(url)) {
                    view.loadUrl(url, buildHeaders());
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            // Newer callback, which also fires for failing subresources such as images, so any
            // failed resource can replace the page with the error layout.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {

                if (VersionUtils.isDebugLogEnabled()) {
                    BaseLog.d("WebView onReceivedError : " + request.getUrl() + ", errorCode: " + error.getErrorCode() + ", description: " + error.getDescription());
                }

                if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.LOLLIPOP_MR1)) {
                    showNetworkErrorDelayed();
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                if (uri.toString().startsWith("mailto:")) {
                    startActivity(new Intent(Intent.ACTION_SENDTO, uri));
                } else if (uri.toString().startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, uri));
                } else if (uri.toString().startsWith("intent:")) {
                    handleIntentUri(uri);
                } else if (uri.toString().startsWith("aosapp:")) {
                    handleAppUri(uri);
                } else if (isSameHost(uri.toString())) {
                    view.loadUrl(uri.toString(), buildHeaders());
                } else {
                    view.loadUrl(uri.toString());
                }

                return true;
            }
        });

        webView.setWebChromeClient(new FileChooserChromeClient());

        loadMainUrl();
    }

    private boolean isSameHost(String target) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /**
     * Treats the string as an intent action and reports whether any activity matches with
     * MATCH_DEFAULT_ONLY; used to check for a camera app before capture.
     */
    private boolean canResolveIntent(String uri) {
        final PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(uri);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Hides the WebView behind the error layout. Its refresh button, wired in init, calls
     * reloadPage.
     */
    private void showNetworkError() {
        hasNetworkError = true;

        showLoading(false);
        setErrorLayoutIcon(true, R.string.network_error, R.string.btn_refresh);
        webView.setVisibility(View.GONE);
    }

    private void reloadPage() {
        webView.reload();
    }

    /**
     * Shows a back arrow when the page can go back and a close icon otherwise. It also sets
     * goBackEnabled, which handleBackNavigation checks.
     */
    private void updateGoBackIcon(boolean canGoBack) {
        int iconResId = canGoBack ? getBackIconResId() : getCloseIconResId();
        toolbar.setNavigationIcon(iconResId);

        goBackEnabled = canGoBack;
    }

    private void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Clears history, cache, cookies and web databases before the first load, so each opening
     * starts without earlier session data.
     */
    private void loadMainUrl() {
        showLoading(true);
        clearWebData();

        webView.loadUrl(url, buildHeaders());
    }

    /**
     * Request codes other than camera and album show nothing.
     */
    private void showPermissionError(int requestCode) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            MessageHelper.showToastRes(R.string.message_camera_not_available);
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            MessageHelper.showToastRes(R.string.message_album_not_available);
        }
    }

    /**
     * Checks first for an app that handles capture. A new target file is made for every attempt,
     * so cameraImageUri always points at the latest one.
     */
    private void openCamera() {
        if (canResolveIntent(MediaStore.ACTION_IMAGE_CAPTURE)) {
            cameraImageUri = createImageUri();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            try {
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
            } catch (Exception e) {
                BaseLog.d("openCameraForAttach Error - ", e);
                showPermissionError(REQUEST_CODE_CAMERA);
            }
        } else {
            showPermissionError(REQUEST_CODE_CAMERA);
        }
    }

    private void init() {
        setupToolbar();
        initLoadingBar();
        initErrorLayout(() -> {
            reloadPage();
        });

    }

    /**
     * Builds a chooser whose main choice is picking an openable image. The camera capture intent
     * is added as an extra initial choice, so the user can take or pick a photo. Request code 2000
     * sends the result to the file-chooser callbacks.
     */
    private void openImageChooser() {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ToastFile");
            if(!file.exists()) {
                file.mkdirs();
            }

            cameraImageUri = createImageUri();

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {takePictureIntent});

            startActivityForResult(chooserIntent, 2000);

        } catch (Exception e) {
            BaseLog.d("openImageChooser> Exception:" + e);
        }
    }

    /**
     * Opens a picker for openable images. A launch failure, such as no matching app, shows the
     * album-unavailable toast.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        try {
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (Exception e) {
            showPermissionError(REQUEST_CODE_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2000) {
            if (fileCallback == null && filesCallback == null) {
                return;
            }

            if (fileCallback != null) {
                handleFileResult(requestCode, resultCode, data);
            } else {
                handleFilesResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_ALBUM) {
            handleAttachResult(resultCode, data);
        }
    }

    /**
     * Clears cookies through the shared CookieManager, so cookies of every WebView in the app are
     * removed. Older versions use removeAllCookie and a sync through CookieSyncManager; newer ones
     * use removeAllCookies. Old WebView database files are also deleted by name.
     */
    private void clearWebData() {
        // Clear cache
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
        }

        // Clear Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are still accepted after clearing, so the following load can set a fresh
        // session.
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.createInstance(this).sync();
        }

        // Clear Database
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");
    }

    /**
     * Calls the page as openFile(0,'path','data:image/jpeg;base64,...'). Nothing is sent if the
     * path could not be resolved or encoding returned "".
     */
    private void sendImageToWeb(String fileUri, String base64Image) {
        if (TextUtils.isEmpty(fileUri) || TextUtils.isEmpty(base64Image)) {
            return;
        }

        String param = String.format("0,'%s','%s'", fileUri, String.format("data:image/jpeg;base64,%s", base64Image));
        evaluateScript("openFile", param);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isAppLaunchValid() || !WebViewChecker.isWebViewAvailable(this)) {
            return;
        }

        Intent intent = getIntent();
        initLayout(R.layout.activity_webview);

        url = intent.getStringExtra("ARG_URL");
        clearDataOnExit = intent.getBooleanExtra("ARG_SHOULD_REMOVE_WEB_VIEW_DATA", true);

        if (intent.getBooleanExtra("ARG_SHOULD_LOGIN_BRIDGE", false)) {
            // Wraps the target: it is URL-encoded as UTF-8 and inserted into the bridge URL
            // resource, so the bridge page receives it as a parameter.
            url = getString(R.string.bridge_url, UrlCodecUtils.urlEncodeWithCharset(url, "utf-8")) ;
        }

        isLoginFlow = intent.getBooleanExtra("ARG_IS_LOGIN_FLOW", false);

        boolean isLoginBridgeUrl = url.contains("/login/bridge");
        isCustomerService = url.contains("files-private.example/storage");
        isMyInfo = url.contains("/member/myInfo");
        isOauth = url.contains("/oauth/");

        boolean isReportPage =  url.contains("/customer/reportFile");
        // "%2Flab" catches "/lab" after it was encoded into a bridge URL.
        isLab = url.contains("/lab") ||  url.contains("%2Flab");
        // Slides for my-info, or for bridge pages outside the login flow that are not report
        // pages. Example: a bridge URL with isLoginFlow false and no "/customer/reportFile"
        // slides.
        slideTransition = isMyInfo || ((isLoginBridgeUrl) && (!isLoginFlow) && (!isReportPage)) ;

        boolean isCustomerServiceLab = isCustomerService && url.contains("file_lab");
        if (isCustomerServiceLab) {
            // Keep the web data when the lab page is opened from customer service
            clearDataOnExit = false;
        }

        init();
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        // Clears shared web data only when asked. Screens that turned the flag off leave cookies
        // for the next WebView.
        if (clearDataOnExit) {
            clearWebData();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (itemId == R.id.close) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts to the main thread because the page may call this from the JavaScript bridge thread. A
     * null title or missing action bar leaves the title unchanged.
     */
    public void setPageTitle(String title) {
        if (getSupportActionBar() != null && title != null) {
            mainHandler.post(() -> setActionBarTitle(title));
        }
    }

    /**
     * Slide screens start with a back icon and others with a close icon. Lab pages hide the whole
     * included toolbar, and my-info pages use the close menu through menuResId.
     */
    private void setupToolbar() {
        toolbar.setNavigationIcon(slideTransition ? getBackIconResId() : getCloseIconResId());
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            String title = isOauth ? getString(R.string.title_service_login) : "";
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(false);
        }

        if (isLab) {
            View toolbarInclude = findViewById(R.id.include_toolbar);
            if (toolbarInclude != null) {
                toolbarInclude.setVisibility(View.GONE);
            }
        }

        if (isMyInfo) {
            menuResId = R.menu.menu_close;
        }
    }

    /**
     * Builds a fresh map each time. X-AUTH-TOKEN is added only when a login id is stored; the
     * client id, OS, app version and device id are always included. These headers go only with the
     * main URL and same-host links.
     */
    protected Map<String, String> buildHeaders() {
        String loginClientId = LoginConfig.getLoginId();
        String neoClientId = AppApplication.appContext.getString(R.string.neoid_client_id);

        Map<String, String> additionalHeaderItems = new HashMap<>();
        if (loginClientId != null) {
            additionalHeaderItems.put("X-AUTH-TOKEN", loginClientId);
        }
        additionalHeaderItems.put("X-AUTH-CLIENT_ID", neoClientId);
        additionalHeaderItems.put("clientOs", "android");
        additionalHeaderItems.put("clientVersion", DeviceInfo.getAppVersionName());
        additionalHeaderItems.put("deviceId", AppSession.getAccountId());

        return additionalHeaderItems;
    }

    // Javascript Interface
    public class WebAppInterface {

        /**
         * Methods here run on a WebView background thread, not the UI thread, so view work is
         * posted or run with runOnUiThread.
         */
        @JavascriptInterface
        public void setGoBack(boolean canGoBack) {
            setGoBackState(canGoBack);
        }

        @JavascriptInterface
        public void setTitle(String title) {
            setPageTitle(title);
        }

        @JavascriptInterface
        public void clearHistory() {
            runOnUiThread(() -> {
                webView.clearHistory();

                if (!isOauth) {
                    setPageTitle(webView.getTitle());
                }
            });
        }

        @JavascriptInterface
        public void onBackPressed(final String key) {
            runOnUiThread(() -> {
                if ("CLOSE_WEBVIEW".equals(key)) {
                    WebViewActivity.this.finish();
                } else if ("HISTORICAL_BACK".equals(key)) {
                    handleBackNavigation();
                }
            });
        }

        @JavascriptInterface
        public void goView(String type) {
            handleGoView(type);
        }

        @JavascriptInterface
        public void goMyPage() {
            handleGoMyPage(null);
        }

        @JavascriptInterface
        public void goMyPage(String type) {
            handleGoMyPage(type);
        }

        @JavascriptInterface
        public void launchWebBrowser(String url) {
            if (url != null) {
                ActivityNavigator.openBrowser(WebViewActivity.this, url);

            }
        }

        @JavascriptInterface
        public void logEvent(String eventName) {
            FirebaseAnalyticsLogger.logEventByName(eventName);
        }

        @JavascriptInterface
        public void onSuccess(String accessToken) {
            if (!isLoginFlow) {
                return;
            }

            // 토큰을 결과 값으로 전달하고 창을 닫는다.
            Intent resultData = new Intent();
            resultData.putExtra("ARG_ACCESS_TOKEN", accessToken);

            setResult(RESULT_OK, resultData);
            finish();
        }

        @JavascriptInterface
        public void onFailure(String json) {
            if (!isLoginFlow) {
                return;
            }

            BaseLog.d("Apple login onFailure: " + json);
            finish();
        }

        @JavascriptInterface
        public void receiveConnectResult(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String driveInfo = jsonObject.getJSONObject("driveInfo").toString();

                showSnackbar(driveInfo);

            } catch (JSONException e) {
                BaseLog.d("Dropbox Add JSON Error!! - " + e.getMessage(), e);

            } finally {
                WebViewActivity.this.finish();
            }
        }

        @JavascriptInterface
        public void onConfirm() {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ARG_URL", url);

            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void terminateService() {
            LoginCallback<Void, PaycoIdError> callback = new LoginCallback<Void, PaycoIdError>() {
                @Override
                public void onSuccess(Void snsType) {
                    AppSession.clearCachedDeviceId();
                    UserPreferences.setDevicesIdFromServer(null);
                    LoginConfig.setLoginId(null);

                    ActivityNavigator.openSplashClearTask(WebViewActivity.this);
                }

                @Override
                public void onFail(PaycoIdError error) {
                    if (error.getErrorCode() == Errors.ERROR_NETWORK.getErrorCode()) {
                        ToastHelper.showToast(getString(R.string.network_error));
                    } else {
                        ToastHelper.showToast(error.getDisplayMessage());
                    }
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            };

            PaycoIdWrapper.INSTANCE.logOut(WebViewActivity.this, callback);
        }
    }

    /**
     * Case-insensitive: "main", "Main" and "MAIN" all open the main screen. A null or unknown type
     * does nothing, and the current screen stays open.
     */
    public void handleGoView(String goType) {
        if (goType == null) {
            return;
        }

        String type = goType.toUpperCase();
        if (type.equals(GO_VIEW_TYPE.MAIN.name())) {
            ActivityNavigator.openMainActivity(this, 0, null, ContentMainFragmentType.CURRENT_TAB, null);

        } else if (type.equals(GO_VIEW_TYPE.CS.name())) {
            // Keeps cookies when this screen is destroyed, so the CS page opened next keeps the
            // session.
            clearDataOnExit = false;
            ActivityNavigator.openWebView(this, 0, getString(R.string.inquiry_cs_url), false);

        } else if (type.equals(GO_VIEW_TYPE.PRODUCT_CATALOG.name())) {
            ActivityNavigator.openProductCatalog(this, 0, null);
        }
    }

    /**
     * Always opens the product info screen with 3 and null, then closes this one.
     */
    public void handleGoMyPage(String tabName) {
        ActivityNavigator.openProductInfo(this, 3, null);
        finish();
    }

    /**
     * On API 21 to 24 the night-mode bits are masked out of uiMode before the configuration is
     * applied, so these versions always get the day theme.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Drop the night mode bits on API 21 to 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            Build.VERSION.SDK_INT < 25) {

            overrideConfiguration.uiMode = overrideConfiguration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    // Javascript Interface Api
    public void setGoBackState(final boolean canGoBack) {
        // Posted through the toolbar so the icon changes on the UI thread when the page calls
        // setGoBack.
        toolbar.post(() -> updateGoBackIcon(canGoBack));
    }
}
