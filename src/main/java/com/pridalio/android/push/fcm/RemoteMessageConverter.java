/*
 * Wraps one RemoteMessage. toPushMessage reads title and body from its data map and passes them,
 * with the full map and the type "FCM", to ToastPushMessage.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.Map;

/**
 * FCM 메시지의 data payload로부터 ToastPushMessage를 만든다.
 */
public class RemoteMessageConverter {

    private RemoteMessage message;

    public RemoteMessageConverter(RemoteMessage message) {
        this.message = message;
    }

    public ToastPushMessage toPushMessage(Context context) {
        Map<String, String> data = this.message.getData();

        // A missing key gives null.
        String title = data.get("title");
        String body = data.get("body");

        return new ToastPushMessage(context, "FCM", title, body, data);
    }

}
