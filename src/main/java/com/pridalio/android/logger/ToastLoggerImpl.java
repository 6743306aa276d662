/*
 * Implements Logger on top of a CoreLogger. log() turns each LogEntry into LogData with the
 * current user id and the merged, name-sanitized user fields, while device fields come from the
 * DeviceInfoProvider registered on CoreLogger. start() loads the settings on a new thread,
 * installs six filters and starts CoreLogger. If enabled, it also measures latency for the
 * configured URLs and logs each result as a NETWORKINSIGHTS entry. Results come back through
 * DispatchListener, which rebuilds a LogEntry with toEvent and passes it to the registered
 * LoggerListener.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.appinfo.AppInfo;
import com.pridalio.android.common.LocaleUtils;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.latency.LatencyChecker;
import com.pridalio.android.logger.filter.CrashLogFilter;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.logger.filter.LogTypeFilter;
import com.pridalio.android.logger.filter.NormalLogFilter;
import com.pridalio.android.logger.filter.SessionLogFilter;
import com.pridalio.android.network.NetworkUtils;
import com.pridalio.android.telephony.TelephonyInfo;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class ToastLoggerImpl implements Logger {
    /**
     * The API version passed both to CoreLogger and to settings.load.
     */
    private static final ApiVersion logSource = ApiVersion.V2;
    private final Context context;

    private final ServiceZone config;
    private final String appKey;
    private final com.pridalio.android.logger.settings.LoggerSettings settings;
    private final CoreLogger logger;

    /**
     * Entries set here are copied into every log passed to log(); per-event fields with the same
     * name override them.
     */
    @NonNull
    private final Map<String, Object> userFields;  // setUserField()로 설정된 사용자 필드
    private LatencyChecker networkInsights;

    @Nullable
    private LoggerListener listener;

    /**
     * Skips results whose code is -1; any other result becomes a NETWORKINSIGHTS entry at level
     * NONE. For example, a 200 response after 35 ms gives the message "NETWORKINSIGHTS [<url>,
     * 200, 35ms]". It goes straight to CoreLogger, so it gets no instance user fields and no name
     * sanitizing.
     */
    private LatencyChecker.ResultListener networkListener = new LatencyChecker.ResultListener() {
        @Override
        public void onResult(@NonNull LatencyChecker.Result result) {
            if (result.getCode() == -1) {
                return;
            }

            LogData data = new LogData();
            String url = result.getUrl();
            int code = result.getCode();
            long latency = result.getLatency();
            data.setLogType("NETWORKINSIGHTS");
            data.setLogLevel(ToastLogLevel.NONE);
            data.setLogMessage("NETWORKINSIGHTS [" + url + ", " + code + ", " + latency + "ms]");
            data.setField("NIVersion", settings.getApiVersion());
            data.setField("Url", result.getUrl());
            data.setField("Latency", result.getLatency());
            data.setField("Status", result.getCode());
            data.setField("StatusMessage", result.getMessage());

            String userId = ToastCore.getInstance().getUserId();
            if (userId != null) {
                data.setField("UserID", userId);
            }

            logger.log(data);
        }
    };

    ToastLoggerImpl(@NonNull Context context, @NonNull LoggerSettings settings) throws MalformedURLException {
        ServiceZone config = settings.getServiceZone();
        String appKey = settings.getAppKey();
        String projectVersion = AppInfo.getVersionName(context);
        if (TextUtils.isEmpty(projectVersion)) {
            projectVersion = "0.0.0";
        }

        // Set dependencies
        this.context = context;
        this.appKey = appKey;
        this.config = config;
        this.logger = new CoreLogger(context, logSource, this.config, this.appKey, projectVersion);
        // The result listener and the device field provider are attached in the constructor,
        // before start() runs.
        this.logger.setListener(new DispatchListener());
        this.logger.addFieldProvider(new DeviceInfoProvider());
        // Settings are held here but only loaded inside start(), on its background thread.
        this.settings = settings.getSettings();
        this.userFields = new HashMap<String, Object>();
    }

    @Override
    public void setListener(LoggerListener listener) {  // 로그 기록 결과 콜백 등록
        this.listener = listener;
    }

    /**
     * Starts logger.
     */
    void start() {  // 백그라운드 쓰레드에서 설정을 읽고 필터를 등록한 뒤 CoreLogger를 시작한다.
        // Runs on a new thread, so start() returns at once and log() does not wait for it; logs
        // passed before this thread adds the filters reach CoreLogger with none in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Initialize settings
                settings.load(context, logSource, config, appKey);

                // Create filters
                boolean isNormalLogEnabled = !settings.isNormalLogEnabled();  // true 인 경우 일반 로그 거름
                // The crash and session flags are inverted the same way as the normal one, so true
                // means that kind of log is filtered; the level, type and duplicate flags are
                // passed as read.
                boolean isCrashLogEnabled = !settings.isCrashLogEnabled();
                boolean isSessionLogEnabled = !settings.isSessionLogEnabled();
                boolean isLogLevelFilterEnabled = settings.isLogLevelFilterEnabled();
                boolean isLogTypeFilterEnabled = settings.isLogTypeFilterEnabled();
                boolean isDuplicateLogEnabled = settings.isDuplicateLogEnabled();  // 같은 메시지 출력 방지 확인인

                NormalLogFilter normalLogFilter = new NormalLogFilter(isNormalLogEnabled);
                CrashLogFilter crashLogFilter = new CrashLogFilter(isCrashLogEnabled);
                SessionLogFilter sessionLogFilter = new SessionLogFilter(isSessionLogEnabled);
                LogLevelFilter logLevelFilter = new LogLevelFilter(isLogLevelFilterEnabled);
                LogTypeFilter logTypeFilter = new LogTypeFilter(isLogTypeFilterEnabled);
                DuplicateLogFilter duplicateLogFilter = new DuplicateLogFilter(isDuplicateLogEnabled);

                logLevelFilter.setLevel(settings.getFilterLogLevel());
                logTypeFilter.setTypes(settings.getFilterLogTypes());
                // The expiry is read in seconds and converted; for example, 5 becomes 5000 ms.
                duplicateLogFilter.setExpireTime(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));  // 중복 로그 만료 시간 설정

                // 로거에 필터를 등록
                logger.addFilter(normalLogFilter);
                logger.addFilter(crashLogFilter);
                logger.addFilter(sessionLogFilter);
                logger.addFilter(logLevelFilter);
                logger.addFilter(logTypeFilter);
                logger.addFilter(duplicateLogFilter);

                // Start core logger
                logger.start();

                // Measure network insights
                if (settings.isNetworkInsightsEnabled()) {
                    // Measurement starts only after CoreLogger has started, so its results are
                    // logged by a running logger.
                    networkInsights = new LatencyChecker(context, networkListener);
                    List<String> urls = settings.getNetworkInsightsUrls();
                    networkInsights.measureAll(urls);
                }
            }
        }).start();
    }

    /**
     * Sets a value to a field param in the log.
     *
     * @param name Param name.
     * @param value Param value.
     */
    @Override
    public void setUserField(String name, Object value) {
        // A null name is ignored; a null value is stored and forwarded as is.
        if (name != null) {
            userFields.put(name, value);
        }
    }

    @Override
    public void log(LogEntry event) {
        if (event == null) {
            return;
        }

        // Starts from the entry's attributes and adds UserID only when a user id is set.
        LogData data = new LogData(event.getAttributes());
        String userId = ToastCore.getInstance().getUserId();
        if (userId != null) {
            data.setField("UserID", userId);
        }

        // The copy keeps per-event fields from changing userFields; on a name clash the event's
        // value wins.
        Map<String, Object> userFieldMap = new HashMap<String, Object>(userFields);
        if (event.getUserFields() != null) {
            userFieldMap.putAll(event.getUserFields());
        }

        Map<String, Object> sanitizedFields = new HashMap<String, Object>();
        String logType = data.getLogType();
        // Names are sanitized with the entry's log type, so whether a name is reserved can depend
        // on the type. If two names sanitize to the same key, such as "a b" and "a_b", only one
        // value survives, depending on HashMap iteration order.
        for (String key : userFieldMap.keySet()) {
            sanitizedFields.put(ReservedFieldNames.sanitizeFieldName(key, logType), userFieldMap.get(key));
        }
        // The nested map under "_userFields" is what toEvent later pulls back out.
        data.setField("_userFields", sanitizedFields);

        logger.log(data);
    }

    /**
     * Only the log type, level, message, transaction id and user fields reach the LogEntry; other
     * LogData fields, such as UserID or the device fields, are not carried over. A "_userFields"
     * value that is not a Map is dropped.
     */
    private static LogEntry toEvent(@NonNull LogData logData) {  // LogData을 파라미터로 받아서 LogData2로 변환한다.
        Map<String, Object> save = new HashMap<String, Object>(logData); // logData 복사
        Map<String, Object> userFields = null;
        if (save.containsKey("_userFields")) {
            Object value = save.remove("_userFields");

            // The map is copied, so the returned entry does not share the map held in the LogData.
            if (value instanceof Map) {
                userFields = new HashMap<String, Object>((Map<String, Object>) value);  // 복사
            }
        }

        return LogEntry.builder()
                .setLogType(logData.getLogType())
                .setLogLevel(logData.getLogLevel())
                .setBody(logData.getLogMessage())
                .setTransactionId(logData.getTransactionId())
                .addUserFields(userFields)
                .build();
    }

    private class DeviceInfoProvider implements FieldProvider {

        /**
         * Every log gets the device id, the platform (OS name and version), the launch id and the
         * SDK version. The device-state fields below are added only for the five listed log types,
         * compared case-insensitively.
         */
        @Override
        public Map<String, Object> provideFields(@NonNull LogData data) {
            String platform = DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersion();
            String logType = data.getLogType();

            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("DeviceID", ToastCore.getInstance().getDeviceId(context));
            fields.put("Platform", platform);
            fields.put("launchedID", ToastCore.getInstance().getInitId());
            fields.put("SdkVersion", ToastSdk.getSdkVersion());

            // 해당 로그 타입들의 경우에는 기기 상태 관련 필드를 추가
            if ("SESSION".equalsIgnoreCase(logType)
                    || "NETWORKINSIGHTS".equalsIgnoreCase(logType)
                    || "CRASH".equalsIgnoreCase(logType)
                    || "HANDLED".equalsIgnoreCase(logType)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType)) {

                String carrier = TelephonyInfo.getOperatorName(context);
                String simCountry = TelephonyInfo.getSimCountryIso(context);
                // SIM 국가 코드가 없는 경우 LocaleUtils의 국가 코드를 사용
                String countryCode = TextUtils.isEmpty(simCountry) ? LocaleUtils.getCountryCode() : simCountry;
                // Network types other than 0 and 1 leave this null, which is then reported as
                // "unknown".
                String networkType = null;
                switch (NetworkUtils.getNetworkType(context)) {  // 0은 모바일, 1은 Wi-Fi 네트워크
                    case 0:
                        networkType = "Cellular";
                        break;
                    case 1:
                        networkType = "Wi-Fi";
                        break;
                }

                fields.put("DeviceModel", DeviceInfo.getModel());
                fields.put("Carrier", TextUtils.isEmpty(carrier) ? "unknown" : carrier);
                // An empty carrier, country or network type becomes "unknown"; the country code is
                // upper-cased, so "kr" becomes "KR".
                fields.put("CountryCode", TextUtils.isEmpty(countryCode) ? "unknown" : countryCode.toUpperCase());
                fields.put("NetworkType", TextUtils.isEmpty(networkType) ? "unknown" : networkType);
            }

            return fields;
        }
    }

    /**
     * Turns each CoreLogger result back into a LogEntry and passes it on with this logger as the
     * source.
     */
    private class DispatchListener implements CoreLogger.ResultListener {

        @Override
        public void onAccepted(@NonNull LogData data) {
            // Every callback is dropped while no listener is registered.
            if (listener != null) {
                listener.onAccepted(ToastLoggerImpl.this, toEvent(data));
            }
        }

        @Override
        public void onSent(@NonNull LogData data) {
            if (listener != null) {
                listener.onSent(ToastLoggerImpl.this, toEvent(data));
            }
        }

        @Override
        public void onError(@NonNull LogData data, @NonNull Exception error) {
            if (listener != null) {
                listener.onError(ToastLoggerImpl.this, toEvent(data), error);
            }
        }

        @Override
        public void onFiltered(@NonNull LogData data, @NonNull LogFilter filter) {
            if (listener != null) {
                listener.onFiltered(ToastLoggerImpl.this, toEvent(data), filter);
            }
        }
    }
}
