/*
 * Entry point for files and links handed to the app from outside. onCreate stops early when
 * isAppLaunchValid reports true; otherwise it sets the layout and runs init, which wires the error
 * layout's retry to openShareUrl and then calls handleIntent. handleIntent sends streams to the
 * upload screen and routes text or view intents by their URL or channel. openShareUrl opens
 * host-domain links directly and resolves other links on an IO thread, then checks the result
 * again. The single Disposable is disposed in onDestroy.
 */
package com.milevo.toast.file.view.drive.share.external;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.ShareUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.UrlResolver;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class ExternalShareActivity extends BaseAppCompatActivity
{
    /**
     * Holds the pending redirect resolution; each retry overwrites it.
     */
    private Disposable disposable;

    /**
     * Set by handleIntent before openShareUrl runs, and reused by the retry button.
     */
    private String shareUrl;

    private enum CHANNEL
    {
        PROMOTION,
        LAUNCH
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isAppLaunchValid()) {
            return;
        }

        setContentView(R.layout.activity_external_share);

        init();
    }

    @Override
    protected void onDestroy()
    {
        if (disposable != null) {
            // Stops a pending resolution so its callbacks cannot act on a destroyed activity.
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void init()
    {
        initLoadingBar();
        // Retry calls openShareUrl again with the same shareUrl.
        initErrorLayout(this::openShareUrl);

        handleIntent();
    }

    /**
     * Matches the Consumer shape that doOnSubscribe expects, so the loading bar shows once the
     * resolution is subscribed.
     */
    private void showLoadingOnSubscribe(@NonNull Disposable d) throws Exception
    {
        showLoading(true);
    }

    private void openShareUrl()
    {
        // A substring match anywhere in the URL: such links only bring up the drive tab.
        if (shareUrl.contains("openApp")) {
            ActivityNavigator.openMainActivity(this, 0, null, ContentMainFragmentType.DRIVE_TAB, null);
        } else if (isHostDomainUrl(shareUrl)) {
            ActivityNavigator.openShareLink(this, 0, shareUrl);
        } else {
            // Links outside the host domain, for example short links, are resolved off the main
            // thread and the result comes back on the main thread.
            disposable = Single.fromCallable(this::resolveRedirectUrl)
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .doOnSubscribe(this::showLoadingOnSubscribe)
                          .subscribeWith(new DisposableSingleObserver<String>() {
                              @Override
                              public void onSuccess(String resolvedUrl) {
                                  showLoading(false);
                                  // The resolved URL is checked again, so a redirect that leaves
                                  // the host domain ends in the error toast and finish.
                                  if (isHostDomainUrl(resolvedUrl)) {
                                      ActivityNavigator.openShareLink(ExternalShareActivity.this, 0, resolvedUrl);
                                  } else {
                                      showUnableUploadError();
                                  }
                              }

                              @Override
                              public void onError(Throwable e) {
                                  showLoading(false);
                                  // When offline, the activity stays open showing the retry
                                  // layout; any other failure closes it.
                                  if(!NetworkChangeReceiver.isConnected()) {
                                      setErrorLayoutIcon(true, R.string.network_error, R.string.btn_retry);
                                  } else {
                                      showUnableUploadError();
                                  }
                              }
                          });
        }
    }

    private boolean isHostDomainUrl(String url)
    {
        if (url == null) {
            return false;
        }
        // host_domain may be a full URL or a bare host; the parsed host is used when there is one.
        String domain = getString(R.string.host_domain);
        String domainHost = Uri.parse(domain).getHost();
        if (domainHost != null) {
            domain = domainHost;
        }
        String host = Uri.parse(url.trim()).getHost();
        if (host == null || domain.isEmpty()) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        domain = domain.toLowerCase(Locale.ROOT);
        // With domain example.com, both example.com and a.example.com match, but badexample.com
        // does not, because the suffix needs the leading dot.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private void showUnableUploadError()
    {
        ToastHelper.showToast(getString(R.string.message_unable_upload_file));
        // Each failure path ends here, closing the activity after the toast.
        finish();
    }

    private void handleIntent()
    {
        Intent intent = getIntent();

        String action = intent.getAction();
        Uri uri = intent.getData();
        Bundle bundle = intent.getExtras();
        String scheme = intent.getScheme();

        try {
            // Other processes only log the intent; handling still goes on.
            if (!AppUtils.isMainProcess(getApplicationContext())) {
                BaseLog.w("ExternalShareActivity - MULTI PROCESS>" +
                             " action: " + action +
                             ", uri: " + ((uri != null) ? uri.toString() : "NULL") +
                             ", scheme: " + scheme +
                             ", bundle: " + ((bundle != null) ? bundle.toString() : "NULL"));
            }

            // The upload branch needs SEND or SEND_MULTIPLE plus EXTRA_STREAM; read permissions on
            // the shared URIs are granted before the intent is passed on.
            if ((StringUtils.equalsNonNull(action, Intent.ACTION_SEND) || StringUtils.equalsNonNull(action, Intent.ACTION_SEND_MULTIPLE)) &&
                AppUtils.hasBundleKey(bundle, Intent.EXTRA_STREAM)) { // 업로드

                ShareUtils.grantShareUriPermissions(getApplicationContext(), intent);
                ActivityNavigator.openShareUpload(this, 0, intent);

            } else { // 링크로 열기

                Object bundleValue = AppUtils.getBundleValue(bundle, Intent.EXTRA_TEXT);
                String tempValue = null;
                // VIEW takes the data URI and SEND takes EXTRA_TEXT; other actions leave tempValue
                // null.
                if (StringUtils.equalsNonNull(action, Intent.ACTION_VIEW) && uri != null) {
                    tempValue = uri.toString();
                } else if (StringUtils.equalsNonNull(action, Intent.ACTION_SEND) && bundleValue != null) {
                    tempValue = bundleValue.toString();
                }

                String channel = null;
                // The toastfile scheme with extras replaces tempValue with shortUrl and also reads
                // the channel.
                if (StringUtils.equalsNonNull(scheme, "toastfile") && bundle != null) {
                    tempValue = bundle.getString("shortUrl");
                    channel = bundle.getString("channel");
                }

                // The order matters: an exact drive_url match first, then any value containing
                // http, then the channel checks.
                if (StringUtils.equalsNonNull(tempValue, getString(R.string.drive_url))) {
                    ActivityNavigator.openMainActivity(this, 0, null, ContentMainFragmentType.DRIVE_TAB, null);
                } else if (tempValue != null && tempValue.contains("http")) {
                    shareUrl = tempValue;
                    openShareUrl();
                } else if (StringUtils.equalsNonNull(channel, CHANNEL.LAUNCH.name().toLowerCase())) {
                    // LAUNCH opens the main screen only when this activity is the task root;
                    // otherwise it finishes and the existing task below shows.
                    if (isTaskRoot()) {
                        ActivityNavigator.openMainActivity(this, 0, null, ContentMainFragmentType.DRIVE_TAB, null);
                    } else {
                        finish();
                    }
                } else if (StringUtils.equalsNonNull(channel, CHANNEL.PROMOTION.name().toLowerCase())) {
                    ActivityNavigator.openWebView(this, 0, getString(R.string.promotion_url), true);
                    finish();
                } else {
                    showUnableUploadError();
                }
            }
        } catch (Exception e) {
            BaseLog.d("ExternalShareActivity> handleIntent: " + e);
            AppUtils.printIntent(getIntent(), true);
            showUnableUploadError();
        }
    }

    private String resolveRedirectUrl() throws Exception
    {
        // Runs on the IO scheduler; a thrown exception reaches onError.
        return UrlResolver.resolve(shareUrl);
    }
}
