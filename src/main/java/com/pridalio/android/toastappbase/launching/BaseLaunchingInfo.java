/*
 * Data model for one launching response: version and update fields, plus a nested Notice with
 * localized Message texts. Message picks a text from the language of the device's first configured
 * locale. Notice decides at each call whether it is active by parsing its start and end strings
 * and comparing them with the current time. The fields have no setters in this class, and the
 * getters return them as stored.
 */
package com.pridalio.android.toastappbase.launching;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Launching 문서에 지정된 최신 버전 및 공지 정보를 나타내는 클래스
 *
 */
public class BaseLaunchingInfo {

    /**
     * 공지 표시를 위한 다국어 메시지 정보
     *
     */
    public class Message {

        /**
         * 메시지 한국어 정보
         */
        private String ko;

        /**
         * 메시지 영어 정보
         */
        private String en;

        /**
         * 메시지 일본어 정보
         */
        private String jp;

        /**
         * 메시지 중국어 정보
         */
        private String zh;

        public String getKo() {
            return ko;
        }

        public String getEn() {
            return en;
        }

        public String getJp() {
            return jp;
        }

        public String getZh() {
            return zh;
        }

        /**
         * From N onward the first entry of the configuration's LocaleList is used, and older
         * levels read the single locale field; a null context, or an empty list, gives null.
         */
        private Locale getLocale(Context context) {
            Locale locale = null;
            if (context != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList localeList = context.getResources().getConfiguration().getLocales();
                    if (localeList != null && !localeList.isEmpty()) {
                        locale = localeList.get(0);
                    }
                } else {
                    locale = context.getResources().getConfiguration().locale;
                }
            }
            return locale;
        }

        /**
         * Matches by language code only, so every region of a language maps to the same text; for
         * example any Korean-language locale returns ko, and a Japanese one returns jp.
         */
        public String getMessage(Context context) {
            Locale locale = getLocale(context);

            if (locale != null) {
                String language = locale.getLanguage();

                if (language.equals(Locale.KOREA.getLanguage())) {
                    return getKo();
                } else if (language.equals(Locale.ENGLISH.getLanguage())) {
                    return getEn();
                } else if (language.equals(Locale.JAPAN.getLanguage())) {
                    return getJp();
                } else if (language.equals(Locale.CHINA.getLanguage())) {
                    return getZh();
                }
            }

            // A null locale and any language outside the four listed, such as French, both fall
            // back to the English text, which may itself be null.
            return getEn();
        }

        @Override
        public String toString() {
            return "BaseLaunchingInfo.Message(" +
                    "ko=" + getKo() +
                    ", en=" + getEn() +
                    ", jp=" + getJp() +
                    ", zh=" + getZh() +
                    ")";
        }
    }

    /**
     * 공지 정보를 나타내는 클래스
     *
     */
    public class Notice {

        /**
         * 관리자 콘솔에서 관리되는 공지의 아이디 값
         */
        private long noticeId;

        /**
         * 공지 타입이 점검일 때 설정된다.
         */
        private Boolean isMaintaining;

        /**
         * 표시할 메시지 내용이 설정된다.
         */
        private Message message;

        /**
         * 메시지와 관련된 목적지를 설정하는데 사용된다.
         */
        private Message url;

        /**
         * ISO 8601 full time 형식에 기초한 공지 표시 시작 시간이 설정된다.
         */
        private String startTime;
        /**
         * ISO 8601 full time 형식에 기초한 공지 표시 종료 시간이 설정된다.
         */
        private String endTime;

        /**
         * 공지 뷰를 다시 표시할 시간 간격이 설정된다.
         */
        private int remindInterval;

        public long getNoticeId() {
            return noticeId;
        }

        public Boolean getIsMaintaining() {
            return isMaintaining;
        }

        public Message getMessage() {
            return message;
        }

        /**
         * Returns an empty string when no message object is present; otherwise the locale choice
         * of Message.getMessage applies.
         */
        public String getLocalizedMessage(Context context) {
            return message == null ? "" : message.getMessage(context);
        }

        public String getLocalizedUrl(Context context) {
            return url == null ? "" : url.getMessage(context);
        }

        public Message getUrl() {
            return url;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getRemindInterval() {
            return remindInterval;
        }

        /**
         * Returns null instead of throwing when the string cannot be parsed, for example when it
         * is null or in another layout; the parse exception is only logged as a warning.
         */
        private Calendar convert(String ISOString) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
            Calendar outputDate = Calendar.getInstance();
            try {
                Date date = sdf.parse(ISOString);
                outputDate.setTimeInMillis(date.getTime());
            } catch (Exception e) {
                BaseLog.w(e);
                return null;
            }
            return outputDate;
        }

        /**
         * Active only strictly between start and end: with start 1000 ms, end 2000 ms and a
         * current time of 2000 ms, the result is false.
         */
        private boolean isInTime() {
            boolean result;
            try {
                // A missing or empty start time means no notice, whatever the end time is.
                if (TextUtils.isEmpty(startTime)) {
                    return false;
                }
                Calendar startDate = convert(startTime);
                Calendar endDate = convert(endTime);
                Calendar currentDate = Calendar.getInstance();

                // If convert returned null for either bound, this dereference throws, and the
                // catch below turns that into false.
                if (startDate.getTimeInMillis() < currentDate.getTimeInMillis()
                        && currentDate.getTimeInMillis() < endDate.getTimeInMillis()) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                BaseLog.e(e.toString());
                result = false;
            }
            return result;
        }

        /**
         * Requires both a TRUE maintenance flag and the active time window; a null flag counts as
         * false.
         */
        public boolean isMaintaining() {
            return Boolean.TRUE.equals(this.isMaintaining) ? isInTime() : false;
        }

        /**
         * Any notice whose time window is active counts, whether or not it is a maintenance
         * notice.
         */
        public boolean hasNotice() {
            return isInTime();
        }

        @Override
        public String toString() {
            return "BaseLaunchingInfo.Notice(" +
                    "noticeId=" + getNoticeId() +
                    ", isMaintaining="+ getIsMaintaining() +
                    ", message=" + getMessage() +
                    ", url=" + getUrl() +
                    ", startTime=" + getStartTime() +
                    ", endTime=" + getEndTime() +
                    ", remindInterval=" + getRemindInterval() +
                    ")";
        }
    }

    /**
     *  최신 버전 사용자의 최신 버전 팝업 닫기 설정 값
     */
    private int popupDelay;

    /**
     *  강제 업데이트가 필요한 버전들이 표시된다. ("1.1.1,1.0.1")
     */
    private String forcedUpdateVersions;

    /**
     *  최신 버전 정보가 설정된다.
     */
    private String latestVersion;

    /**
     *  앱 업데이트를 위해 이동하는 url 정보가 설정된다.
     */
    private String updateUrl;

    /**
     * 업데이트를 위해 이동하는 중국 현지 앱 마켓 URL이 설정된다.
     */
    private String updateUrlForChina;

    /**
     *  업데이트를 위해 지원되는 최소 버전이 설정된다.
     */
    private String minimumVersion;

    /**
     *  최신 버전의 업데이트를 권장하는지 여부가 설정된다.
     */
    private Boolean isRequiredUpdate;

    /**
     * 공지에 대한 다국어 처리 정보가 설정된다.
     */
    private Notice notice;

    public int getPopupDelay() {
        return popupDelay;
    }

    public String getForcedUpdateVersions() {
        return forcedUpdateVersions;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateUrlForChina() {
        return updateUrlForChina;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public Boolean getIsRequiredUpdate() {
        return isRequiredUpdate;
    }

    public Notice getNotice() {
        return notice;
    }

    /**
     * 공지에 표시될 다국어 메시지를 반환한다.
     *
     * @return  공지 다국어 메시지
     * @deprecated
     */
    @Deprecated
    public static String getLocalizedString(BaseLaunchingInfo.Message launchingMsg) {
        // Compares display country names of the default locale rather than language codes, and any
        // locale not matched falls through to the Korean text.
        String countryCode = Locale.getDefault().getDisplayCountry();
        if (Locale.JAPAN.getDisplayCountry().equals(countryCode)) {
            return launchingMsg.getJp();
        } else if (Locale.ENGLISH.getDisplayCountry().equals(countryCode)) {
            return launchingMsg.getEn();
        } else if (Locale.CHINA.getDisplayCountry().equals(countryCode)) {
            return launchingMsg.getZh();
        } else {
            return launchingMsg.getKo();
        }
    }

    @Override
    public String toString() {
        return "BaseLaunchingInfo(" +
                "forcedUpdateVersions=" + getForcedUpdateVersions() +
                ", latestVersion=" + getLatestVersion() +
                ", updateUrl=" + getUpdateUrl() +
                ", updateUrlForChina=" + getUpdateUrlForChina() +
                ", minimumVersion=" + getMinimumVersion() +
                ", isRequiredUpdate=" + getIsRequiredUpdate() +
                ", popupDelay=" + getPopupDelay() +
                ", notice=" + getNotice() +
                ")";
    }
}
