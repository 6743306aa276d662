package com.milevo.toast.file.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlCodecUtils {
    /**
     * @param  s encoded String
     * @return  decoded String, or null if the charset is not supported
     */
    public static String urlDecode(String s) {
        try {
            // Every Java platform must support UTF-8, so the null branch does not run in practice.
            // "+" decodes to a space, and a malformed escape such as "%zz" throws
            // IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String urlDecodeQuietly(String s) {
        try {
            // Decodes the same way as urlDecode; only the fallback differs, returning the input
            // instead of null.
            return URLDecoder.decode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * URL-encodes the given string as UTF-8.
     * @param s input String
     * @return url encoded String, or the input if the charset is not supported
     */
    public static String urlEncodeQuietly(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * @param  s input String
     * @return  return hexadecimal String. If an error occurs, return null.
     */
    public static String sha256Hex(String s) {
        StringBuffer sb = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so the same text gives the same hash
            // only where that charset matches.
            md.update(s.getBytes());
            byte[] hash = md.digest();
            sb = new StringBuffer();
            for (int i = 0; i < hash.length; ++i) {
                // (b & 0xff) + 0x100 always has three hex digits, and dropping the first keeps a
                // leading zero. E.g. 0x0a gives "10a" and then "0a", so the output is 64 lowercase
                // hex chars.
                String thisChar = Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1);
                sb.append(thisChar);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        return sb.toString();
    }

    /**
     * Translates a string into {@code x-www-form-urlencoded}
     * format.
     *  @param   s  the {@code String} to be translated
     * @return  the translated {@code String}.
     */
    public static String urlEncode(String s) {
        String result;
        try {
            // Spaces become "+", not "%20".
            result = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // 입력된 문자열이 utf8 포멧이면 에러가 나지 않는다.
            // 에러가 날 경우 개발자의 실수이다.
            throw new UnsupportedOperationException(e);
        }
        return result;
    }

    public static String urlEncodeWithCharset(String utf8, String charset) {
        String result;
        try {
            // An unknown charset name is rethrown as the unchecked UnsupportedOperationException.
            result = URLEncoder.encode(utf8, charset);
        } catch (UnsupportedEncodingException e) {
            // 입력된 문자열이 utf8 포멧이면 에러가 나지 않는다.
            // 에러가 날 경우 개발자의 실수이다.
            throw new UnsupportedOperationException(e);
        }
        return result;
    }
}
