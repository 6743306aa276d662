/*
 * Receives Firebase Cloud Messaging callbacks and passes them into the push SDK. For an incoming
 * message, the data payload is turned into a ToastPushMessage and handed to PushMessageHandler
 * together with the sender. For a refreshed token, the app key, service zone and user id stored in
 * PushPreferences are read first. The PushManager for that key is then reused, or rebuilt from the
 * stored settings. A TokenRegistrar registers the new token, and its callback logs the result
 * along with the token being replaced.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.ToastLogLevel;
import com.pridalio.android.push.PushCallback;
import com.pridalio.android.push.PushConfig;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushManager;
import com.pridalio.android.push.PushMessageHandler;
import com.pridalio.android.push.PushNotification;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.m.PushLogger;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.preferences.PushPreferences;
import com.pridalio.android.push.registration.TokenRegistrar;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Title and body come from the data map's "title" and "body" keys, so a message whose data
        // lacks them yields a null title and body.
        RemoteMessageConverter converter = new RemoteMessageConverter(message);
        ToastPushMessage parsedMessage = converter.toPushMessage(this);

        PushMessageHandler.handleMessage(
                this,
                parsedMessage,
                message.getFrom()
        );
    }

    @Override
    public final void onNewToken(String token) {
        PushPreferences preferences = PushPreferences.getInstance(this);

        String appKey = preferences.getAppKey();
        ServiceZone zone = preferences.getServiceZone();
        String userId = preferences.getUserId();

        // Without all three stored values there is no registration target, so the new token is not
        // sent; for example, an empty user id returns here.
        if (TextUtils.isEmpty(appKey) || zone == null || TextUtils.isEmpty(userId)) {
            PushLog.debug(TAG, "It's the first time that you get a token. Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        // When no manager exists for this app key, an "FCM" manager is built from the stored zone,
        // country and language.
        PushManager manager = PushManager.getInstance(appKey);
        if (manager == null) {
            String country = preferences.getCountry();
            String lang = preferences.getLanguage();
            manager = PushManager.newInstance(
                    "FCM",
                    new PushConfig.Builder(this, appKey)
                            .setServiceZone(zone)
                            .setCountry(country)
                            .setLanguage(lang)
                            .build()
            );
            // The user id comes from ToastSdk.getUserId(), not from the preferences value checked
            // above.
            manager.setUserId(ToastSdk.getUserId());
        }

        // Read before the registrar starts, so the callback reports the token that is being
        // replaced.
        final String oldToken = preferences.getToken(this, "FCM");

        final Context ctx = this;
        TokenRegistrar registrar = new TokenRegistrar(this, manager, null, new PushCallback() {
            @Override
            public void onComplete(@NonNull PushResult result, @Nullable PushNotification push) {
                Map<String, Object> extras = new HashMap<>();
                extras.put("oldToken", oldToken);
                PushLogger.log(
                        ctx,
                        ToastLogLevel.INFO,
                        "REGISTER",
                        "Update FCM token : " + result.isSuccess(),
                        "FCM",
                        push != null ? push.getUserId() : null,
                        push != null ? push.getToken() : null,
                        extras,
                        result.getCause()
                );
            }
        });
        // Registration completes asynchronously, and the result reaches the callback above.
        registrar.start();
    }

}
