/*
 * Formats and compares strings for display: numeric version codes, joined and truncated text,
 * comma-grouped numbers, percents, seconds and human-readable byte sizes. All the size formatters
 * funnel into formatBytes. It picks a 1000 or 1024 base, maps -1 to a string resource read through
 * AppApplication.appContext and 0 to a caller-given default, and rounds every other size up to one
 * decimal in its unit. The file-size, dash and short variants differ only in that default string
 * and in trimming the result. The remaining helpers stand alone.
 */
package com.milevo.toast.file.common.util;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

import java.util.List;
import java.util.Locale;

public class StringUtils {

    // e.g. 10.9.2 => 10 * 10^12 + 9 * 10^8 + 2 * 10^4
    public static int compareVersions(String versionCode1, String versionCode2) {
        // Each part gets its own four-digit slot, so parts up to 9999 compare numerically; e.g.
        // "1.10.0" ranks above "1.9.0" although it sorts lower as text.
        long version1 = parseVersionCode(versionCode1);
        long version2 = parseVersionCode(versionCode2);

        // The result is negative, zero or positive as with Long.compare; either string failing to
        // parse throws before any comparison.
        return Long.compare(version1, version2);
    }

    public static String concatList(List<String> strings) {
        if (strings == null) {
            return "";
        }
        // A null list gives "", while null elements are appended as the text "null".
        String[] stringArray = new String[strings.size()];
        // toArray fills the pre-sized array in list order.
        strings.toArray(stringArray);
        return concat(stringArray);
    }

    public static String concat(String... strings) {
        StringBuilder builder = new StringBuilder();
        // A null element appends the text "null", while passing a null array itself throws.
        for (String string : strings) {
            builder.append(string);
        }
        return builder.toString();
    }

    public static String joinWithComma(String... strings) {
        int stringsNum = strings.length;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stringsNum; i++) {
            // Null elements are appended as "null" here too.
            String s = strings[i];
            builder.append(s);

            // The separator goes only between items: ("a", "b", "c") gives "a, b, c", and no
            // arguments give "".
            if (i < stringsNum - 1) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    /**
     * char 단위로 string을 자른다.
     * Emoji 등의 문자열의 처리를 고려하지 않는다.
     */
    public static String truncate(String src, int maxLength) {
        if (src == null) {
            return null;
        } else if (src.length() <= maxLength) {
            return src;
        } else {
            // The result is maxLength + 3 chars long; a negative maxLength makes substring throw.
            return src.substring(0, maxLength) + "...";
        }
    }

    /**
     * 기본 maxLength=30으로 src를 자른다.
     * 그외에는 {@link #truncate(String, int)}를 참고한다.
     */
    public static String truncateDefault(String src) {
        // The result is therefore at most 33 chars: 30 kept plus "...".
        return truncate(src, 30);
    }

    /**
     * src가 maxLength보다 길면 {@link #truncate(String, int)}로 자르고
     * src의 ext를 따로 구해 붙인다.
     */
    public static String truncateKeepExtension(String str, int maxLength) {
        String head = truncate(str, maxLength);
        // head is null only when str is null, and this method returns "" there where truncate
        // returns null.
        if (head == null) {
            return "";

        } else if (str.length() <= maxLength) {
            return str;

        } else {
            // The last dot marks the extension, and it is added after "...", so the result exceeds
            // maxLength. E.g. "report_final_version.pdf" with 10 gives "report_fin....pdf"; with
            // no dot nothing is added.
            int extIdx = str.lastIndexOf(".");
            String ext = extIdx == -1 ? "" : str.substring(extIdx);
            return head + ext;
        }
    }

    /**
     * null safe 한 string equals.
     *
     * @param s1 string 1
     * @param s2 string 2
     * @return s1이 null이 아니고, s2와 equals이다.
     */
    public static boolean equalsNonNull(String s1, String s2) {
        // Unlike isEqual, two nulls are not equal here.
        return s1 != null && s1.equals(s2);
    }

    /**
     * null safe 한 string equals.
     *
     * @param s1 string 1
     * @param s2 string 2
     * @return text equals
     */
    public static boolean isEqual(String s1, String s2) {
        // The identity check makes two nulls equal.
        return s1 == s2 || (s1 != null && s1.equals(s2));
    }

    /**
     * 숫자를 %,d형태로 format.
     */
    public static String formatCommaNumber(long n) {
        // Grouping follows the default locale, e.g. 1234567 gives "1,234,567" in an English
        // locale.
        return String.format("%,d", n);
    }

    /**
     * float 형태의 percent 값을 int로 바꿔서 %를 붙인 format으로 리턴한다.
     *
     * @param percent 0~1 사이의 값
     * @return "0~100%"
     */
    public static String formatPercent(float percent) {
        // The cast truncates and nothing is clamped: 0.999 gives "99%", 1.5 gives "150%".
        return (int) (percent * 100) + "%";
    }

    /**
     * 남은 ms 시간을 초 단위로 바꿔서 리턴한다.
     *
     * @param ms 밀리세컨드 시간
     * @return 0.00sec
     */
    public static String formatSeconds(long ms) {
        // E.g. 1234 ms gives "1.23sec"; the decimal separator follows the default locale.
        float fs = ms * 0.001f;
        return concat(String.format(Locale.getDefault(), "%.2f", fs), "sec");
    }

    /**
     * m, k단위의 숫자를 파일크기에 맞게 1024 단위로 표시한다.
     * 0은 '-'로 표시한다.
     *
     * @param size 파일크기를 나타내는 byte단위 값
     * @return 1024 단위의 formatting 된 파일 크기를 나타내는 문자열
     */
    public static String formatFileSize(long size) {
        // Zero gives "-" and -1 gives the unlimited-size string, with 1024 per unit step.
        return formatBytesOrDash(size, false);
    }

    public static String formatFileSize(long size, boolean useSiUnit) {
        return formatBytesOrDash(size, useSiUnit);
    }

    /**
     * m, k단위의 숫자를 파일크기에 맞게 1024 단위로 표시한다.
     *
     * @param size 파일크기를 나타내는 byte단위 값
     * @return 1024 단위의 formatting 된 파일 크기를 나타내는 문자열
     */
    public static String formatFileSizeOrDefault(long size, String defaultString) {
        // Differs from formatFileSize only in what zero returns, for example
        // formatFileSizeOrDefault(0, "none") gives "none".
        return formatBytes(size, defaultString, false);
    }

    /**
     * 주어진 byte 크기를 적절한 사용자 친화 단위(KB, MB, ...)로 변환합니다.
     *
     * @param size         파일크기를 나타내는 byte단위 값
     * @param defaultString 크기가 0일 때 사용할 기본 문자열
     * @param useSiUnit    true이면 1000 단위, false이면 1024 단위를 사용
     * @return 변환된 문자열
     */
    public static String formatBytes(long size, String defaultString, boolean useSiUnit) {
        // .1 차이가 안생기면 대체 텍스트 보여준다.
        final String MORE_THAN_MEGA_ZERO_POINT_ONE = "1.0MB";

        long base;

        double moreThanMegaZeroPointOne;
        double moreThanMegaFloatZeroPointOne;
        String floatPattern;

        // The base sets only the thresholds and divisors; the labels are KB, MB, GB and TB either
        // way. For example, 1,000,000 bytes gives "1.0MB" with base 1000 but "976.6KB" with base
        // 1024.
        if (useSiUnit) {
            base = 1000;
        } else {
            base = 1024;
        }

        // Only -1 maps to the unlimited label; any other negative size lands in the KB branch and
        // prints "0.1KB".
        if (size == -1) {
            return AppApplication.appContext.getString(R.string.drive_unlimit_limit);
        } else if (size == 0) {
            return defaultString;
        } else if (size < base * base) {
            // MB 단위 보다 작은 경우는 KB 단위 처리이다.
            moreThanMegaZeroPointOne = (size / (base * 1.0)) * 10;
            // Rounds up to one decimal: 1536 bytes with base 1024 gives 15, so "1.5KB". Anything
            // up to 102 bytes becomes "0.1KB".
            moreThanMegaFloatZeroPointOne = Math.ceil(moreThanMegaZeroPointOne) / 10;
            if (moreThanMegaFloatZeroPointOne <= 0.1) {
                return "0.1KB";
            } else if (moreThanMegaFloatZeroPointOne >= base * 1.0) {
                return MORE_THAN_MEGA_ZERO_POINT_ONE;
            }
            floatPattern = "%.1fKB";

            // String.format without a Locale uses the default locale, so the decimal separator may
            // be a comma, as in "1,5KB".
            return String.format(floatPattern, moreThanMegaFloatZeroPointOne);
        } else if (size < base * base * base) {
            //GB 단위 보다 작은 경우는 MB 단위 처리이다.
            moreThanMegaZeroPointOne = (size / ((base * base) * 1.0)) * 10;
            //올림 처리
            moreThanMegaFloatZeroPointOne = Math.ceil(moreThanMegaZeroPointOne) / 10;

            // Same carry into the next unit as in the KB branch.
            if (moreThanMegaFloatZeroPointOne >= base) {
                return "1.0GB";
            }
            floatPattern = "%.1fMB";
            return String.format(floatPattern, moreThanMegaFloatZeroPointOne);
        } else if (size < base * base * base * base) {
            //TB 단위 보다 작은 경우는 GB 단위 처리이다.
            moreThanMegaZeroPointOne = (size / ((base * base * base) * 1.0)) * 10;

            //올림 처리
            moreThanMegaFloatZeroPointOne = Math.ceil(moreThanMegaZeroPointOne) / 10;
            if (moreThanMegaFloatZeroPointOne >= base) {

                return "1.0TB";
            }
            floatPattern = "%.1fGB";
            return String.format(floatPattern, moreThanMegaFloatZeroPointOne);
        } else {
            // There is no larger unit, so large values stay in TB, e.g. "2048.0TB".
            moreThanMegaZeroPointOne = (size / ((base * base * base * base) * 1.0)) * 10;
            //올림 처리
            moreThanMegaFloatZeroPointOne = Math.ceil(moreThanMegaZeroPointOne) / 10;
            floatPattern = "%.1fTB";
            return String.format(floatPattern, moreThanMegaFloatZeroPointOne);
        }
    }

    /**
     * 주어진 byte 크기를 적절한 사용자 친화 단위(KB, MB, ...)로 변환합니다.
     * 값이 0인 경우 대쉬("-") 문자열을 리턴합니다.
     *
     * @param size      사이즈 (byte)
     * @param useSiUnit true이면 1000 단위, false이면 1024 단위를 사용
     * @return 변환된 문자열
     */
    public static String formatBytesOrDash(long size, boolean useSiUnit) {
        final String dash = "-";
        // So a zero size shows as "-".
        return formatBytes(size, dash, useSiUnit);
    }

    /**
     * 주어진 byte 크기를 적절한 사용자 친화 단위(KB, MB, ...)로 변환합니다.
     * 결과가 길면 앞의 decimalPointCount 글자와 단위만 남깁니다.
     *
     * @param size              사이즈 (byte)
     * @param decimalPointCount 앞에서부터 남길 글자 수
     * @param useSiUnit         true이면 1000 단위, false이면 1024 단위 사용
     * @return 변환된 문자열
     */
    public static String formatBytesShort(long size, int decimalPointCount, boolean useSiUnit) {
        String convertedStr = formatBytes(size, "-", useSiUnit);
        // Keeps the first decimalPointCount chars plus the last two, the unit. E.g. "1023.5KB"
        // with 4 gives "1023KB". "-" and anything no longer than decimalPointCount + 2 are
        // returned unchanged.
        if (convertedStr.length() > decimalPointCount + 2) {
            convertedStr =
                    convertedStr.substring(0, decimalPointCount)
                            + convertedStr.substring(convertedStr.length() - 2);
        }
        return convertedStr;
    }

    /**
     * null이거나 비어 있거나 공백 문자로만 이루어져 있으면 true를 리턴한다.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs != null) {
            int strLen;
            // Null and "" both fall through to true.
            if ((strLen = cs.length()) != 0) {
                for (int i = 0; i < strLen; i++) {
                    if (!Character.isWhitespace(cs.charAt(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static long parseVersionCode(String versionCode) {
        // UP squared is 10^4, so every part owns four decimal digits: patch times 10^4, minor
        // times 10^8, major times 10^12.
        final long UP = 100;

        // split takes a regex, hence "[.]". At least three numeric parts are required: fewer throw
        // ArrayIndexOutOfBoundsException, non-numbers throw NumberFormatException, and parts after
        // the third are ignored.
        String[] versions = versionCode.split("[.]");
        long major = Long.parseLong(versions[0]);
        long minor = Long.parseLong(versions[1]);
        long patch = Long.parseLong(versions[2]);

        // A part of 10000 or more spills into the next slot, so "1.0.10000" yields the same number
        // as "1.1.0".
        return major*UP*UP*UP*UP*UP*UP + minor*UP*UP*UP*UP + patch*UP*UP;
    }

    /**
     * 전달된 {@code String}의 각 char 뒤에 zero width space를 삽입한다.
     *
     * @param target {@code String target}
     * @return {@code String } that have zero width space
     */
    public static String insertZeroWidthSpaces(String target) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            // A zero width space follows every char, the last one included, so "ab" becomes 4
            // chars; a null target throws.
            builder.append(target.charAt(i)).append('\u200b');
        }
        return builder.toString();
    }
}
