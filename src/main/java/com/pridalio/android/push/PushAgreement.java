/*
 * Holds the three push consent flags as an immutable value built through Builder. Notification
 * consent is fixed when the builder is made, while the advertising and night-time advertising
 * flags start false and are set by chained calls. build copies the builder's current values, so
 * later setter calls on the same builder do not change objects already built.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;

/** The user's consent to notifications, advertising and night-time advertising pushes. */
public class PushAgreement {

    private final boolean notificationAgreement;
    private final boolean adAgreement;
    private final boolean nightAdAgreement;

    private PushAgreement(@NonNull Builder builder) {
        this.notificationAgreement = builder.notificationAgreement;
        this.adAgreement = builder.adAgreement;
        this.nightAdAgreement = builder.nightAdAgreement;
    }

    /**
     * Notification consent must be given here; the other two flags stay false until their setters
     * are called.
     */
    public static Builder newBuilder(boolean notificationAgreement) {
        return new Builder(notificationAgreement);
    }

    /** Notifications allowed, advertising not. */
    @NonNull
    public static PushAgreement getDefault() {
        // Example: the result answers true, false, false for notification, advertising and night
        // advertising.
        return newBuilder(true).build();
    }

    public boolean isNotificationAgreement() {
        return notificationAgreement;
    }

    public boolean isAdAgreement() {
        return adAgreement;
    }

    public boolean isNightAdAgreement() {
        return nightAdAgreement;
    }

    public static final class Builder {
        private final boolean notificationAgreement;
        private boolean adAgreement;
        private boolean nightAdAgreement;

        private Builder(boolean notificationAgreement) {
            this.notificationAgreement = notificationAgreement;
        }

        public Builder setAdAgreement(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        public Builder setNightAdAgreement(boolean nightAdAgreement) {
            this.nightAdAgreement = nightAdAgreement;
            return this;
        }

        public PushAgreement build() {
            return new PushAgreement(this);
        }
    }
}
