package com.milevo.toast.file.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.model.object.optional.ImageInfo;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SectionHeaderUtils {
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final long[] sizeThresholds = new long[] {
            10L * 1024,
            1024L * 1024,
            10L * 1024 * 1024,
            100L * 1024 * 1024,
            500L * 1024 * 1024,
            1024L * 1024 * 1024,
            10L * 1024 * 1024 * 1024
    };

    static {
        // A "yyyy-MM-dd" string parses to midnight of that day in the default time zone before it
        // reaches daysAgo.
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * file의 shoot_date로 최신 날짜별 section header title을 만든다.
     * <ul>
     *     <li>shoot_date가 "0000-00-00"이면 label_empty_shoot_date로 대체한다.</li>
     *     <li>recent_header_title 배열 범위 안의 날짜만 문자열로 타이틀을 지정하고 그 이전 날은 그대로 보여준다.
     *     예) "yyyy-MM-dd"</li>
     * </ul>
     *
     * @param  shootDate e.g. yyyy-MM-dd
     * @return session label
     */
    public static String getRecentHeaderTitle(String shootDate) {
        // 촬영 일시 목록에서 0000-00-00 으로 처리한 것 라벨로 처리
        if (ImageInfo.EMPTY_DATE_YMD.equals(shootDate)) {
            // The placeholder date gets the empty-date label instead of going through the parser.
            return AppApplication.appContext.getResources().getString(R.string.label_empty_shoot_date);
        }

        try {
            String[] recentHeaderTitles = AppApplication.appContext.getResources()
                    .getStringArray(R.array.recent_header_title);

            int daysAgo = DateTimeFormats.daysAgo(dateFormat.parse(shootDate).getTime());
            // A negative daysAgo, one past the end of recent_header_title, or an unparsable date
            // all fall through to the raw shootDate.
            if (daysAgo >= 0 && daysAgo < recentHeaderTitles.length) {
                return recentHeaderTitles[daysAgo];
            }
        } catch (ParseException e) {
            BaseLog.d("[ " + shootDate + " ] could not be parsed.");
        }

        return shootDate;
    }

    public static String getDateLabel(Context context, Long timeInMillis) {
        // Null, zero and negative times all count as having no shoot date.
        if (timeInMillis == null || timeInMillis < 1L) {
            return context.getString(R.string.label_empty_shoot_date);
        }
        return DateTimeFormats.formatDateWithPattern(timeInMillis, "yyyy-MM-dd");
    }

    /**
     * 파라미터의 첫 글자를 section header title로 만든다.
     *
     * @param  context
     * @param  text           section_header_title로 만들고자 하는 문자열
     * @param  isCaseKeeping  대소문자를 구별할 것인지 결정한다. true인 경우는 대소문자를 모두 section_header_title로 만든다.
     * @return section header title
     */
    public static String getSectionHeaderTitle(Context context, String text, boolean isCaseKeeping) {
        // 파라미터가 비어 있는 경우, 기본 label로 일반 특수문자를 설정한다.
        if (!TextUtils.isEmpty(text)) {
            char ch = text.charAt(0);
            // check if 'ga' ~ 'hih' in string
            if ((char) (ch - '가') >= 0 && (char) (ch - '가') <= '\uD7A4' - '가') {
                // unicode_one_syllable = unicode_lead*588 + unicode_middle*28 + unicode_tail(28 is multiplicand suit)

                char unicodeLead = (char) (((char) (ch - '가')
                        - (char) (ch - '가') % 28) / 28 / 21 + '\u1100');

                // For a precomposed syllable, (ch - '가') / 588 is the lead consonant index, added
                // to U+1100. E.g. '나' is 1176 past '가', 1176 / 588 = 2, giving U+1102. The char
                // casts make anything below '가' wrap to a large value, so the single upper-bound
                // check also rejects it.
                return String.valueOf(unicodeLead);
            }

            // Syllables are handled first because Character.isLetter is also true for them.
            if (Character.isLetter(ch)) {
                // 한글 자모는 별도 label 처리
                if (ch < 'ㄱ'|| ch > 'ㅣ') {
                    if (!isCaseKeeping) {
                        // 대소문자 구분을 하지 않아야 하는 경우
                        return String.valueOf(ch).toUpperCase();
                    }
                    // 대소문자 구분을 해야 하는 경우
                    return String.valueOf(ch);
                } else {
                    // Compatibility jamo from 'ㄱ' to 'ㅣ' share one label, while syllables get
                    // their own lead consonant.
                    return context.getString(R.string.section_header_title_name_korean_alphabet);
                }
            }

            if (Character.isDigit(ch)) {
                return context.getString(R.string.section_header_title_name_digit);
            }
        }

        // Reached for null or empty text and for a first char that is not a Hangul syllable,
        // letter or digit.
        return context.getString(R.string.section_header_title_name_special_character);
    }

    public static String getSizeSectionTitle(Context context, Long sizeInBytes) {
        String[] titles = context.getResources().getStringArray(R.array.section_header_title_size);
        int index = getSizeBucket(sizeInBytes);
        return titles[index];
    }

    /**
     * Returns the index of the first threshold the size is below, checking every threshold but the
     * last. E.g. 5 MB is not below 10 KB or 1 MB but is below 10 MB, giving 2. Sizes of 1 GB or
     * more return 7, so section_header_title_size needs at least 8 entries. Null shares bucket 0
     * with sizes under 10 KB.
     */
    private static int getSizeBucket(Long sizeInBytes) {
        if (sizeInBytes == null) {
            return 0;
        }
        int size = sizeThresholds.length;
        // Ignore last item
        for (int i = 0; i < size - 1; i++) {
            if (sizeInBytes < sizeThresholds[i]) { return i; }
        }
        return size;
    }

    public static boolean isSameFileSize(Long size1, Long size2) {
        // Null and non-positive sizes are all treated as equal to each other.
        if ((size1 == null || size1 < 1) && (size2 == null || size2 < 1)) {
            return true;
        }

        if (size1 == null || size2 == null) {
            return false;
        }

        return size1.equals(size2);
    }

    public static boolean isSameSectionHeader(Context context, String prevText, String currText, boolean isCaseKeeping) {
        // A null on either side never matches, even when both are null.
        if (prevText == null || currText == null) {
            return false;
        }
        String prevHeaderTitle = SectionHeaderUtils.getSectionHeaderTitle(context, prevText, isCaseKeeping);
        String currHeaderTitle = SectionHeaderUtils.getSectionHeaderTitle(context, currText, isCaseKeeping);
        return prevHeaderTitle.equals(currHeaderTitle);
    }

    public static boolean isSameSizeBucket(Long size1, Long size2) {
        // Unlike getSizeBucket alone, a null never matches here, not even another null.
        if (size1 == null || size2 == null) {
            return false;
        }

        return getSizeBucket(size1) == getSizeBucket(size2);
    }
}
