/*
 * Shows one announcement as a web page inside a sized dialog. newInstance stores the Announcement
 * in ParcelablePreferences, and setupDialog reads it back, builds the views and loads its content
 * URI; a missing announcement or an unavailable WebView dismisses the dialog instead. The
 * WebViewClient switches between the loading bar, the error layout and the WebView, and loadFailed
 * keeps an error screen from being covered by a later page-finish. Page script reaches the app
 * through JsBridge to open the product catalog or a browser. On dismissal the listener receives
 * the toggle's selected state and the web cache is cleared.
 */
package com.milevo.toast.file.view.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.announce.Announcer;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.WebViewChecker;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.model.notice.Announcement;
import com.milevo.toast.file.view.WebViewActivity;

public class AnnounceDialogFragment extends AppCompatDialogFragment {

    private WebView webView;
    private CommonLoadingBar loadingBar;
    private ErrorEmptyLayout errorLayout;
    private Handler handler;
    private ToggleButton closeTypeToggle;
    private OnClickListener dismissListener;

    @Nullable
    private Announcement announcement;
    private View contentView;
    /**
     * showNetworkError sets this flag and onPageStarted clears it; while it is true,
     * onPageFinished leaves the error screen in place and scheduleRetry posts nothing.
     */
    private boolean loadFailed = false;

    public interface OnClickListener {
        void onDismiss(boolean dontShowMeAgainSelected);
    }

    public class JsBridge {
        @JavascriptInterface
        public void goView(String viewType) {
            handleGoView(viewType);
        }

        @JavascriptInterface
        public void launchWebBrowser(String url) {
            // A null url is ignored, and when the fragment has no activity nothing is logged or
            // opened.
            if (url != null) {
                if (getActivity() != null) {
                    FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.POPUP_OPEN_WEB_BROWSER);
                    ActivityNavigator.openBrowser(getActivity(), url);
                }
            }
        }
    }

    /**
     * create dialog instance
     */
    public static AnnounceDialogFragment newInstance(Announcement item) {
        AnnounceDialogFragment instance = new AnnounceDialogFragment();
        instance.setStyle(STYLE_NORMAL, R.style.FolderChooserDialog);

        // Only one shared key is used, so a later newInstance replaces the item that an earlier
        // instance would read in setupDialog.
        ParcelablePreferences.setParcelable("ARG_ANNOUNCEMENT", item);

        return instance;
    }

    private void clearWebCache() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
        }
    }

    private void updateDialogSize() {
        // This is called only from onResume, when the fragment is attached to an activity.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Dialog dialog = getDialog();
        Window window = null;

        if (windowManager != null && dialog != null) {
            window = dialog.getWindow();
        }

        if (window != null) {
            Display display = windowManager.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            // Width is the screen width minus 60dp, capped at 600dp; on a 360dp-wide screen that
            // is min(300dp, 600dp) = 300dp.
            int width = Math.min(screenSize.x - ViewUtils.dpToPx(60), ViewUtils.dpToPx(600));

            // Height keeps a 300:480 ratio plus 48dp, so 300dp wide gives 480 + 48 = 528dp, then
            // capped at the screen height minus 20dp.
            int height = width * 480 / 300 + ViewUtils.dpToPx(48);
            height = Math.min(screenSize.y - ViewUtils.dpToPx(20), height);
            window.setLayout(width, height);
        }
    }

    private void setErrorVisible(boolean visible, int messageResId, int buttonResId) {
        errorLayout.showEmptyResIdWithButton(visible, messageResId, buttonResId);
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * This posts showNetworkError rather than reloading; a reload happens only when the user taps
     * the error layout's button.
     */
    private void scheduleRetry() {
        // Once the error screen is shown, further error callbacks for the same load post nothing
        // more.
        if (loadFailed) {
            return;
        }

        // The error screen appears right away on recent SDKs and after 100 ms otherwise, always
        // through the main-thread handler.
        final int delay = VersionUtils.isRecentSdk() ? 0 : 100;
        handler.postDelayed(this::showNetworkError, delay);
    }

    private void setupViews() {
        // Without WebView, contentView stays null, so setupDialog sets no content on the dismissed
        // dialog.
        if (!WebViewChecker.isWebViewAvailable(getContext())) {
            dismissAllowingStateLoss();
            return;
        }
        contentView = View.inflate(getContext(), R.layout.notice_dialog_fragment, null);

        webView = contentView.findViewById(R.id.webView);
        loadingBar = contentView.findViewById(R.id.common_loading_bar);
        errorLayout = contentView.findViewById(R.id.error_empty_layout);
        errorLayout.setOnTabListener(() -> AnnounceDialogFragment.this.reloadWebView());

        Announcer.CLOSE_TYPE closeType = Announcer.CLOSE_TYPE.value(announcement.getPopupCloseType());
        String toggleText = "";

        if (closeType != Announcer.CLOSE_TYPE.ALWAYS_OPEN) {
            // The close type's ordinal indexes notice_close_type, so the array order must match
            // the enum order; for ALWAYS_OPEN the text stays empty.
            toggleText = getResources().getStringArray(R.array.notice_close_type)[closeType.ordinal()];
        }

        closeTypeToggle = contentView.findViewById(R.id.toggle_button);
        closeTypeToggle.setText(toggleText);
        closeTypeToggle.setTextOn(toggleText);
        closeTypeToggle.setTextOff(toggleText);
        // The "don't show again" choice is kept in the selected state, not the checked state, and
        // onToggleClicked flips it.
        closeTypeToggle.setSelected(false);
        closeTypeToggle.setOnClickListener(view -> AnnounceDialogFragment.this.onToggleClicked(view));

        if (closeType != Announcer.CLOSE_TYPE.ALWAYS_OPEN) {
            // For ALWAYS_OPEN the toggle keeps whatever visibility the layout gives it.
            closeTypeToggle.setVisibility(View.VISIBLE);
        }

        Button closeButton = contentView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> AnnounceDialogFragment.this.onCloseClicked(view));

        setupWebView();
    }

    private void setupWebView() {
        // The handler is created before loadUrl so WebView callbacks find it set, and it runs
        // delayed view updates on the main thread.
        handler = new Handler(Looper.getMainLooper());

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JsBridge(), "ClientOS");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadFailed) {
                    return;
                }
                setLoadingVisible(false);
                setErrorVisible(false, -1, -1);

                // The WebView is revealed 800 ms after a finished load only if it was hidden, for
                // example by showNetworkError.
                if (webView.getVisibility() == View.GONE) {
                    handler.postDelayed(this::showWebView, 800);
                }
            }

            private void showWebView() {
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new load clears the failure flag, so a reload from the error screen can finish
                // and show the page again.
                loadFailed = false;
                super.onPageStarted(view, url, favicon);
                setLoadingVisible(true);
                setErrorVisible(false, -1, -1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback and the request-based one below both go through
                // scheduleRetry, whose loadFailed guard keeps a single error screen.
                scheduleRetry();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView; only JsBridge.launchWebBrowser opens an
                // external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // The request-based callback also fires for failed subresources, so one of
                    // those also brings up the error screen.
                    scheduleRetry();
                }
            }
        });

        // Together with LOAD_NO_CACHE, clearing before the load makes each opening fetch the
        // content again.
        clearWebCache();

        webView.loadUrl(announcement.getContentViewUri());
    }

    private void showNetworkError() {
        loadFailed = true;

        setLoadingVisible(false);
        setErrorVisible(true, R.string.network_error, R.string.btn_refresh);
        webView.setVisibility(View.GONE);
    }

    private void reloadWebView() {
        webView.reload();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void onToggleClicked(View v) {
        closeTypeToggle.setSelected(!closeTypeToggle.isSelected());
    }

    public void setDismissListener(OnClickListener l) {
        dismissListener = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            // If the views were never built the toggle is null, and the listener receives false.
            boolean selected = (closeTypeToggle != null) && closeTypeToggle.isSelected();
            dismissListener.onDismiss(selected);
        }

        clearWebCache();

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDialogSize();
    }

    public void handleGoView(String viewType) {
        if (viewType == null) {
            return;
        }

        // Case is ignored by upper-casing before comparing with the enum name; only
        // PRODUCT_CATALOG is handled, and other values do nothing.
        if (viewType.toUpperCase().equals(WebViewActivity.GO_VIEW_TYPE.PRODUCT_CATALOG.name())) {
            ActivityNavigator.openProductCatalog(getActivity(), 0, null);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The announcement comes from the shared preference written by newInstance, not from
        // fragment arguments.
        announcement = ParcelablePreferences.getParcelable("ARG_ANNOUNCEMENT", Announcement.class);

        if (announcement != null) {
            setupViews();
            // contentView is null when setupViews dismissed early because WebView is unavailable.
            if (contentView != null) {
                dialog.setContentView(contentView);
            }
        } else {
            dismissAllowingStateLoss();
        }
    }
}
