package com.pridalio.android.push.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * AndroidManifest.xml의 {@code meta-data} 에서 알림 메시지 설정값을 읽어
 * {@link NotificationOptions 알림 메시지 설정값}을 반환하는 클래스.
 **/
class NotificationMetaDataReader {
    /*
    Related meta-data keys.
     */
    private static final String DEFAULT_PRIORITY_KEY = "com.pridalio.sdk.push.notification.default_priority";
    private static final String DEFAULT_SMALL_ICON_KEY = "com.pridalio.sdk.push.notification.default_small_icon";
    private static final String DEFAULT_BACKGROUND_COLOR_KEY = "com.pridalio.sdk.push.notification.default_background_color";
    private static final String DEFAULT_VIBRATE_PATTERN_KEY = "com.pridalio.sdk.push.notification.default_vibrate_pattern";
    private static final String DEFAULT_SOUND_KEY = "com.pridalio.sdk.push.notification.default_sound";
    private static final String DEFAULT_LIGHT_ON_MS_KEY = "com.pridalio.sdk.push.notification.default_light_on_ms";
    private static final String DEFAULT_LIGHT_OFF_MS_KEY = "com.pridalio.sdk.push.notification.default_light_off_ms";
    private static final String DEFAULT_LIGHT_COLOR_KEY = "com.pridalio.sdk.push.notification.default_light_color";
    private static final String DEFAULT_CHANNEL_NAME_KEY = "com.pridalio.sdk.push.notification.default_channel_name";
    private static final String BADGE_ENABLED_KEY = "com.pridalio.sdk.push.notification.badge_enabled";
    private static final String FOREGROUND_ENABLED_KEY = "com.pridalio.sdk.push.notification.foreground_enabled";

    private static final String TAG = "g";


    @NonNull
    private final Context appContext;

    /**
     * 읽고자 하는 {@link ApplicationInfo#metaData} 인스턴스.
     **/
    @Nullable
    private Bundle metaData;

    /**
     * Reads the manifest meta-data once. If the package lookup fails or the application declares
     * no meta-data, metaData stays null and every getter returns its fallback.
     */
    private NotificationMetaDataReader(@NonNull Context context) {
        this.appContext = context.getApplicationContext();

        // Retrieve application-meta-data
        try {
            // Without GET_META_DATA, ApplicationInfo.metaData is not filled in.
            ApplicationInfo info = this.appContext.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null) {
                return;
            }
            this.metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            return;
        }
    }

    /**
     * {@link Bundle#getInt(String, int)} 를 {@link #metaData}에 적용하기
     * 위해 구현된 메소드.
     **/
    private int getMetaInt(@NonNull String key, int defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }

        return metaData.getInt(key, defaultValue);
    }

    /**
     * {@link Bundle#getString(String, String)} 을 {@link #metaData}에 적용하기
     * 위해 구현된 메소드.
     **/
    @Nullable
    private String getMetaString(@NonNull String key) {
        if (metaData == null) {
            return null;
        }

        return metaData.getString(key, null);
    }

    /**
     * 지정된 값을 {@code boolean}으로 반환합니다.
     * <p>
     * {@code resources} 에서 {@code boolean} 타입으로 직접 정의했거나, {@code int} 타입으로
     * 정의했을 때 읽어서 {@code boolean} 타입으로 반환합니다.
     *
     * @param key          인자.
     * @param defaultValue {@code key} 의 값을 찾을 수 없는 경우 기본값.
     * @return {@code boolean} 값.
     **/
    private boolean getMetaBoolean(@NonNull String key, boolean defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }

        // Integer로 구현된 값이 있는지 확인한다.
        int intValue = getMetaInt(key, Integer.MIN_VALUE);
        // A value declared as an integer takes precedence: 0 is false and any other number is
        // true. A boolean entry is not an int, so Bundle.getInt returns the MIN_VALUE sentinel and
        // the lookup falls through to getBoolean.
        if (intValue != Integer.MIN_VALUE) {
            return (intValue != 0);
        }

        // Boolean으로 구현된 값이 있는지 확인한다.
        return metaData.getBoolean(key, defaultValue);
    }

    /**
     * intArray를 Vibrate Pattern에 맞게 변환한다.
     *
     * @param intArray {@link Resources#getIntArray(int)} 으로 가져온 배열.
     * @return Vibrate Pattern 배열.
     **/
    @Nullable
    private long[] toLongArray(@Nullable int[] intArray) {
        // A null or empty array yields null, so no vibration pattern is set.
        if (intArray == null || intArray.length == 0) {
            return null;
        }

        // Vibration patterns are long[]; each int is widened without loss.
        long[] longArray = new long[intArray.length];
        for (int i = 0; i < intArray.length; i += 1) {
            longArray[i] = intArray[i];
        }

        return longArray;
    }

    /**
     * 문자열 배열의 각 값을 long 값으로 변환해서 반환한다.
     *
     * @param longArrayText long 값을 담은 문자열 배열.
     * @return Vibrate Pattern으로 바로 사용할 수 있는 long 배열 반환.
     **/
    @Nullable
    private long[] parseLongArray(@Nullable String[] longArrayText) {
        if (longArrayText == null || longArrayText.length == 0) {
            return null;
        }

        long[] longArray = new long[longArrayText.length];
        for (int i = 0; i < longArrayText.length; i++) {
            // Each element is trimmed before parsing, so "0, 300, 200" gives [0, 300, 200]. A
            // non-numeric element throws NumberFormatException.
            longArray[i] = Long.valueOf(longArrayText[i].trim());
        }

        return longArray;
    }

    /**
     * 만일 찾을 수 없다면 {@link Integer#MIN_VALUE} 값으로 반환합니다.
     * 주의할 점은 {@link Integer#MIN_VALUE} 값 또한, 리소스에 정의한다면 읽을 수 있습니다.
     * 하지만 체크로직이 복잡해질 수 있으므로 {@link Integer#MIN_VALUE}로 정의해야 하는
     * 상황이 될 경우는 해당 리소스는 정의하지 않는 쪽으로 하는 것이 좋습니다.
     *
     * @param key 인자.
     * @return 정수값.
     **/
    private int getMetaIntOrMin(@NonNull String key) {
        if (metaData == null) {
            return Integer.MIN_VALUE;
        }

        return metaData.getInt(key, Integer.MIN_VALUE);
    }

    /**
     * 만일 찾을 수 없다면 {@code 0} 값으로 반환합니다.
     *
     * @param key 인자.
     * @return 정수값.
     **/
    private int getMetaIntOrZero(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }

        return getMetaInt(key, 0);
    }

    /**
     * 사운드 리소스의 이름을 읽고 {@link NotificationUtils#getResourceId(Context, String, String)}로
     * 리소스 ID 값을 얻은 후 반환합니다.
     * <p>
     * meta-data에서 읽은 값이 {@code null}이거나 비어있다면 {@code 0} 을 반환합니다.
     *
     * @param key {@code string} 값을 얻기 위한 key.
     * @return {@code sound}에 대한 리소스의 ID.
     **/
    private int getSoundResId(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }

        // Get resource name String from meta-data.
        String soundName = metaData.getString(key, null);
        // The sound is declared by resource name and resolved among raw resources, e.g. "alert"
        // for res/raw/alert.
        if (StringUtil.isNullOrEmpty(soundName)) {
            // Not defined or invalid value.
            return 0;
        }

        // Resolve resource id.
        return NotificationUtils.getResourceId(appContext, soundName, "raw");
    }

    /**
     * Vibrate Pattern 값을 읽습니다.
     * <p>
     * 키 값이 리소스 ID라면 {@link Context#getResources()}에서 정수 배열을 읽어
     * {@link #toLongArray(int[])} 로 변환하고, 그렇지 않다면 {@link #metaData}에 있는
     * Comma 구분 문자열을 파싱해서 배열로 반환한다.
     * <p>
     * 리소스를 찾을 수 없거나 값이 없다면 {@code null} 을 반환한다.
     *
     * @param key 접근하고자 하는 키.
     * @return 배열 값 혹은 {@code null}.
     **/
    @Nullable
    private long[] getVibratePattern(@NonNull String key) {
        if (metaData == null) {
            return null;
        }

        long[] vibratePattern = null;

        // Try resource
        int vibratePatternId = getMetaInt(key, 0);
        // A meta-data entry written as an array resource reference arrives as a positive int ID
        // and is read as an int array. Any other value is taken as a comma-separated string.
        if (vibratePatternId > 0) {
            try {
                vibratePattern = toLongArray(appContext.getResources().getIntArray(vibratePatternId));
            } catch (Resources.NotFoundException ex) {
                PushLog.error(TAG, "Failed to get array by resourceId", ex);
                vibratePattern = null;
            }

            // Once a resource ID is present, the string form is not tried, even if the array
            // lookup failed.
            return vibratePattern;
        }

        // Try meta-data value
        String vibratePatternString = getMetaString(key);
        if (!StringUtil.isNullOrEmpty(vibratePatternString)) {
            vibratePattern = parseLongArray(vibratePatternString.split(","));
        }

        return vibratePattern;
    }

    /**
     * 지정된 {@link #metaData} 가 제공하는 {@code SDK} 알림 관련 리소스가 있는지 반환합니다.
     *
     * @return 하나라도 사용 가능한 리소스가 있으면 {@code true}. 리소스 정의가 없다면 {@code false} 를 반환합니다.
     **/
    boolean hasNotificationDefaults() {
        if (metaData == null) {
            return false;
        }

        // Priority and channel name alone do not count as defaults. The light entries count only
        // when on, off and color are all present.
        return metaData.containsKey(DEFAULT_SMALL_ICON_KEY) ||
                metaData.containsKey(DEFAULT_BACKGROUND_COLOR_KEY) ||
                metaData.containsKey(DEFAULT_VIBRATE_PATTERN_KEY) ||
                metaData.containsKey(DEFAULT_SOUND_KEY) ||
                (metaData.containsKey(DEFAULT_LIGHT_ON_MS_KEY) && metaData.containsKey(DEFAULT_LIGHT_OFF_MS_KEY) &&
                        metaData.containsKey(DEFAULT_LIGHT_COLOR_KEY)) ||
                metaData.containsKey(BADGE_ENABLED_KEY) ||
                metaData.containsKey(FOREGROUND_ENABLED_KEY);
    }

    @Nullable
    NotificationOptions buildDefaultOptions() {
        // Repeats the check the caller makes; null means there is nothing to build.
        if (!hasNotificationDefaults()) {
            return null;
        }

        NotificationOptions.Builder builder = new NotificationOptions.Builder();

        // 우선순위
        int priority = getMetaInt(DEFAULT_PRIORITY_KEY, Integer.MIN_VALUE);
        // MIN_VALUE marks an absent priority, so any declared value, including 0 or a negative
        // one, is applied.
        if (priority != Integer.MIN_VALUE) {
            builder.setPriority(priority);
        }
        // 작은 아이콘
        int smallIcon = getMetaIntOrZero(DEFAULT_SMALL_ICON_KEY);
        // Resource IDs are positive, so 0 means no icon was declared.
        if (smallIcon > 0) {
            builder.setSmallIcon(smallIcon);
        }
        // 배경색
        int backgroundColor = getMetaIntOrMin(DEFAULT_BACKGROUND_COLOR_KEY);
        // Zero is a valid color (transparent), which is why MIN_VALUE rather than 0 marks "not
        // set".
        if (backgroundColor != Integer.MIN_VALUE) {
            builder.setColor(backgroundColor);
        }
        // LED 라이트
        int lightOnMs = getMetaInt(DEFAULT_LIGHT_ON_MS_KEY, -1);
        int lightOffMs = getMetaInt(DEFAULT_LIGHT_OFF_MS_KEY, -1);
        // Lights need both durations (0 is allowed) plus a color, otherwise nothing is set. For
        // example, on 1000 and off 500 with a color give setLights(color, 1000, 500).
        if ((lightOnMs > -1 && lightOffMs > -1)) {
            int lightColor = getMetaIntOrMin(DEFAULT_LIGHT_COLOR_KEY);
            if (lightColor != Integer.MIN_VALUE) {
                builder.setLights(lightColor, lightOnMs, lightOffMs);
            }
        }
        // 진동 패턴
        long[] vibratePattern = getVibratePattern(DEFAULT_VIBRATE_PATTERN_KEY);
        if (vibratePattern != null) {
            builder.setVibratePattern(vibratePattern);
        }
        // 알림음
        int soundResId = getSoundResId(DEFAULT_SOUND_KEY);
        // Only a positive ID is applied, so the 0 returned for an absent or empty name leaves the
        // sound unset.
        if (soundResId > 0) {
            builder.setSoundResource(appContext, soundResId);
        }
        // 배지 표시 여부
        builder.setBadgeEnabled(getMetaBoolean(BADGE_ENABLED_KEY, true));
        // 포그라운드 알림 여부
        builder.setForegroundEnabled(getMetaBoolean(FOREGROUND_ENABLED_KEY, false));

        // Badge defaults to enabled and foreground display to disabled when their keys are absent,
        // so both flags are always set in the result.
        return builder.build();
    }

    /**
     * {@code AndroidManifest.xml}에 기본 채널의 이름이 지정되었다면 가져옵니다.
     *
     * @return 지정된 채널의 이름. 지정된 값이 없는 경우 {@code null} 을 반환합니다.
     **/
    @Nullable
    String getDefaultChannelName() {
        return getMetaString(DEFAULT_CHANNEL_NAME_KEY);
    }

    /**
     * 지정된 {@link Context}로부터 객체를 얻습니다.
     *
     * @param context {@link Context}.
     * @return 인자로 지정한 {@link Context}에서 가져온 {@link NotificationMetaDataReader} 객체.
     **/
    @NonNull
    public static NotificationMetaDataReader create(@NonNull Context context) {
        return new NotificationMetaDataReader(context);
    }
}
