/*
 * Registers the device's push token with the push server and reports the outcome to a PushCallback
 * through notifyListener. start reads the app id, stored token and tenant from the PushManager,
 * then either registers at once or first queries the server for the stored token to fill in a
 * missing app id or agreement. registerToken asks the push provider for a token, sends a
 * RegisterRequest, saves the token locally and queries the server again to return the saved
 * registration. The fields appId, tenantId, registeredToken and service are set by start and then
 * read and filled in by the asynchronous callbacks.
 */
package com.pridalio.android.push.registration;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.common.StringUtil;
import com.pridalio.android.common.ThreadUtil;
import com.pridalio.android.common.TimeZoneUtil;
import com.pridalio.android.logger.ToastLogLevel;
import com.pridalio.android.push.PushAgreement;
import com.pridalio.android.push.PushCallback;
import com.pridalio.android.push.PushConfig;
import com.pridalio.android.push.PushManager;
import com.pridalio.android.push.PushNotification;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.RegistrationCallback;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenCallback;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.ApiClient;
import com.pridalio.android.push.api.RegisterRequest;
import com.pridalio.android.push.api.TokenQuery;
import com.pridalio.android.push.m.PushLogger;
import com.pridalio.android.push.preferences.PushPreferences;
import com.pridalio.android.push.util.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;

public final class TokenRegistrar {

    @NonNull
    private final Context context;
    @NonNull
    private final PushManager provider;
    @NonNull
    private final PushCallback callback;

    /**
     * Set by start, then filled from the server record or, as a last resort, the device id; sent
     * as the uid.
     */
    @Nullable
    private String appId;
    /**
     * When set, appended to the token as '#tenant=' plus its value.
     */
    @Nullable
    private String tenantId;
    /**
     * Token read from the manager at start; queried on the server by verifyToken and sent as the
     * old token when the new one differs.
     */
    @Nullable
    private String registeredToken;
    /**
     * Agreement sent with registration; a value given to the constructor is kept, otherwise it
     * comes from the server record, the provider, or the default.
     */
    @Nullable
    private PushAgreement service;

    public TokenRegistrar(@NonNull Context context, @NonNull PushManager provider,
        @Nullable PushAgreement service, @NonNull PushCallback callback) {
        this.context = context;
        this.provider = provider;
        this.service = service;
        this.callback = callback;
    }

    private void verifyToken() {
        checkRegistration(registeredToken, new RegistrationCallback() {
            @Override
            public void onResult(@NonNull PushResult result,
                @Nullable PushNotification notification) {
                // Code 105, produced for an empty token or for server error 40401, still allows a
                // fresh registration; any other failure ends the flow here.
                if (result.isFailure() && result.getCode() != 105) {
                    notifyListener(result, null);
                    return;
                }
                // Only missing values are filled, so an app id or agreement known beforehand wins
                // over the server record.
                if (notification != null) {
                    if (StringUtil.isNullOrEmpty(appId)) {
                        appId = notification.getAppId();
                    }
                    if (service == null) {
                        service = notification.getAgreement();
                    }
                }
                registerToken();
            }
        });
    }

    private void notifyListener(@NonNull final PushResult result,
        @Nullable final PushNotification notification) {

        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result, notification);
            }
        });
    }

    private void checkRegistration(@Nullable String token,
        @NonNull final RegistrationCallback callback) {
        // A null or empty token skips the network query and reports code 105, which verifyToken
        // treats as a reason to register anew.
        if (TextUtils.isEmpty(token)) {
            callback.onResult(new PushResult(105,
                "Token has never been registered."), null);
            return;
        }

        final String pushType = provider.getPushType();
        final PushConfig config = provider.getConfig();
        final TokenQuery query = new TokenQuery(token, pushType);

        new ApiClient(context, config.getEndpoint()).query(config.getApiPath(), query,
            new ApiCallback<PushNotification>() {
                @Override
                public void onFailure(ToastPushException e) {
                    // Server error 40401 is reported as 105 so it is handled like a
                    // never-registered token; any other error becomes 104.
                    int code = e.getErrorCode() == 40401 ? 105 : 104;
                    PushResult result = new PushResult(code, e.getMessage(), e);
                    callback.onResult(result, null);
                }

                @Override
                public void onSuccess(PushNotification notification) {
                    callback.onResult(PushResult.success(), notification);
                }
            });
    }

    private void logTokenUpdate(@NonNull String action, @Nullable String token,
        @NonNull String oldToken, @NonNull String reason) {
        PushLogger.logTokenUpdate(context, action, reason, provider.getPushType(), appId, token,
            oldToken);
    }

    private void registerToken() {
        provider.getPushProvider()
            .requestToken(context, new TokenCallback() {
                @Override
                public void onComplete(@NonNull PushResult result, @Nullable final String token) {
                    // A provider failure is logged and passed to the listener unchanged; an empty
                    // token below is reported as code 101 instead.
                    if (result.isFailure()) {
                        logFailure("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getDetail());
                        notifyListener(result, null);
                        return;
                    }
                    if (StringUtil.isNullOrEmpty(token)) {
                        logFailure("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getDetail());
                        notifyListener(new PushResult(101,
                            "Token is null or empty"), null);
                        return;
                    }

                    final String deviceId = DeviceIdProvider.getDeviceId(context);
                    final String fullToken;

                    // For token 'abc' and tenant 't1' the server receives 'abc#tenant=t1'.
                    if (tenantId != null) {
                        fullToken = token + "#tenant=" + tenantId;
                    } else {
                        fullToken = token;
                    }
                    // Without an app id from the manager or the server record, the device id is
                    // used.
                    if (StringUtil.isNullOrEmpty(appId)) {
                        appId = deviceId;
                    }
                    if (service == null) {
                        PushAgreement info = provider.getAgreement();
                        service = info == null ? PushAgreement.getDefault() : info;
                    }

                    final PushConfig config = provider.getConfig();
                    final String pushType = provider.getPushProvider()
                        .getPushType();
                    final RegisterRequest.Builder builder = RegisterRequest.newBuilder(fullToken)
                        .setAgreement(service)
                        .setCountry(config.getCountry())
                        .setLanguage(config.getLanguage())
                        .setDeviceId(deviceId)
                        .setPushType(pushType)
                        .setTimezoneId(TimeZoneUtil.getTimeZoneId())
                        .setUid(appId);

                    // The comparison uses the tenant-suffixed token, so either a new provider
                    // token or a new tenant marks a refresh; with no earlier token nothing is
                    // logged and no old token is sent.
                    if (!StringUtil.isNullOrEmpty(registeredToken)
                        && !fullToken.equals(registeredToken)) {
                        logTokenUpdate("REGISTER", fullToken, registeredToken, "Refresh a token");
                        builder.setOldToken(registeredToken);
                    }
                    new ApiClient(context, config.getEndpoint()).register(config.getApiPath(),
                        builder.build(), new ApiCallback<String>() {
                            @Override
                            public void onFailure(ToastPushException e) {
                                PushResult result = new PushResult(104,
                                    e.getMessage(), e);
                                notifyListener(result, null);
                            }

                            @Override
                            public void onSuccess(String savedToken) {
                                // The raw provider token, without the tenant suffix, is saved
                                // under the push type; the token returned by the server is then
                                // queried so the listener gets the stored registration, and an
                                // empty returned token yields the 105 result instead.
                                PushPreferences.getInstance(context)
                                    .setToken(context, pushType, token);
                                checkRegistration(savedToken, new RegistrationCallback() {
                                    @Override
                                    public void onResult(@NonNull PushResult result,
                                        @Nullable PushNotification notification) {
                                        notifyListener(result, notification);
                                    }
                                });
                            }
                        });
                }
            });
    }

    /**
     * Logs a failed step with the provider's push type, the current app id and the token, carrying
     * detailMessage as an extra field.
     */
    private void logFailure(@NonNull String action, @Nullable String token, @NonNull String detail,
        @NonNull String detailMessage) {
        Map<String, Object> additionals = new HashMap<>();

        additionals.put("detailMessage", detailMessage);
        PushLogger.log(context, ToastLogLevel.ERROR, action, detail, provider.getPushType(), appId,
            token, additionals, null);
    }

    @AnyThread
    public void start() {
        // Each start reloads the app id and stored token, while a tenant already held is kept when
        // the manager returns none.
        appId = this.provider.getAppId();
        registeredToken = this.provider.getRegisteredToken();
        if (this.provider.getServiceInfo() != null) {
            tenantId = this.provider.getServiceInfo();
        }
        // Register directly when both an app id and an agreement are known,
        // otherwise check the stored token first.
        if (!StringUtil.isNullOrEmpty(appId) && service != null) {
            // This path skips the server query, so registeredToken is used only as the old token.
            registerToken();
        } else {
            verifyToken();
        }
    }
}
