package com.milevo.toast.file.common.firebase;

/**
 * Each constant pairs one analytics event name with at most one string parameter. Several
 * constants share an event name and differ only in that parameter. For example, LOGIN_NAVER sends
 * event "login" with login_type = "naver", and LOGIN_PAYCO sends the same event with "payco".
 * Constants whose key and value are both null send the bare event with an empty bundle.
 */
public enum FirebaseAnalyticsEventType {
    /**
     * 튜토리얼 시작 시 -> 자동 로그
     */
    TUTORIAL_BEGIN(Event.TUTORIAL_BEGIN, null, null),

    /**
     * 튜토리얼 완료 시 -> 자동 로그
     */
    TUTORIAL_COMPLETE(Event.TUTORIAL_COMPLETE, null, null),

    /**
     * PAYCO 로그인 선택 시 -> 자동 로그
     */
    LOGIN_PAYCO(Event.LOGIN, Key.LOGIN_TYPE, Value.PAYCO),

    /**
     * FACEBOOK 로그인 선택 시 -> 자동 로그
     */
    LOGIN_FACEBOOK(Event.LOGIN, Key.LOGIN_TYPE, Value.FACEBOOK),

    /**
     * NAVER 로그인 선택 시 -> 자동 로그
     */
    LOGIN_NAVER(Event.LOGIN, Key.LOGIN_TYPE, Value.NAVER),

    /**
     * 미리보기 시작 시 -> 자동 로그
     */
    PREVIEW_APP(Event.LOGIN_SKIP, null, null),

    /**
     * 기기가 서버로 등록된 이후에 발생함.
     */
    DEVICE_REGISTRATION_GRANTED(Event.PERMISSION, Key.PERMISSION_TYPE, Value.CONNECT_DEVICE_YES),

    /**
     * 기기가 서버로 등록된 이후에 발생함.
     */
    DEVICE_REGISTRATION_DENIED(Event.PERMISSION, Key.PERMISSION_TYPE, Value.CONNECT_DEVICE_NO),

    /**
     * 기기연결하기를 위하 다른앱 위에 그리기 권한 동의 시
     */
    DRAWING_OVERLAY_PERMISSION_GRANTED(Event.PERMISSION, Key.PERMISSION_TYPE, Value.OVER_OTHERAPPS_YES),

    /**
     * USER ID 제공(이메일 정보 제공)에 동의함
     */
    COLLECT_EMAIL_GRANTED(Event.PERMISSION, Key.PERMISSION_TYPE, Value.WEB_DRIVE_EMAIL_YES),

    /**
     * USER ID 제공(이메일 정보 제공)에 동의안함
     */
    COLLECT_EMAIL_DENIED(Event.PERMISSION, Key.PERMISSION_TYPE, Value.WEB_DRIVE_EMAIL_NO),




    /**
     * 접속 기기 연결하기 배너(웹드라이브) 선택
     */
    SELECT_WEB_DRIVE_BANNER(Event.SELECT_BANNER, Key.LOCATION, Value.WEB_DRIVE),

    /**
     * 접속 기기 연결하기 배너(MY기기) 선택
     */
    SELECT_CURRENT_DEVICE_BANNER(Event.SELECT_BANNER, Key.LOCATION, Value.MY_DEVICE),

    /**
     * 접속 기기 연결하기 배너(접속기기) 선택
     */
    SELECT_REMOTE_DEVICE_BANNER(Event.SELECT_BANNER, Key.LOCATION, Value.CONNECT_DEVICE),

    /**
     * 접속 기기 연결하기 배너(설정) 선택
     */
    SELECT_SETTING_BANNER(Event.SELECT_BANNER, Key.LOCATION, Value.SETTING),




    /**
     * 검색 클릭시
     */
    SELECT_SEARCH(Event.SELECT_SEARCH, null, null),

    /**
     * 파일 검색 결과 리스트 선택시
     */
    SELECT_SEARCHED_CONTENTS(Event.SELECT_SEARCH_CONTENTS, null, null),

    /**
     * 전체 검색 결과 종류 선택 시
     */
    SEARCH_QUERY_ALL(Event.SELECT_SEARCH_ALL, null, null),

    /**
     * 폴더 검색 결과 종류 선택 시
     */
    SEARCH_QUERY_FOLDER(Event.SELECT_SEARCH_FOLDER, null, null),

    /**
     * 파일 검색 결과 종류 선택 시
     */
    SEARCH_QUERY_FILE(Event.SELECT_SEARCH_FILE, null, null),

    /**
     * 태그 검색 결과 조회 시
     */
    SEARCH_QUERY_TAG(Event.SELECT_SEARCH_TAG, null, null),




    /**
     * 홈 Google Drive 연결하기 선택 시
     */
    HOME_CONNECT_GOOGLE_DRIVE(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.GOOGLE_MAIN),

    /**
     * 홈 OneDrive 연결하기 선택 시
     */
    HOME_CONNECT_ONEDRIVE(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.ONEDRIVE_MAIN),

    /**
     * 홈 Dropbox 연결하기 선택 시
     */
    HOME_CONNECT_DROPBOX(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.DROPBOX_MAIN),

    /**
     * 설정화면 Google Drive 연결하기 선택 시
     */
    SETTING_CONNECT_GOOGLE_DRIVE(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.GOOGLE_SET),

    /**
     * 설정화면  OneDrive 연결하기 선택 시
     */
    SETTING_CONNECT_ONEDRIVE(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.ONEDRIVE_SET),

    /**
     * 설정화면 Dropbox 연결하기 선택 시
     */
    SETTING_CONNECT_DROPBOX(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.DROPBOX_SET),

    /**
     * LNB Google Drive 연결하기 선택 시
     */
    LNB_CONNECT_GOOGLE_DRIVE(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.GOOGLE_LNB),

    /**
     * LNB  OneDrive 연결하기 선택 시
     */
    LNB_CONNECT_ONEDRIVE(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.ONEDRIVE_LNB),

    /**
     * LNB Dropbox 연결하기 선택 시
     */
    LNB_CONNECT_DROPBOX(Event.CONNECT_WEB_DRIVE, Key.DRIVE_TYPE, Value.DROPBOX_LNB),


    /**
     * 홈에서 Google Drive 추가 완료 시
     */
    HOME_COMPLETE_ADD_GOOGLE_DRIVE(Event.CONNECT_WEB_DRIVE_COMPLETE, Key.DRIVE_TYPE, Value.GOOGLE_MAIN),

    /**
     * 홈에서 OneDrive 추가 완료 시
     */
    HOME_COMPLETE_ADD_ONEDRIVE(Event.CONNECT_WEB_DRIVE_COMPLETE, Key.DRIVE_TYPE, Value.ONEDRIVE_MAIN),

    /**
     * 홈에서 Dropbox 추가 완료 시
     */
    HOME_COMPLETE_ADD_DROPBOX(Event.CONNECT_WEB_DRIVE_COMPLETE, Key.DRIVE_TYPE, Value.DROPBOX_MAIN),

    /**
     * 설정에서 Google Drive 추가 완료 시
     */
    SETTING_COMPLETE_ADD_GOOGLE_DRIVE(Event.CONNECT_WEB_DRIVE_COMPLETE, Key.DRIVE_TYPE, Value.GOOGLE_SET),

    /**
     * 설정에서 OneDrive 추가 완료 시
     */
    SETTING_COMPLETE_ADD_ONEDRIVE(Event.CONNECT_WEB_DRIVE_COMPLETE, Key.DRIVE_TYPE, Value.ONEDRIVE_SET),

    /**
     * 설정에서  Dropbox 추가 완료 시
     */
    SETTING_COMPLETE_ADD_DROPBOX(Event.CONNECT_WEB_DRIVE_COMPLETE, Key.DRIVE_TYPE, Value.DROPBOX_SET),


    /**
     * 웹드라이브 메인에서 TOAST 선택 시
     */
    HOME_TOAST_FILE(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.TOAST_FILE),

    /**
     * 웹드라이브 메인에서 Google Drive 선택 시
     */
    HOME_GOOGLE(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.GOOGLE_DRIVE),

    /**
     * 웹드라이브 메인에서 Dropbox 선택 시
     */
    HOME_DROPBOX(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.DROPBOX),

    /**
     * 웹드라이브 메인에서 OneDrive 선택 시
     */
    HOME_ONEDRIVE(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.ONEDRIVE),

    /**
     * 웹드라이브 메인에서 사진 메뉴 선택 시
     */
    HOME_DRIVE_GATHER_IMAGE(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.PHOTO),

    /**
     * 웹드라이브 메인에서 동영상 메뉴 선택 시
     */
    HOME_DRIVE_GATHER_VIDEO(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.VIDEO),

    /**
     * 웹드라이브 메인에서 문서 메뉴 선택 시
     */
    HOME_DRIVE_GATHER_DOCUMENT(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.DOCUMENT),

    /**
     * 웹드라이브 메인에서 오디오 메뉴 선택 시
     */
    HOME_DRIVE_GATHER_AUDIO(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.AUDIO),

    /**
     * 웹드라이브 메인에서 즐겨찾기 메뉴 선택 시
     */
    HOME_DRIVE_GATHER_BOOKMARK(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.FAVORITES),

    /**
     * 최근 업로드 더보기 선택 시
     */
    HOME_DRIVE_GATHER_RECENT_MORE(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.RECENTLY_UPLOAD),

    /**
     * 최근 업로드 항목 선택 시
     */
    HOME_DRIVE_GATHER_RECENT_FILE(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.RECENTLY_UPLOAD_FILE),

    /**
     * 내가 보낸 공유 항목 선택 시
     */
    HOME_DRIVE_SHARE_FROM_ME(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.SHARED),

    /**
     * 받은 공유 항목 선택 시
     */
    HOME_DRIVE_SHARE_TO_ME(Event.WEB_DRIVE_MAIN, Key.TYPE, Value.SHARE_RECEIVED),

    /**
     * MY기기에서 기기 메모리 선택 시
     */
    HOME_LOCAL_FILE_LIST(Event.MY_DEVICE_MAIN, Key.TYPE, Value.MEMORY),

    /**
     * MY기기에서 SD CARD 선택 시
     */
    HOME_LOCAL_SD_CARD_LIST(Event.MY_DEVICE_MAIN, Key.TYPE, Value.SD_CARD),

    /**
     * MY기기에서 사진 메뉴 선택 시
     */
    HOME_LOCAL_GATHER_IMAGE(Event.MY_DEVICE_MAIN, Key.TYPE, Value.PHOTO),

    /**
     * MY기기에서 동영상 메뉴 선택 시
     */
    HOME_LOCAL_GATHER_VIDEO(Event.MY_DEVICE_MAIN, Key.TYPE, Value.VIDEO),

    /**
     * MY기기에서 문서 메뉴 선택 시
     */
    HOME_LOCAL_GATHER_DOCUMENT(Event.MY_DEVICE_MAIN, Key.TYPE, Value.DOCUMENT),

    /**
     * MY기기에서 오디오 메뉴 선택 시
     */
    HOME_LOCAL_GATHER_AUDIO(Event.MY_DEVICE_MAIN, Key.TYPE, Value.AUDIO),

    /**
     * MY기기에서 APK 메뉴 선택 시
     */
    HOME_LOCAL_GATHER_APK(Event.MY_DEVICE_MAIN, Key.TYPE, Value.APK),

    /**
     * MY기기에서 자주가는 폴더 항목 선택 시
     */
    HONE_LOCAL_FAVORITE_FOLDER(Event.MY_DEVICE_MAIN, Key.TYPE, Value.FREQUENT_FOLDER),


    /**
     * MY기기에서 자주가는 폴더 편집 항목 선택 시
     */
    HOME_LOCAL_FAVORITE_FOLDER_CONFIGURE(Event.MY_DEVICE_MAIN, Key.TYPE, Value.FREQUENT_FOLDER_SET),


    /**
     * 접속기기에서 도움말 선택 시
     */
    REMOTE_DEVICE_GUIDE(Event.CONNECT_DEVICE_MAIN, Key.TYPE, Value.GUIDE),

    /**
     * 접속기기에서 WINDOWS PC 선택 시
     */
    HOME_REMOTE_DEVICE_WINDOWS(Event.CONNECT_DEVICE_MAIN, Key.TYPE, Value.WINDOWS_PC),

    /**
     * 접속기기에서 ANDROID MOBILE 선택 시
     */
    HOME_REMOTE_DEVICE_AOS(Event.CONNECT_DEVICE_MAIN, Key.TYPE, Value.ANDROID_MOBILE),

    /**
     * LNB 홈화면 선택 시
     */
    LNB_HOME(Event.LNB, Key.MENU, Value.HOME),

    /**
     * LNB 설정 선택 시
     */
    LNB_SETTING(Event.LNB, Key.MENU, Value.SETTING),

    /**
     * LNB CS 선택 시
     */
    LNB_CS(Event.LNB, Key.MENU, Value.CS),

    /**
     * LNB 프로모션 코드 선택 시
     */
    LNB_PROMOTION_CODE(Event.LNB, Key.MENU, Value.PROMOTION_CODE),

    /**
     * LNB 웹드라이브 메인 선택 시
     */
    LNB_WEB_DRIVE_MAIN(Event.LNB, Key.MENU, Value.WEB_DRIVE_MAIN),

    /**
     * LNB TOAST File 선택 시
     */
    LNB_TOAST_FILE(Event.LNB, Key.MENU, Value.TOAST_FILE),

    /**
     * LNB Google Drive 선택 시
     */
    LNB_GOOGLE_DRIVE(Event.LNB, Key.MENU, Value.GOOGLE_DRIVE),

    /**
     * LNB OneDrive 선택 시
     */
    LNB_ONEDRIVE(Event.LNB, Key.MENU, Value.ONEDRIVE),

    /**
     * LNB Dropbox 선택 시
     */
    LNB_DROPBOX(Event.LNB, Key.MENU, Value.DROPBOX),

    /**
     * LNB 휴지통 선택 시
     */
    LNB_TRASH(Event.LNB, Key.MENU, Value.TRASH),

    /**
     * LNB 기기 메모리 선택 시
     */
    LNB_MEMORY(Event.LNB, Key.MENU, Value.MEMORY),

    /**
     * LNB SD Card 선택 시
     */
    LNB_SD_CARD(Event.LNB, Key.MENU, Value.SD_CARD),

    /**
     * LNB 자주가는 폴더 선택 시
     */
    LNB_FAVORITE_FOLDER(Event.LNB, Key.MENU, Value.FREQUENT_FOLDER),

    /**
     * LNB WINDOWS PC 선택 시
     */
    LNB_WINDOWS_PC(Event.LNB, Key.MENU, Value.WINDOWS_PC),

    /**
     * LNB ANDROID MOBILE 선택 시
     */
    LNB_ANDROID_MOBILE(Event.LNB, Key.MENU, Value.ANDROID_MOBILE),

    /**
     * LNB 업로드 진행 목록 선택 시
     */
    LNB_UPLOAD_LIST(Event.LNB, Key.MENU, Value.UPLOAD_LIST),

    /**
     * LNB 다운로드 진행 목록 선택 시
     */
    LNB_DOWNLOAD_LIST(Event.LNB, Key.MENU, Value.DOWNLOAD_LIST),

    /**
     * LNB 다운로드 보관함 선택 시
     */
    LNB_DOWNLOAD_BOX(Event.LNB, Key.MENU, Value.DOWNLOAD_LOCKER),


    // 상품 페이지 접근 로그
    /**
     * 랜딩 화면에서 Storage 상품 진입 시 로그
     */
    LANDING_STORAGE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.STORAGE_LANDING),

    /**
     * 랜딩 화면에서 WebDrive 상품 진입 시 로그
     */
    LANDING_DRIVE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.WEBDRIVE_LANDING),

    /**
     * 랜딩 화면에서 Device 상품 진입 시 로그
     */
    LANDING_DEVICE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.DEVICE_LANDING),

    /**
     * LNB 에서 Storage 상품 진입 시 로그
     */
    LNB_STORAGE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.STORAGE_LNB),

    /**
     * WebDrive 진입 시 로그
     */
    LNB_DRIVE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.WEBDRIVE_LNB),

    /**
     * Device 진입 시 로그
     */
    LNB_DEVICE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.DEVICE_LNB),

    /**
     * Mypage 에서 Storage 상품 진입 시 로그
     */
    MYPAGE_STORAGE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.STORAGE_MYPAGE),

    /**
     * WebDrive 진입 시 로그
     */
    MYPAGE_DRIVE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.WEBDRIVE_MYPAGE),

    /**
     * Device 진입 시 로그
     */
    MYPAGE_DEVICE_PRODUCT(Event.PRODUCT, Key.PRODUCT_TYPE, Value.DEVICE_MYPAGE),

    /**
     * Storage 상품 변경 클릭 이벤트 로그
     */
    CHANGE_STORAGE_PRODUCT(Event.PRODUCT_STORAGE_CHANGES_MYPAGE, null, null),

    /**
     * WebDrive 상품 변경 클릭 이벤트 로그
     */
    CHANGE_DRIVE_PRODUCT(Event.PRODUCT_WEBDRIVE_CHANGES_MYPAGE, null, null),

    /**
     * Device 상품 변경 클릭 이벤트 로그
     */
    CHANGE_DEVICE_PRODUCT(Event.PRODUCT_DEVICE_CHANGES_MYPAGE, null, null),


    // TAG
    /**
     * 개별 태그 설정 로그
     */
    TAG_SETTING_ACTION_SHEET(Event.TAG_ACTIONSHEET, null, null),

    /**
     * 다중 선택 태그 설정 로그
     */
    TAG_SETTING_BOTTOM_SELECT_BAR(Event.TAG_MULTIPLE_SELECTION, null, null),

    /**
     * 추천 태그 클릭
     */
    SELECT_RECOMMENDED_TAG(Event.TAG_RECOMMENDATION, null, null),

    /**
     * 시스템 태그 삭제 로그
     */
    DELETE_SYSTEM_TAG(Event.TAG_SYSTEM_DEL, null, null),

    /**
     * 태그 검색 클릭 로그
     */
    SELECT_TAG_DETAIL_VIEW(Event.TAG_SEARCH_DETAILVIEW, null, null),

    /**
     * 태그 검색 화면 진입 로그
     */
    SEARCH_TAG(Event.TAG_SEARCH, null, null),


    // 팝업 관련 로그
    /**
     * 웹드라이브 미연결 시 등록하기 팝업 열람 시 로그
     */
    POPUP_DRIVE_PRODUCT(Event.PRODUCT_WEBDRIVE_POPUP, null, null),

    /**
     * 웹드라이브 미연결 시 연결하기 팝업 열람 시 로그
     */
    POPUP_DEVICE_PRODUCT(Event.PRODUCT_DEVICE_POPUP, null, null),

    /**
     * 웹 브라우저 열기 팝업 로그
     */
    POPUP_OPEN_WEB_BROWSER(Event.POPUP_OPEN_WEB_BROWSER, null, null),



    // 자동 업로드 관련 로그
    /**
     * Main 화면의 자동 업로드 설정 시 로그
     */
    ENABLE_AUTO_UPLOAD(Event.AUTO_UPLOAD, null, null),


    // 로컬 파일 진단 동의 버튼 클릭 시
    LOCAL_STORAGE_REPORT(Event.STORAGE_ANALYSIS, null, null),
    /**
     * 기기 저장 공간 파일 정렬 버튼
     */
    LOCAL_STORAGE_REPORT_FILE_SORTING(Event.STORAGE_ANALYSIS_FILE_SORTING, null, null),

    /**
     * SD 카드 저장 공간 파일 정렬 버튼
     */
    LOCAL_STORAGE_REPORT_FILE_SORTING_SD(Event.STORAGE_ANALYSIS_FILE_SORTING_SD, null, null),

    /**
     * 용량이 큰 파일 정리하기 버튼
     */
    LOCAL_STORAGE_REPORT_BIG_FILE(Event.STORAGE_ANALYSIS_BIG_FILE, null, null),

    /**
     * 불필요한 캐시 정리하기 버튼
     */
    LOCAL_STORAGE_REPORT_CACHE_FILE(Event.STORAGE_ANALYSIS_CACHE_FILE, null, null),

    /**
     * 설치됐지만 사용하지 않는 앱정리하기 버튼
     */
    LOCAL_STORAGE_REPORT_DEL_APP(Event.STORAGE_ANALYSIS_DEL_APP, null, null),

    /**
     * 중복 파일 정리하기 버튼
     */
    LOCAL_STORAGE_REPORT_DUPLICATE_FILE(Event.STORAGE_ANALYSIS_DUPLICATE_FILE, null, null),

    /**
     * 큰용량 파일 삭제 완료 시
     */
    LOCAL_STORAGE_REPORT_DEL_BIG_FILE_COMPLETE(Event.STORAGE_ANALYSIS_DEL_BIG_FILE_COMPLETE, null, null),

    /**
     * 캐시파일 삭제 완료 시
     */
    LOCAL_STORAGE_REPORT_DEL_CACHE_FILE_COMPLETE(Event.STORAGE_ANALYSIS_DEL_CACHE_FILE_COMPLETE, null, null),

    /**
     * 앱삭제 완료 시
     */
    LOCAL_STORAGE_REPORT_DEL_APP_COMPLETE(Event.STORAGE_ANALYSIS_DEL_APP_COMPLETE, null, null),

    /**
     * 중복 파일 삭제 완료 시
     */
    LOCAL_STORAGE_REPORT_DEL_DUPLICATE_FILE_COMPLETE(Event.STORAGE_ANALYSIS_DEL_DUPLICATE_FILE_COMPLETE, null, null);

    /**
     * Non-null for every constant above; the logger drops events whose name is null.
     */
    private final String eventName;
    /**
     * Null for events without a parameter. Key and value are null together in every constant
     * above. The logger adds the parameter only when both are non-null, so setting just one of
     * them sends the event without it.
     */
    private final String paramKey;
    private final String paramValue;

    /**
     * Arguments are the strings from Event, Key and Value below, stored as given. They are
     * compile-time constants, so naming them before their declarations is legal and the literal is
     * inlined here.
     */
    FirebaseAnalyticsEventType(String eventName, String paramKey, String paramValue) {
        this.eventName = eventName;
        this.paramKey = paramKey;
        this.paramValue = paramValue;
    }

    /**
     * Parameter values. One value may be sent under different events and keys. PHOTO is the type
     * for both web_drive_main and my_device_main, and SETTING is both a banner location and an LNB
     * menu entry. Editing a string here therefore changes every event that uses it, and only the
     * event name tells such rows apart.
     */
    private static class Value {
        private static final String PAYCO = "payco";
        private static final String FACEBOOK = "facebook";
        private static final String NAVER = "naver";

        /**
         * Granted and denied rows of the same permission event differ only in this yes/no suffix
         * under permission_type.
         */
        private static final String CONNECT_DEVICE_NO = "connect_device_no";
        private static final String CONNECT_DEVICE_YES = "connect_device_yes";
        private static final String OVER_OTHERAPPS_YES = "over_otherapps_yes";
        private static final String WEB_DRIVE_EMAIL_YES = "web_drive_email_yes";
        private static final String WEB_DRIVE_EMAIL_NO = "web_drive_email_no";


        private static final String WEB_DRIVE = "web_drive";
        private static final String MY_DEVICE = "my_device";
        private static final String CONNECT_DEVICE = "connect_device";
        private static final String SETTING = "setting";

        /**
         * The suffix records where the connect flow started: _main from home, _set from settings,
         * _lnb from the side menu. CONNECT_WEB_DRIVE_COMPLETE reuses the same values, so a start
         * and its completion carry the same value and can be matched per entry point. Only home
         * and settings have completion rows.
         */
        private static final String GOOGLE_MAIN = "google_main";
        private static final String ONEDRIVE_MAIN = "onedrive_main";
        private static final String DROPBOX_MAIN = "dropbox_main";

        private static final String GOOGLE_SET = "google_set";
        private static final String ONEDRIVE_SET = "onedrive_set";
        private static final String DROPBOX_SET = "dropbox_set";

        private static final String GOOGLE_LNB = "google_lnb";
        private static final String ONEDRIVE_LNB = "onedrive_lnb";
        private static final String DROPBOX_LNB = "dropbox_lnb";

        private static final String TOAST_FILE = "toast_file";
        private static final String GOOGLE_DRIVE = "google_drive";
        private static final String DROPBOX = "dropbox";
        private static final String ONEDRIVE = "onedrive";

        private static final String PHOTO = "photo";
        private static final String VIDEO = "video";
        private static final String DOCUMENT = "document";
        private static final String AUDIO = "audio";

        private static final String FAVORITES = "favorites";
        private static final String RECENTLY_UPLOAD = "recently_upload";
        private static final String RECENTLY_UPLOAD_FILE = "recently_upload_file";
        private static final String SHARED = "shared";
        private static final String SHARE_RECEIVED = "share_received";

        private static final String MEMORY = "memory";
        private static final String SD_CARD = "sd_card";
        private static final String APK = "apk";
        private static final String FREQUENT_FOLDER = "frequent_folder";
        private static final String FREQUENT_FOLDER_SET = "frequent_folder_set";

        private static final String GUIDE = "guide";
        private static final String WINDOWS_PC = "windows_pc";
        private static final String ANDROID_MOBILE = "android_mobile";

        private static final String HOME = "home";
        private static final String CS = "cs";
        private static final String PROMOTION_CODE = "promotion_code";
        /**
         * Same text as Event.WEB_DRIVE_MAIN, but used here as the menu value of the lnb event, not
         * as an event name.
         */
        private static final String WEB_DRIVE_MAIN = "web_drive_main";
        private static final String TRASH = "trash";
        private static final String UPLOAD_LIST = "upload_list";
        private static final String DOWNLOAD_LIST = "download_list";
        private static final String DOWNLOAD_LOCKER = "download_locker";

        /**
         * Each value combines product and entry screen; for example, "webdrive_lnb" is the
         * WebDrive product page opened from the LNB. All of them go under product_type on the
         * single "product" event.
         */
        private static final String STORAGE_LANDING = "storage_landing";
        private static final String WEBDRIVE_LANDING = "webdrive_landing";
        private static final String DEVICE_LANDING = "device_landing";
        private static final String STORAGE_LNB = "storage_lnb";
        private static final String WEBDRIVE_LNB = "webdrive_lnb";
        private static final String DEVICE_LNB = "device_lnb";
        private static final String STORAGE_MYPAGE = "storage_mypage";
        private static final String WEBDRIVE_MYPAGE = "webdrive_mypage";
        private static final String DEVICE_MYPAGE = "device_mypage";
    }

    /**
     * Event names exactly as they reach Firebase Analytics. Constant names need not match their
     * text: AUTO_UPLOAD is "autoupload", and STORAGE_ANALYSIS_BIG_FILE is
     * "storage_analysis_del_bigfile". Renaming a constant changes nothing that is sent. Changing a
     * string sends a different event name from then on.
     */
    private static class Event {
        private static final String TUTORIAL_BEGIN = "tutorial_begin";
        private static final String TUTORIAL_COMPLETE = "tutorial_complete";
        private static final String LOGIN = "login";

        private static final String LOGIN_SKIP = "login_skip";

        private static final String PERMISSION = "permission";

        private static final String SELECT_BANNER = "select_banner";

        private static final String CONNECT_WEB_DRIVE = "connect_web_drive";
        private static final String CONNECT_WEB_DRIVE_COMPLETE = "connect_web_drive_complete";
        /**
         * The same text is also sent as a parameter value; see Value.WEB_DRIVE_MAIN.
         */
        private static final String WEB_DRIVE_MAIN = "web_drive_main";

        private static final String MY_DEVICE_MAIN = "my_device_main";
        private static final String CONNECT_DEVICE_MAIN = "connect_device_main";
        private static final String LNB = "lnb";
        private static final String PRODUCT = "product";
        /**
         * Change clicks use a separate event name per product instead of a product_type parameter
         * on "product".
         */
        private static final String PRODUCT_STORAGE_CHANGES_MYPAGE = "product_storage_changes_mypage";
        private static final String PRODUCT_WEBDRIVE_CHANGES_MYPAGE = "product_webdrive_changes_mypage";
        private static final String PRODUCT_DEVICE_CHANGES_MYPAGE = "product_device_changes_mypage";

        private static final String TAG_ACTIONSHEET = "tag_actionsheet";
        private static final String TAG_MULTIPLE_SELECTION = "tag_multiple_selection";
        private static final String TAG_RECOMMENDATION = "tag_recommendation";
        private static final String TAG_SYSTEM_DEL = "tag_system_del";
        private static final String TAG_SEARCH_DETAILVIEW = "tag_search_detailview";
        private static final String TAG_SEARCH = "tag_search";

        private static final String POPUP_OPEN_WEB_BROWSER = "popup_open_web_browser";

        private static final String AUTO_UPLOAD = "autoupload";

        private static final String SELECT_SEARCH = "select_search";
        private static final String SELECT_SEARCH_CONTENTS = "select_search_contents";
        private static final String SELECT_SEARCH_ALL = "select_search_all";
        private static final String SELECT_SEARCH_FOLDER = "select_search_folder";
        private static final String SELECT_SEARCH_FILE = "select_search_file";
        private static final String SELECT_SEARCH_TAG = "select_search_tag";

        private static final String PRODUCT_WEBDRIVE_POPUP = "product_webdrive_popup";
        private static final String PRODUCT_DEVICE_POPUP = "product_device_popup";

        private static final String STORAGE_ANALYSIS = "storage_analysis";
        private static final String STORAGE_ANALYSIS_FILE_SORTING = "storage_analysis_file_sorting";
        private static final String STORAGE_ANALYSIS_FILE_SORTING_SD = "storage_analysis_file_sorting_sd";
        /**
         * Each cleanup click name is the stem of its completion name below. For example,
         * "storage_analysis_del_app" is completed by "storage_analysis_del_app_complete". Changing
         * one side breaks that pairing.
         */
        private static final String STORAGE_ANALYSIS_BIG_FILE = "storage_analysis_del_bigfile";
        private static final String STORAGE_ANALYSIS_CACHE_FILE = "storage_analysis_del_cachefile";
        private static final String STORAGE_ANALYSIS_DEL_APP = "storage_analysis_del_app";
        private static final String STORAGE_ANALYSIS_DUPLICATE_FILE = "storage_analysis_del_duplicatefile";

        private static final String STORAGE_ANALYSIS_DEL_BIG_FILE_COMPLETE = "storage_analysis_del_bigfile_complete";
        private static final String STORAGE_ANALYSIS_DEL_CACHE_FILE_COMPLETE = "storage_analysis_del_cachefile_complete";
        private static final String STORAGE_ANALYSIS_DEL_APP_COMPLETE = "storage_analysis_del_app_complete";
        private static final String STORAGE_ANALYSIS_DEL_DUPLICATE_FILE_COMPLETE = "storage_analysis_del_duplicatefile_complete";
    }


    /**
     * Parameter keys. Each event name above is sent with at most one key. login uses login_type,
     * permission uses permission_type and select_banner uses location. The connect events use
     * drive_type, the three *_main screens use type, lnb uses menu, and product uses product_type.
     */
    private static class Key {
        private static final String LOGIN_TYPE = "login_type";
        private static final String PERMISSION_TYPE = "permission_type";
        private static final String LOCATION = "location";
        private static final String DRIVE_TYPE = "drive_type";
        private static final String TYPE = "type";
        private static final String MENU = "menu";
        private static final String PRODUCT_TYPE = "product_type";
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Null when the event carries no parameter; the logger uses it only together with a non-null
     * getParamValue.
     */
    public String getParamKey() {
        return paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }
}
