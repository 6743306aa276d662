package com.pridalio.android.toastappbase.launching;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.toastappbase.httpclient.HttpsRequest;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;
import com.pridalio.android.toastappbase.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 앱 실행 시 Launching 및 공지 정보와 최신 버전 정보를 확인하는 기능을 제공하는 클래스
 *
 */
public enum BaseLaunching {
    /**
     * Single enum instance. Launching state lives in static fields, so it is shared across the
     * process.
     */
    instance;

    private static final String LAUNCHING_URL_FORMAT = ServiceZone.DEFAULT.getBaseUrl() + "launching/v3.0/appkeys/%s/configurations";

    private static final String LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_AOS_VERSION = "AOSVersion";
    private static final String LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_APP_VERSION = "AppVersion";
    private static final String LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_DEVICE_MODEL= "Model";
    private static final String LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_INSTALLER = "Installer";

    private final static String PREF_NAME = "com.pridalio.android.toastappbase.launching.BaseLaunching";

    private static final Preferences preference = BasePreferences.get(PREF_NAME);
    private String appKey;
    private boolean initialized = false;
    private static Launching launching;
    private static String launchingUrl = "";
    private static RemoteConfig remoteConfig;
    private static String appVersionName;

    /**
     * 디바이스 환경에 대한 쿼리 파라미터를 추가한다.
     *
     * @param urlBuilder 디바이스 환경에 대한 쿼리 파라미터를 추가할 Uri.Builder
     * @return  쿼리 파라미터가 추가된 Uri.Builder
     */
    private Uri.Builder appendDefaultQueryParameters(Uri.Builder urlBuilder, Application application) {

        String aosVersion;
        String appVersion;
        String deviceModel;
        String installer = BaseUtil.getApplicationInstallerPackageName(application);
        aosVersion = String.valueOf(Build.VERSION.SDK_INT);
        appVersion = appVersionName;
        deviceModel = Build.MODEL;

        // aosVersion is a number string and is never empty. These checks drop only empty
        // values.
        if (!TextUtils.isEmpty(aosVersion)) {
            urlBuilder.appendQueryParameter(
                    LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_AOS_VERSION,
                    aosVersion
            );
        }

        if (!TextUtils.isEmpty(appVersion)) {
            urlBuilder.appendQueryParameter(
                    LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_APP_VERSION,
                    appVersion
            );
        }

        if (!TextUtils.isEmpty(deviceModel)) {
            urlBuilder.appendQueryParameter(
                    LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_DEVICE_MODEL,
                    deviceModel
            );
        }

        if (!TextUtils.isEmpty(installer)) {
            urlBuilder.appendQueryParameter(
                    LAUNCHING_DEFAULT_QUERY_PARAMETER_KEY_INSTALLER,
                    installer
            );
        }
        return urlBuilder;
    }

    public static Launching getLaunching() {
        // Built lazily under the class lock so concurrent callers share one instance. It takes the
        // remote config and version name held at that moment.
        synchronized (BaseLaunching.class) {
            if (launching == null) {
                launching = new LaunchingImpl(getRemoteConfig(), preference, appVersionName);
            }
        }
        return launching;
    }

    public static RemoteConfig getRemoteConfig() {
        // Created once with the launchingUrl held at the first call, so that first call should
        // come after init.
        synchronized (BaseLaunching.class) {
            if (remoteConfig == null) {
                remoteConfig = new RemoteConfigImpl(launchingUrl);
            }

            return remoteConfig;
        }
    }

    /**
     * Launching 서버를 통해 최신 버전 및 공지 정보를 확인하고, 최신 버전 여부와 최신 버전을 반환한다.
     *
     * @return 앱 최신 버전 업데이트 여부
     */
    public BaseLaunchingResult checkUpdate() {
        // Synchronous variant. It returns None without making any request when init has not run.
        if (!initialized) {
            BaseLog.w(new Throwable("BaseLaunching isn't initialized."));
            return BaseLaunchingResult.None;
        }

        // Waits until the config is fetched and stored (a failed fetch keeps the stored values)
        // before the update result is read.
        getRemoteConfig().fetch().blockingGet();
        return getLaunching().getUpdateResult();
    }

    /**
     * BaseLaunching을 초기화한다.
     *
     * @param application  Application 객체
     * @param appKey TOAST Launching 어드민 콘솔에서 생성한 객체의 대한 App Key
     */
    public boolean init(Application application, String appKey) {
        return init(application, appKey, new HashMap<String, String>());
    }

    /**
     * BaseLaunching을 초기화한다.
     *
     * @param application  Application 객체
     * @param appKey TOAST Launching 어드민 콘솔에서 생성한 객체의 대한 App Key
     * @param parameters TOAST Launching 서버에 전달할 파라미터
     */
    public boolean init(Application application, String appKey, Map<String, String> parameters) {
        // Initialization happens only once. A second call returns false and keeps the first app
        // key and URL.
        if (initialized) {
            BaseLog.i("BaseLaunching is already initialized.");
            return false;
        }

        this.appKey = appKey;

        AppStateChecker checker = AppStateChecker.instance;

        application.registerActivityLifecycleCallbacks(checker);
        application.registerComponentCallbacks(checker);

        // The version name and app key must both be set before makeLaunchingUrl, which puts them
        // into the URL.
        appVersionName = BaseUtil.getApplicationVersionName(application.getApplicationContext());
        launchingUrl = makeLaunchingUrl(application, parameters);
        BaseLog.i("BaseLaunching url : " + launchingUrl);

        initialized = true;

        return true;
    }

    /**
     * Launching 서버를 통해 앱 최신 버전 및 공지 정보를 확인한다.
     *
     * @param listener 앱 최신 버전 결과 및 에러를 통지하기 위한 콜백
     */
    public void checkUpdate(BaseLaunchingListener listener) {
        // Before init, the listener is never called.
        if (!initialized) {
            BaseLog.w(new Throwable("BaseLaunching isn't initialized."));
            return;
        }

        // Each check gets a new request. THREAD_POOL_EXECUTOR lets several checks run in parallel
        // instead of queuing on the serial AsyncTask executor.
        HttpsRequest request = new HttpsRequest(launchingUrl);
        LaunchingListenerCheckTask task = new LaunchingListenerCheckTask(listener, preference, appVersionName, request);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String makeLaunchingUrl(Application application, Map<String, String> parameters) {
        // The app key fills the single %s in the path.
        String url = String.format(LAUNCHING_URL_FORMAT, this.appKey);

        Uri uri = Uri.parse(url);
        Uri.Builder urlBuilder = uri.buildUpon();

        // Default parameters come first. Uri.Builder appends, so a caller key equal to a default
        // key appears twice. A null map adds nothing.
        urlBuilder = appendDefaultQueryParameters(urlBuilder, application);

        if (parameters != null) {
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                urlBuilder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }

        return urlBuilder.build().toString();
    }


    /**
     * 현 버전 사용자의 최신버전 팝업 닫기 동작을 반영하며, 호출된 시점으로부터 LaunchingInfo에 설정된 POPUP_DELAY 시간 동안은 최신버전 팝업을 표출하지 않는다.
     * 최신버전 팝업을 보여준 후 사용자가 닫기 액션을 할 때에 해당 메서드를 호출해 주어야한다.
     *
     * @param launchingInfo 현재 설정된 Launching 정보
     */
    public void postpone(BaseLaunchingInfo launchingInfo) {
        getLaunching().postpone(launchingInfo);
    }

    /**
     * 사용자가 정기 점검 공지에서 남기기를 선택 했을 때 호출되며 노티스 아이디에 대한 마지막 공지시간이 갱신된다.
     *
     * @param remindInterval 다음 공지를 띄우기까지 필요한 시간 정보
     */
    public void postponeNotice(long remindInterval) {
        getLaunching().postponeNotice(remindInterval);
    }


    /**
     * 가장 최근에 application이 background 상태로 진입한 적이 있는지 체크한다.
     *
     * @return 가장 최근에 application이 background 상태로 진입한 여부를 반환한다.
     */
    public boolean wasInBackground() {
        // Reflects the last UI_HIDDEN trim event since an activity was last created or destroyed.
        AppStateChecker checker = AppStateChecker.instance;
        return checker.wasInBackground();
    }

    /**
     * 사용자 정의 객체 타입을 지원하는 checkUpdate 메서드이다.
     * Launching 정보에 대한 커스텀 필드를 추가하여 서버에서 내려받기 위해 사용된다.
     *
     * @param listener 사용자 정의 객체 타입 결과 및 에러를 통지하기 위한 콜백
     * @param customType 사용자 정의 객체 타입
     */
    public void checkUpdate(BaseLaunchingExListener listener, Class customType) {
        // Same as the listener variant, but the task also receives customType for the extra data.
        if (!initialized) {
            BaseLog.w(new Throwable("BaseLaunching isn't initialized."));
            return;
        }

        HttpsRequest request = new HttpsRequest(launchingUrl);
        LaunchingExListenerCheckTask task = new LaunchingExListenerCheckTask(listener, preference, appVersionName, customType, request);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
