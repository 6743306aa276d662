/*
 * Sends analytics events through one static FirebaseAnalytics instance, which initialize sets only
 * when Google Play services report success; until then each send returns without logging. logEvent
 * turns an enum entry into an event name plus at most one string parameter,
 * logCustomClickWithLabel builds click_area and click_label parameters, and the screen-view
 * methods emit the standard screen-view event. Both event paths funnel into sendEvent, while
 * screen views call the SDK directly. Exceptions from the SDK are caught and written to the debug
 * log instead of being thrown.
 */
package com.milevo.toast.file.common.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.firebase.constants.FirebaseEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

public class FirebaseAnalyticsLogger {
    /**
     * Shared handle read by every send; it stays null if context is null, services are unavailable
     * or getInstance throws.
     */
    private static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        if (context == null) {
            return;
        }

        try {
            // Analytics is only enabled when Google Play services are available
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                analytics = FirebaseAnalytics.getInstance(context);
            }
        } catch (Exception ex) {
            BaseLog.d(ex.getMessage(), ex);
        }
    }

    public static void logCustomClick(FirebaseAnalyticsCustomClickEventType type) {
        logCustomClickWithLabel(type, "");
    }

    public static void logCustomClickWithLabel(FirebaseAnalyticsCustomClickEventType type, String featureLabel) {
        if (type == null) {
            return;
        }

        Bundle bundle = new Bundle();

        if (type.getArea() != null) {
            bundle.putString("click_area", type.getArea());
        }
        // A null or empty featureLabel keeps the type's plain label, so logCustomClick always
        // takes that branch; otherwise the label overload receives featureLabel.
        bundle.putString("click_label", TextUtils.isEmpty(featureLabel) ? type.getLabel() : type.getLabel(featureLabel));

        sendEvent(FirebaseEvent.CUSTOM_CLICK, bundle);
    }

    public static void logEvent(FirebaseAnalyticsEventType type) {
        if (type == null) {
            return;
        }

        Bundle bundle = new Bundle();

        // Entries declared with a null key and value send an empty bundle under their event name.
        if (type.getParamKey() != null && type.getParamValue() != null) {
            bundle.putString(type.getParamKey(), type.getParamValue());
        }

        sendEvent(type.getEventName(), bundle);
    }

    public static void logEventByName(String eventName) {
        // A null bundle logs the event with no parameters.
        sendEvent(eventName, null);
    }

    private static void sendEvent(String eventName, Bundle bundle) {
        // Without a successful initialize, every event is dropped here.
        if ((analytics == null) || (eventName == null)) {
            return;
        }

        try {
            analytics.logEvent(eventName, bundle);
            BaseLog.d("FA", "eventName : " + eventName + " / " + (bundle != null ? bundle.toString() : ""));
        } catch (Exception ex) {
            BaseLog.d(ex.getMessage(), ex);
        }
    }

    public static void logScreenViewByResId(Activity activity, @StringRes int screenNameResId) {
        // A resource id of 0 is treated as having no screen name.
        if ((activity == null) || (screenNameResId == 0)) {
            return;
        }

        try {
            // Resolved through the application context; a missing resource throws, is caught
            // below, and no screen view is logged.
            String screenName = AppApplication.appContext.getString(screenNameResId);
            logScreenView(activity, screenName);
        } catch (Exception ex) {
            BaseLog.d(ex.getMessage(), ex);
        }
    }

    public static void logScreenView(Activity activity, @Nullable String screenName) {
        if ((analytics == null) || (activity == null)) {
            return;
        }

        try {
            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());

            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            BaseLog.d("FA", "screenName : " + screenName);
        } catch (Exception ex) {
            BaseLog.d(ex.getMessage(), ex);
        }
    }
}
