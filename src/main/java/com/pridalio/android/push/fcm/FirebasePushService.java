/*
 * Provides FCM tokens to the push SDK. Constructing the provider starts analytics transfer and
 * records a usage tag, and this happens for every instance. requestToken asks FirebaseInstanceId
 * for the instance id and receives completion on a shared single background thread. It then posts
 * the outcome to the main thread, where the TokenCallback receives either a success with the token
 * or code 101 with a null token.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pridalio.android.common.ThreadUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushProvider;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.TokenCallback;
import com.pridalio.android.push.analytics.AnalyticsManager;
import com.pridalio.android.SdkUsageAudit;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebasePushService extends PushProvider {
    private static final String TAG = "FirebasePushService";
    /**
     * A static single-thread executor shared by all instances, so completion listeners run one at
     * a time off the main thread.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public FirebasePushService(@NonNull Context context) {
        super(context);
        AnalyticsManager.initTransfer(context);
        SdkUsageAudit.trackUsage(context, "push-fcm");
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull final TokenCallback callback) {
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(EXECUTOR, new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull final Task<InstanceIdResult> task) {
                        // The listener runs on EXECUTOR, and this hop makes every callback
                        // invocation happen on the main thread.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (task.isSuccessful()) {
                                    String token = null;
                                    PushResult result;
                                    InstanceIdResult instanceIdResult = task.getResult();
                                    // A successful task can still carry a null result, and that
                                    // case is reported as failure code 101 with a null token.
                                    if (instanceIdResult != null) {
                                        result = PushResult.success();
                                        token = instanceIdResult.getToken();
                                    } else {
                                        // The task succeeded here, so getException() returns null
                                        // and the result carries no cause.
                                        result = new PushResult(101, "Fail to get a token (InstanceIdResult is null)", task.getException());
                                    }
                                    callback.onComplete(result, token);
                                } else {
                                    Exception exception = task.getException();
                                    String desc = "Fail to get a token";
                                    if (exception != null) {
                                        // For example, an exception whose message is "timeout"
                                        // produces "Fail to get a token caused by timeout".
                                        desc += String.format(" caused by %s", exception.getMessage());
                                    }
                                    PushLog.error(TAG, desc, exception);
                                    // Both failure paths use the same code 101, so callers cannot
                                    // tell them apart by code alone.
                                    callback.onComplete(new PushResult(101, desc, task.getException()), null);
                                }
                            }
                        });
                    }
                });

    }

    @Override
    public String getPushType() {
        return "FCM";
    }
}
