package com.pridalio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pridalio.android.common.ObjectUtil;

/**
 * The options for the {@link NotificationCompat.Builder notification.builder}.
 */
public class NotificationOptions {
    /**
     * Integer.MIN_VALUE in any int field means "not set", and consumers then fall back to system
     * defaults. The vibration array is stored as passed, not copied.
     */
    private final int priority;
    @DrawableRes
    private final int smallIcon;
    @ColorInt
    private final int color;
    @ColorInt
    private final int lightColor;
    private final int lightOnMs;
    private final int lightOffMs;
    @Nullable
    private final long[] vibratePattern;
    @Nullable
    private final Uri sound;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;

    /**
     * Takes a snapshot of the builder, so later builder calls do not change this instance, apart
     * from the shared vibration array.
     */
    private NotificationOptions(Builder builder) {
        this.priority = builder.priority;
        this.smallIcon = builder.smallIcon;
        this.color = builder.color;
        this.lightColor = builder.lightColor;
        this.lightOnMs = builder.lightOnMs;
        this.lightOffMs = builder.lightOffMs;
        this.vibratePattern = builder.vibratePattern;
        this.sound = builder.sound;
        this.foregroundEnabled = builder.foregroundEnabled;
        this.badgeEnabled = builder.badgeEnabled;
    }

    /**
     * Creates a notification options with default values.
     * It is equivalent to {@code new NotificationOptions.Builder().build()}, and it can be used
     * as a default when creating a channel if not set.
     * {@link NotificationCompat#PRIORITY_HIGH PRIORITY_HIGH} priority, disabled foreground,
     * enabled badge and other settings as system default for others are applied.
     *
     * @return default notification options
     */
    @NonNull
    public static NotificationOptions createDefault() {
        return new NotificationOptions.Builder().build();
    }

    /**
     * Creates the options object with its values from a JSON object.
     *
     * @param jsonObject a source of options as a JSON object
     * @throws JSONException if unable to parse the JSON
     */
    public NotificationOptions(@NonNull JSONObject jsonObject) throws JSONException {
        // Absent keys fall back to Integer.MIN_VALUE, the same "not set" marker the getters
        // document.
        this.priority = jsonObject.optInt("priority", Integer.MIN_VALUE);
        this.smallIcon = jsonObject.optInt("smallIcon", Integer.MIN_VALUE);
        this.color = jsonObject.optInt("color", Integer.MIN_VALUE);
        this.lightColor = jsonObject.optInt("lightColor", Integer.MIN_VALUE);
        this.lightOnMs = jsonObject.optInt("lightOnMs", Integer.MIN_VALUE);
        this.lightOffMs = jsonObject.optInt("lightOffMs", Integer.MIN_VALUE);
        // The boolean defaults match the builder: foreground off, badge on.
        this.foregroundEnabled = jsonObject.optBoolean("foregroundEnabled", false);
        this.badgeEnabled = jsonObject.optBoolean("badgeEnabled", true);

        // A present array must hold only numbers, because getLong throws JSONException otherwise
        // and this constructor passes it on. An empty array gives an empty pattern, not null.
        JSONArray vibratePatternJson = jsonObject.optJSONArray("vibratePattern");
        if (vibratePatternJson != null) {
            this.vibratePattern = new long[vibratePatternJson.length()];
            for (int i = 0; i < this.vibratePattern.length; i++) {
                this.vibratePattern[i] = vibratePatternJson.getLong(i);
            }
        } else {
            this.vibratePattern = null;
        }

        // With a null fallback, a missing key leaves sound unset instead of producing a Uri.
        String soundStr = jsonObject.optString("sound", null);
        this.sound = soundStr != null ? Uri.parse(soundStr) : null;
    }

    @Override
    @NonNull
    public String toString() {
        return "ToastNotificationOptions{" +
                "priority=" + priority +
                ", smallIcon=" + smallIcon +
                ", color=" + color +
                ", lightColor=" + lightColor +
                ", lightOnMs=" + lightOnMs +
                ", lightOffMs=" + lightOffMs +
                ", vibratePattern=" + Arrays.toString(vibratePattern) +
                ", sound=" + sound +
                ", foregroundEnabled=" + foregroundEnabled +
                ", badgeEnabled=" + badgeEnabled +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationOptions)) return false;

        NotificationOptions that = (NotificationOptions) o;
        // Compares every field, with vibration by content and sound by value, so two options built
        // the same way are equal.
        return priority == that.priority
                && smallIcon == that.smallIcon
                && color == that.color
                && lightColor == that.lightColor
                && lightOnMs == that.lightOnMs
                && lightOffMs == that.lightOffMs
                && (vibratePattern == null ? that.vibratePattern == null : Arrays.equals(vibratePattern, that.vibratePattern))
                && ObjectUtil.areEqual(sound, that.sound)
                && foregroundEnabled == that.foregroundEnabled
                && badgeEnabled == that.badgeEnabled;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the fields equals compares, so equal options hash
        // alike. Example: all ints 0, no pattern or sound, foreground off and badge on give 1
        // after the badge step, and 31 is returned.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0) + (foregroundEnabled ? 1 : 0);
        result = 31 * result + (badgeEnabled ? 1 : 0);

        return 31 * result;
    }

    /**
     * Serializes this NotificationOptions object to a JSON object.
     *
     * @return this options object as a JSON object
     * @throws JSONException if json can't be generated
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // Int fields are written even when they hold Integer.MIN_VALUE, so the JSON constructor
        // restores "not set" exactly.
        JSONObject json = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled);
        if (vibratePattern != null) {
            // Arrays.toString yields text such as "[100, 200]", which JSONArray parses back into
            // numbers. The JSON constructor then reads them with getLong.
            json.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }
        if (sound != null) {
            // Saved as the Uri string and turned back into a Uri with Uri.parse on load.
            json.putOpt("sound", sound.toString());
        }

        return json;
    }

    /**
     * Returns the color of the notification's background.
     * {@link Integer#MIN_VALUE} if not set.
     *
     * @return the notification's background color
     */
    @ColorInt
    public int getColor() {
        // When set, the notification is also marked colorized.
        return color;
    }

    /**
     * Returns the color for LED light.
     * {@link Integer#MIN_VALUE} if not set.
     *
     * @return the color for LED light
     */
    @ColorInt
    public int getLightColor() {
        // Also applied to the channel on Android 8.0 and later. A different value there causes the
        // channel to be replaced.
        return lightColor;
    }

    /**
     * Returns the time interval, in milliseconds, to turn off the LED light.
     * {@link Integer#MIN_VALUE} if not set.
     *
     * @return the time interval to turn off the LED light
     */
    public int getLightOffMs() {
        // Used only together with the light color and ignored while that is unset.
        return lightOffMs;
    }

    /**
     * Returns the time interval, in milliseconds, to turn on the LED light.
     * {@link Integer#MIN_VALUE} if not set.
     *
     * @return the time interval to turn on the LED light
     */
    public int getLightOnMs() {
        // Used only together with the light color and ignored while that is unset.
        return lightOnMs;
    }

    /**
     * Returns the relative priority for this notification.
     *
     * @return the relative priority
     * @see NotificationCompat#PRIORITY_MAX
     * @see NotificationCompat#PRIORITY_HIGH
     * @see NotificationCompat#PRIORITY_DEFAULT
     * @see NotificationCompat#PRIORITY_LOW
     * @see NotificationCompat#PRIORITY_MIN
     */
    public int getPriority() {
        // Options from the builder default to PRIORITY_HIGH. Options read from JSON without a
        // priority key hold Integer.MIN_VALUE.
        return priority;
    }

    /**
     * Returns the original small-icon resource ID for the notification.
     * {@link Integer#MIN_VALUE} if not set.
     *
     * @return the original resource ID of the small-icon of the notification
     */
    @DrawableRes
    public int getSmallIcon() {
        // When this is Integer.MIN_VALUE, the notification builder substitutes the app's default
        // small icon.
        return smallIcon;
    }

    /**
     * Returns the URI of sound resource for the notification. (full path of sound resource)
     *
     * @return the URI of sound resource
     */
    @Nullable
    public Uri getSound() {
        // Null means the notification uses the default sound and the channel keeps its own sound.
        return sound;
    }

    /**
     * Returns the vibration pattern for the notification.
     *
     * @return the vibration pattern
     */
    @Nullable
    public long[] getVibratePattern() {
        // Returns the stored array itself, so changes to it change these options. Null means the
        // default vibration is used.
        return vibratePattern;
    }

    /**
     * Checks whether the notification is shown in the foreground.
     *
     * @return true if the notification is shown in the foreground, otherwise false
     */
    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    /**
     * Checks whether badges can be used.
     *
     * @return true if badges can be used, otherwise false
     */
    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * The {@code NotificationOptions.Builder} is used to construct and manage {@link NotificationOptions}.
     */
    public static class Builder {
        /**
         * Fields mirror NotificationOptions. build() copies them into a new instance, so one
         * builder can produce several options.
         */
        private int priority;
        @DrawableRes
        private int smallIcon;
        @ColorInt
        private int color;
        @ColorInt
        private int lightColor;
        private int lightOnMs;
        private int lightOffMs;
        @Nullable
        private long[] vibratePattern;
        @Nullable
        private Uri sound;
        private boolean foregroundEnabled;
        private boolean badgeEnabled;

        /**
         * Each int starts as the Integer.MIN_VALUE "not set" marker except priority. Vibration
         * pattern and sound start null.
         */
        public Builder() {
            this.priority = NotificationCompat.PRIORITY_HIGH;
            this.smallIcon = Integer.MIN_VALUE;
            this.color = Integer.MIN_VALUE;
            this.lightColor = Integer.MIN_VALUE;
            this.lightOnMs = Integer.MIN_VALUE;
            this.lightOffMs = Integer.MIN_VALUE;
            this.foregroundEnabled = false;
            this.badgeEnabled = true;
        }

        /**
         * Set whether the notification is shown in the foreground.
         * When set to {@code true}, the notification is displayed even when the app is in the foreground.
         * Foreground notifications are suppressed by default.
         *
         * @param enabled foreground notifications is enabled or disabled
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setForegroundEnabled(boolean enabled) {
            this.foregroundEnabled = enabled;
            return this;
        }

        /**
         * Set whether badges can be used or not.
         * Badges are enabled by default.
         *
         * @param enabled badges is enabled or disabled
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setBadgeEnabled(boolean enabled) {
            this.badgeEnabled = enabled;
            return this;
        }

        /**
         * Sets the color of the notification's background.
         *
         * @param color the background color of the notification
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * Sets the color and pattern of the LED light for the notification.
         *
         * @param color the color for LED light
         * @param onMs  the time interval to turn on the LED light
         * @param offMs the time interval to turn off the LED light
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setLights(@ColorInt int color, int onMs, int offMs) {
            // The color and both intervals are kept together. The intervals have no effect unless
            // the color is set.
            this.lightColor = color;
            this.lightOnMs = onMs;
            this.lightOffMs = offMs;
            return this;
        }

        /**
         * Set the relative priority for this notification.
         * Priority is an indication of how intrusive the notification is.
         * The default is {@link NotificationCompat#PRIORITY_HIGH PRIORITY_HIGH}.
         *
         * @param priority the relative priority for this notification
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         * @see NotificationCompat#PRIORITY_MAX
         * @see NotificationCompat#PRIORITY_HIGH
         * @see NotificationCompat#PRIORITY_DEFAULT
         * @see NotificationCompat#PRIORITY_LOW
         * @see NotificationCompat#PRIORITY_MIN
         */
        public Builder setPriority(int priority) {
            // There is no range check. The value goes straight to NotificationCompat and to the
            // channel importance conversion.
            this.priority = priority;
            return this;
        }

        /**
         * Sets the small-icon resource ID for the notification.
         * By default, this property is not set.
         *
         * @param resourceId the resource ID
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setSmallIcon(@DrawableRes int resourceId) {
            this.smallIcon = resourceId;
            return this;
        }

        /**
         * Sets the sound resource for the notification. (raw id)
         * By default, this property is not set and the default sound is used.
         *
         * @param context  the current context
         * @param resourceId the resource ID
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setSoundResource(@NonNull Context context, @RawRes int resourceId) {
            Uri sound = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(resourceId))
                    .build();
            return setSound(sound);
        }

        /**
         * Sets the sound resource for the notification. (full path of sound resource)
         * By default, this property is not set and the default sound is used.
         *
         * Note: On Android 8.0 (Oreo, API level 26) or higher, the sound is applied to the
         * {@link android.app.NotificationChannel notification channel}.
         *
         * @param sound the URI of sound resource for the notification
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setSound(@Nullable Uri sound) {
            // Null clears any sound set earlier, including one from setSoundResource.
            this.sound = sound;
            return this;
        }

        /**
         * Sets the vibration pattern for the notification.
         *
         * @param vibratePattern a bit of time information when vibration is started or stopped
         * @return the {@code ToastNotificationOptions.Builder} itself for chaining
         */
        public Builder setVibratePattern(@Nullable long[] vibratePattern) {
            // The array is kept, not copied, so later edits to it show up in options built from
            // this builder.
            this.vibratePattern = vibratePattern;
            return this;
        }

        /**
         * Builds the options from the options
         *
         * @return the new {@code NotificationOptions}
         */
        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
