/*
 * Opens market: and intent: URLs from a WebView as Android activities. isIntentOrMarketScheme lets
 * a caller test a URL first. handlingIntentOrMarketScheme then either launches a market page
 * directly, or parses an intent URL and launches its package. If that package is not installed, it
 * opens the package's market page instead. URLs matching neither form are ignored.
 */
package com.pridalio.android.paycoid.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.pridalio.android.paycoid.log.Logger;

import java.net.URISyntaxException;

public class UrlSchemeUtils {

    private static final String TAG = UrlSchemeUtils.class.getSimpleName();

    private static final String INTENT_PROTOCOL_START = "intent:";
    private static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    private static final String MARKET_PROTOCOL_START = "market:";

    /**
     * Market URLs are checked first, so a URL is treated as an intent URL only if it does not
     * start with market:.
     */
    public static void handlingIntentOrMarketScheme(WebView view, String url) {

        if (isMarketScheme(url)) {
            Logger.d(TAG, "market url : " + url);

            // Intent 생성
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse(url));
            // 카드사 앱 설치 화면으로 이동
            view.getContext().startActivity(intent);

        } else if (isIntentScheme(url)) {
            Logger.d(TAG, "intent url : " + url);

            try {

            	// Intent 파싱
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The browsable category and the cleared component and selector make Android
                // resolve the launch from the URL's action, data and package, rather than from an
                // explicit class named in it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // 패키지 정보 획득
                String packageName = intent.getPackage();

                // An intent URL without a package is parsed, but nothing is launched.
                if (packageName != null) {
                    Context context = view.getContext();
                    // 패키지 설치 여부
                    boolean installed = PackageUtils.isInstalled(context, packageName);

                    if (installed) {
                    	// 카드사 앱 실행
                        context.startActivity(intent);
                    } else {
                    	// 마켓에서 카드사 앱 설치
                        context.startActivity(PackageUtils.createMarketIntent(packageName));
                    }
                }

            } catch (URISyntaxException e) {
                Logger.e(TAG, "Raised exception when launching a application of the credit card : " + e.getMessage(), e);
            }
        }

    }

    public static boolean isIntentOrMarketScheme(String url) {
        Logger.d(TAG, "isIntentOrMarketScheme : " + url);
        return isIntentScheme(url) || isMarketScheme(url);
    }

    private static boolean isIntentScheme(String url) {

        if (url.startsWith(INTENT_PROTOCOL_START)) {

            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

            if (customUrlEndIndex < 0) {
                return false;
            } else {
                String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                Logger.d(TAG, "customUrl :: " + customUrl);

                return true;
            }

        } else {
            return false;
        }

    }

    private static boolean isMarketScheme(String url) {
        return url.startsWith(MARKET_PROTOCOL_START);
    }
}
