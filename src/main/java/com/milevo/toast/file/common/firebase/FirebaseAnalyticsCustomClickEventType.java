/*
 * Defines the click-tracking events, each pairing an area string with a label string that callers
 * turn into analytics labels. Static lookup methods map the current tab, which comes as a
 * TabFragmentType or as an int position, and a GATHER_TYPE onto the matching constant. Every
 * lookup except getEventType can return null when nothing matches. Labels are built on demand by
 * joining area and label with ">", optionally filling a placeholder token.
 */
package com.milevo.toast.file.common.firebase;

import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.main.tab.TabFragmentType;

/*
 * RNB, DRIVE, LOCAL 별 클릭 트래킹 이벤트 정의
 */
public enum FirebaseAnalyticsCustomClickEventType {
    // 하단 탭바
    TAB_LOCAL("GNB", "내기기"),
    TAB_DRIVE("GNB", "웹드라이브"),
    TAB_NAVIGATION("GNB", "메뉴"),
    // RNB
    RNB_LOGIN("메뉴"    , "로그인"),
    RNB_SEARCH("메뉴"   , "검색"),
    RNB_ACCOUNT_ICON("메뉴", "프로필사진"),
    RNB_ACCOUNT_ID("메뉴" , "프로필아이디"),
    RNB_HOME("메뉴"     , "홈"),
    RNB_SETTING("메뉴"  , "설정"),
    RNB_CS("메뉴"       , "고객센터"),
    RNB_PROMOTION_CODE("메뉴", "프로모션"),
    RNB_LOCAL("메뉴"    , "내기기"),
    RNB_EXTERNAL_STORAGE("메뉴"  , "내부저장소"),
    RNB_SD_CARD("메뉴"  , "SD카드"),
    RNB_GATHER("메뉴"   , "모아보기"),
    RNB_RECENT_FILE("메뉴", "최근파일"),
    RNB_DOWNLOAD_FOLDER("메뉴", "다운로드"),
    RNB_PHOTO("메뉴", "사진"),
    RNB_VIDEO("메뉴"    , "동영상"),
    RNB_AUDIO("메뉴"    , "오디오"),
    RNB_DOC("메뉴"      , "문서"),
    RNB_APK("메뉴"      , "설치파일"),
    RNB_LOCAL_REPORT("메뉴", "저장공간분석"),
    RNB_REMOTE("메뉴", "연결한기기"),
    RNB_REMOTE_DEVICE("메뉴", "연결한기기_기기명"),
    RNB_REMOTE_PRODUCT("메뉴", "연결상품추가구매"),
    RNB_DRIVE("메뉴"    , "웹드라이브"),
    RNB_TOAST_DRIVE("메뉴", "TOASTFile"),
    RNB_TOAST_DRIVE_PRODUCT("메뉴", "TOASTFile_용량UP"),
    RNB_GOOGLE_DRIVE("메뉴","GoogleDrive"),
    RNB_ONEDRIVE("메뉴"    , "OneDrive"),
    RNB_DROPBOX("메뉴", "Dropbox"),
    RNB_DRIVE_PRODUCT("메뉴", "연결상품추가구매"),
    RNB_TRASH("메뉴", "휴지통"),
    RNB_TRASH_DISCARD("메뉴", "휴지통_비우기"),
    RNB_UPLOAD_LIST("메뉴", "업로드목록"),
    RNB_DOWNLOAD_LIST("메뉴", "다운로드목록"),
    RNB_OFFLINE_FOLDER("메뉴", "다운로드보관함"),
    // 내기기
    LOCAL_LOGIN("내기기", "로그인"),
    LOCAL_ACCOUNT_ID("내기기", "프로필아이디"),
    LOCAL_SEARCH("내기기", "검색"),
    LOCAL_EXTERNAL_STORAGE("내기기", "내부저장소"),
    LOCAL_SD_CARD("내기기", "SD카드"),
    LOCAL_RECENT_FILE("내기기", "최근파일"),
    LOCAL_DOWNLOAD_FOLDER("내기기", "다운로드폴더"),
    LOCAL_PHOTO("내기기", "사진"),
    LOCAL_VIDEO("내기기", "동영상"),
    LOCAL_AUDIO("내기기", "오디오"),
    LOCAL_DOC("내기기", "문서"),
    LOCAL_APK("내기기", "설치파일"),
    LOCAL_FAVORITE_FOLDER_EDIT("내기기", "SNS_편집하기"),
    LOCAL_OFFLINE_FOLDER("내기기", "TOASTFile"),
    /**
     * The label embeds the PATTERN token inside braces, which only getLabel(String) fills: passing
     * "abc" yields "내기기>SNS_{abc}", while getLabel() returns the token unreplaced.
     */
    LOCAL_FAVORITE_FOLDER("내기기", "SNS_{%&}"),
    LOCAL_REMOTE("내기기", "원격기기에연결"),
    LOCAL_FTP("내기기", "PC에서연결"),
    LOCAL_BANNER_AUTO_UPLOAD("내기기", "하단배너_자동백업"),
    LOCAL_BANNER_FTP("내기기", "하단배너_PC연결"),
    LOCAL_BANNER_DRIVE("내기기", "하단배너_웹드라이브"),
    // 오디오(player)
    AUDIO_PLAYBACK("오디오", "음원재생"),
    AUDIO_PLAYLIST_REMOVE("오디오", "재생목록에서제거"),
    AUDIO_PLAYLIST_ADD("오디오", "재생목록에추가"),
    AUDIO_EDIT_PLAYLIST("오디오", "재생목록편집"),
    AUDIO_SAVE_PLAYLIST("오디오", "재생목록저장"),
    AUDIO_BOTTOM_PLAYING_BAR("오디오", "재생상태바"),
    // 웹드라이브
    DRIVE_LOGIN("웹드라이브", "로그인"),
    DRIVE_ACCOUNT_ID("웹드라이브", "프로필아이디"),
    DRIVE_SEARCH("웹드라이브", "검색"),
    DRIVE_TOAST_FILE("웹드라이브", "토스트파일"),
    DRIVE_GOOGLE_DRIVE("웹드라이브", "구글드라이브"),
    DRIVE_ONE_DRIVE("웹드라이브", "원드라이브"),
    DRIVE_DROPBOX("웹드라이브", "드롭박스"),
    DRIVE_ADD_DRIVE("웹드라이브", "+"),
    DRIVE_GATHER_PHOTO("웹드라이브", "사진"),
    DRIVE_GATHER_VIDEO("웹드라이브", "동영상"),
    DRIVE_GATHER_AUDIO("웹드라이브", "오디오"),
    DRIVE_GATHER_DOCUMENT("웹드라이브", "문서"),
    DRIVE_GATHER_BOOKMARK("웹드라이브", "즐겨찾기"),
    DRIVE_SHARE_FROM_ME("웹드라이브", "내가한공유"),
    DRIVE_SHARE_TO_ME("웹드라이브", "내가받은공유"),
    DRIVE_RECENT_UPLOAD_MORE("웹드라이브", "최근업로드_더보기"),
    DRIVE_RECENT_UPLOAD_FILE("웹드라이브", "최근업로드_파일"),
    // 웹드라이브 - 하단 상품 배너
    DRIVE_BANNER_AUTO_UPLOAD("웹드라이브", "하단배너_자동백업"),
    DRIVE_BANNER_REMOTE("웹드라이브", "하단배너_원격"),
    DRIVE_BANNER_PRODUCT("웹드라이브", "하단배너_결제")
    ;

    /**
     * Placeholder that getLabel(String) swaps out; String.replace matches it literally and
     * replaces every occurrence, not just the first.
     */
    private static final String PATTERN = "%&";

    /**
     * First constructor argument, grouping events by screen; returned alone by getArea and used as
     * the prefix of both getLabel forms.
     */
    private final String area;
    private final String label;

    FirebaseAnalyticsCustomClickEventType(final String area, final String label) {
        this.area = area;
        this.label = label;
    }

    /**
     * Never returns null: CURRENT_DEVICE and DRIVE get their own constants, and every other value,
     * null included, falls through to TAB_NAVIGATION.
     */
    public static FirebaseAnalyticsCustomClickEventType getEventType(TabFragmentType type) {
        if (type == TabFragmentType.CURRENT_DEVICE) {
            return TAB_LOCAL;
        } else if (type == TabFragmentType.DRIVE) {
            return TAB_DRIVE;
        }
        return TAB_NAVIGATION;
    }

    /**
     * Compares the raw position against enum ordinals, so this depends on TabFragmentType's
     * declaration order matching tab positions; a position matching none of the three tabs returns
     * null, so callers must check before logging.
     */
    public static FirebaseAnalyticsCustomClickEventType getLoginEventType(int tabPosition) {
        if (tabPosition == TabFragmentType.CURRENT_DEVICE.ordinal()) {
            return LOCAL_LOGIN;
        } else if (tabPosition == TabFragmentType.NAVIGATION.ordinal()) {
            return RNB_LOGIN;
        } else if (tabPosition == TabFragmentType.DRIVE.ordinal()) {
            return DRIVE_LOGIN;
        }
        return null;
    }

    /**
     * Same ordinal mapping as getLoginEventType, returning the account-id event of the matching
     * area or null for an unknown position.
     */
    public static FirebaseAnalyticsCustomClickEventType getAccountIdEventType(int tabPosition) {
        if (tabPosition == TabFragmentType.CURRENT_DEVICE.ordinal()) {
            return LOCAL_ACCOUNT_ID;
        } else if (tabPosition == TabFragmentType.NAVIGATION.ordinal()) {
            return RNB_ACCOUNT_ID;
        } else if (tabPosition == TabFragmentType.DRIVE.ordinal()) {
            return DRIVE_ACCOUNT_ID;
        }
        return null;
    }

    /**
     * Same ordinal mapping again, for the search event; unknown positions give null.
     */
    public static FirebaseAnalyticsCustomClickEventType getSearchEventType(int tabPosition) {
        if (tabPosition == TabFragmentType.CURRENT_DEVICE.ordinal()) {
            return LOCAL_SEARCH;
        } else if (tabPosition == TabFragmentType.NAVIGATION.ordinal()) {
            return RNB_SEARCH;
        } else if (tabPosition == TabFragmentType.DRIVE.ordinal()) {
            return DRIVE_SEARCH;
        }
        return null;
    }

    public static FirebaseAnalyticsCustomClickEventType getGatherLocalEventType(GATHER_TYPE type) {
        // Switching on a null type throws NullPointerException before any case is tested; types
        // without a case here fall out of the switch and return null.
        switch (type) {
            case RECENT :
                return LOCAL_RECENT_FILE;
            case PHOTO :
                return LOCAL_PHOTO;
            case VIDEO :
                return LOCAL_VIDEO;
            case AUDIO :
                return LOCAL_AUDIO;
            case DOCUMENT :
                return LOCAL_DOC;
            case APK :
                return LOCAL_APK;
            case DOWNLOAD_FOLDER :
                return LOCAL_DOWNLOAD_FOLDER;
            case FILE_LIST :
                return LOCAL_EXTERNAL_STORAGE;
            case SD_CARD :
                return LOCAL_SD_CARD;
            case OFFLINE_FOLDER :
                return LOCAL_OFFLINE_FOLDER;
        }
        return null;
    }

    /**
     * Covers only the seven gather types that have side-menu entries; FILE_LIST, SD_CARD and
     * OFFLINE_FOLDER, which the local mapping handles, return null here.
     */
    public static FirebaseAnalyticsCustomClickEventType getGatherRNBEventType(GATHER_TYPE type) {
        switch (type) {
            case RECENT :
                return RNB_RECENT_FILE;
            case PHOTO :
                return RNB_PHOTO;
            case VIDEO :
                return RNB_VIDEO;
            case AUDIO :
                return RNB_AUDIO;
            case DOCUMENT :
                return RNB_DOC;
            case APK :
                return RNB_APK;
            case DOWNLOAD_FOLDER :
                return RNB_DOWNLOAD_FOLDER;
        }
        return null;
    }


    public String getArea() {
        return this.area;
    }

    public String getLabel() {
        // Joins area and label with ">", e.g. TAB_DRIVE gives "GNB>웹드라이브"; the placeholder in
        // LOCAL_FAVORITE_FOLDER is left as is.
        return this.area + ">" + this.label;
    }

    public String getLabel(final String text) {
        // A null text would make replace throw NullPointerException; labels without the token come
        // back the same as from getLabel().
        return this.area + ">" + this.label.replace(PATTERN, text);
    }
}
