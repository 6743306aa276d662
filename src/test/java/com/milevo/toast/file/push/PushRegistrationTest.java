package com.milevo.toast.file.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Push registration: a new token FCM hands the app's messaging service (as the library delivers it) is registered for this
 * device: the registration job sends POST v2/push-token to the server stand-in, on a device with Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushRegistrationTest.JobQueue.class})
public class PushRegistrationTest {
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /** The system's job scheduler, keeping the work each enqueued job was given (Robolectric's keeps the job only). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates the shadow instance; the list outlives a test, so the
         * test clears it before use.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // The superclass still records the job, so getPendingJob finds it.
            return super.enqueue(job, item);
        }
    }

    @Test
    public void newTokenFromFcmIsRegisteredForThisDevice() throws Exception {
        ServerSignIn.signIn("han", screen -> { });
        String deviceId = AppSession.getCurrentDeviceId();
        // Cleared after sign-in, so the count below covers only what the new token enqueues.
        JobQueue.work.clear();

        CustomFirebaseMessagingService messaging = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        messaging.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));

        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(1001);
        assertEquals(FcmRegistrationJobService.class.getName(), job.getService().getClassName());
        assertEquals(1, JobQueue.work.size());
        // The job run as the system's scheduler runs it: the service's work on a background thread.
        FcmRegistrationJobService service = Robolectric.buildService(FcmRegistrationJobService.class).create().get();
        // onHandleWork is not accessible from this package, so it is reached by reflection and
        // called with the intent of the recorded work item.
        Method onHandleWork = FcmRegistrationJobService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                onHandleWork.invoke(service, JobQueue.work.get(0).getIntent());
            } catch (ReflectiveOperationException e) {
                // A Runnable cannot throw checked exceptions, so reflection failures, including
                // one thrown by onHandleWork itself, are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        ServerSignIn.idleUntil("the registration job", () -> !worker.isAlive());

        assertEquals("fcm-token-1", AppPreferences.getFcmPushToken());
        // The device record is read back from the server as the signed-in user, and its JSON must
        // hold the new token.
        String device = SettingTestSupport.call("GET", "v1/devices/" + deviceId, LoginConfig.getLoginId(), null);
        assertTrue(device, device.contains("\"pushToken\":\"fcm-token-1\""));
    }
}
