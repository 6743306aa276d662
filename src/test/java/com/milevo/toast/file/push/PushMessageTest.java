/*
 * Hands CustomFirebaseMessagingService a RemoteMessage built from the extras FCM delivers. It then
 * checks that the shown notification takes its title and text from the data payload, and that its
 * tap intent opens SplashActivity with openUrl as its data.
 */
package com.milevo.toast.file.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.milevo.toast.file.view.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push notifications: a push FCM hands the app's messaging service shows its notification; tapping it opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void mainPushShowsItsNotificationAndTapOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The extras of FCM's delivery: sender, message id and the data payload the server sent.
        Bundle delivery = new Bundle();
        delivery.putString("from", "100000000000");
        delivery.putString("google.message_id", "0:1");
        // openUrl, title, body and channel are plain data keys in the payload.
        delivery.putString("openUrl", "toastfile://main/drive");
        delivery.putString("title", "Backup done");
        delivery.putString("body", "12 photos were uploaded");
        delivery.putString("channel", "event");

        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(delivery));

        // Robolectric's shadow keeps every posted notification, and exactly one is expected.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Backup done", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("12 photos were uploaded", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        // Sending the content intent records the started activity on the application's shadow.
        shown.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse("toastfile://main/drive"), opened.getData());
        // The splash screen is built with the received intent to check that it gets through setup
        // with this deep link.
        Robolectric.buildActivity(SplashActivity.class, opened).setup();
    }
}
