/*
 * Reads and writes the trial start time and the trial-available flag. Each instance chooses its
 * store once in the constructor. Callers can check isCryptoAvailable to learn whether the values
 * read here could have been stored at all.
 */
package com.milevo.toast.file.billing.data.datasource.local;

import com.pridalio.android.toastappbase.log.BaseLog;
import com.pridalio.android.toastappbase.preference.BasePreferences;
import com.pridalio.android.toastappbase.preference.Preferences;

import java.security.GeneralSecurityException;

/**
 * 무료 체험 관련 설정을 암호화된 preferences에 저장한다.
 * 암호화 preferences를 만들 수 없으면 아무 것도 저장하지 않는 preferences를 사용한다.
 */
public class TrialPreferences {
    private final Preferences preferences;
    private final boolean cryptoAvailable;

    public TrialPreferences() {
        Preferences preferences;
        boolean cryptoAvailable;

        // Only GeneralSecurityException triggers the fallback. Any other exception from getCrypto
        // propagates out of the constructor.
        try {
            preferences = BasePreferences.getCrypto(SHARED_PREFERENCES_NAME);
            cryptoAvailable = true;
        } catch (GeneralSecurityException e) {
            BaseLog.d(e);

            preferences = BasePreferences.getNoOp();
            cryptoAvailable = false;
        }

        this.preferences = preferences;
        this.cryptoAvailable = cryptoAvailable;
    }

    public long getTrialStartedTimestamp() {
        // -1 is returned when no start time is stored.
        return preferences.getLong(PREF_KEY_TRIAL_STARTED_TIMESTAMP, -1);
    }
    public boolean isTrialAvailable() {
        // This defaults to true, so a trial counts as available until false is stored.
        return preferences.getBoolean(PREF_KEY_TRIAL_AVAILABLE, true);
    }

    /**
     * 암호화 preferences 사용 가능 여부를 반환한다.
     *
     * @return 암호화 preferences를 만들었으면 {@code true}
     */
    public boolean isCryptoAvailable() {
        return cryptoAvailable;
    }

    public void setTrialAvailable(boolean available) {
        preferences.putBoolean(PREF_KEY_TRIAL_AVAILABLE, available);
    }

    public void setTrialStartedTimestamp(long timestamp) {
        preferences.putLong(PREF_KEY_TRIAL_STARTED_TIMESTAMP, timestamp);
    }

    /**
     * Every instance opens the store under this same name.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.milevo.toast.file.billing.OneDayTrialLocalDataSource";

    private static final String PREF_KEY_TRIAL_STARTED_TIMESTAMP = "PREF_KEY_TRIAL_STARTED_TIMESTAMP";
    private static final String PREF_KEY_TRIAL_AVAILABLE = "PREF_KEY_TRIAL_AVAILABLE";
}
