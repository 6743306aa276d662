package com.pridalio.android.paycoid;

/**
 * List of country code supported by the server
 */
public enum LangType {
    KOREAN("ko", "ko_KR"),
    ENGLISH("en", "en_US");

    private String code;
    private String serverCode;

    /**
     * code is matched by getLangType; serverCode is the locale-style form, e.g. "ko_KR".
     */
    LangType(String code, String serverCode) {
        this.code = code;
        this.serverCode = serverCode;
    }

    /**
     * Returns the language information corresponding to the Local code.
     *
     * @param code language code
     * @return Returns the language information corresponding to the Local code.
     */
    public static LangType getLangType(String code) {
        for (LangType langType : values()) {
            if (langType.getCode().equals(code)) {
                return langType;
            }
        }

        // Matching is exact and case-sensitive, so null, "KO" or any unknown code falls back to
        // ENGLISH.
        return LangType.ENGLISH;
    }

    public String getCode() {
        return code;
    }

    public String getServerCode() {
        return serverCode;
    }
}
