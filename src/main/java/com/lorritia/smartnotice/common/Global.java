package com.lorritia.smartnotice.common;

import android.os.Environment;

public class Global {

    /******************************************/
    /*** Debug                                ***/
    /******************************************/
    public static boolean IS_LOG = false;
    /**
     * These flags are mutable statics, so any code can change them at runtime, and the change
     * applies to the whole process.
     */
    public static boolean IS_DEBUG = false;
    public static boolean IS_EXCEPT_COUPON = false;
    public static boolean IS_ATTEND = true;
    /******************************************/

    /******************************************/
    /*** GCM Sender ID                        ***/
    /******************************************/
    public static String GCM_SENDER_ID      = "YOUR_GCM_SENDER_ID";
    /******************************************/

    /******************************************/
    /*** GoogleTracking Analytics ID          ***/
    /******************************************/
    public static String TRACKING_ID        = "YOUR_TRACKING_ID";
    /******************************************/

    /******************************************/
    /*** Network Request Tag                  ***/
    /******************************************/
    public static String NETWORK_TAG        = "NETWORK_TAG";

    /******************************************/

    /******************************************/
    /***  LOG ******/
    /******************************************/
    public static String TAG = "SMARTNOTICE";
    /******************************************/

    /******************************************/
    /***  SERVER URL ******/
    /******************************************/
    public static String SMART_NOTICE_URL   = System.getProperty("smartnotice.url", "https://smartnotice.example/smartnotice/");
    /******************************************/

    /******************************************/
    /***  Notification ******/
    /******************************************/
    public static final int NOTIFICATION_REPLY_ID = 8220;
    /**
     * The reply notification and the main notification need different IDs. Posting with an ID
     * already shown replaces that notification.
     */
    public static final int NOTIFICATION_ID = 8219;
    /**
     * The two request codes differ so that pending intents built for each purpose are not matched
     * to one another and overwritten.
     */
    public static final int REQUEST_CODE = 2814;
    public static final int REQUEST_CODE_NOTICE = 2815;
    /******************************************/

    /******************************************/
    /***  서비스 JOB ID ******/
    /******************************************/
    public static String GET_VERSION_JOB_ID         = "sn1001";      // 버젼 확인
    /**
     * Each job ID must stay distinct from the others, or the operations could not be told apart.
     * The digit after "sn" groups them: 1 version, 2 push, 3 notices, 4 auth, 5 my info, 6
     * payment, 7 courses.
     */
    public static String PUSH_REG_JOB_ID            = "sn2001";      // GCM 수신자 등록
    public static String PUSH_RECEIVE_JOB_ID        = "sn2002";      // Push 확인
    public static String NEW_MESSAGE_JOB_ID         = "sn2011";      // App message 수신
    public static String NOTICE_JOB_ID              = "sn3011";      // 게시글 확인(메인화면)
    public static String NOTICE_DETAIL_JOB_ID       = "sn3021";      // 게시글 상세 내용 확인
    public static String NOTICE_REPLY_WRITE_JOB_ID  = "sn3022";      // 게시글 답글 작성
    public static String NOTICE_REPLY_DELETE_JOB_ID = "sn3023";      // 게시글 답글 삭제
    public static String NOTICE_WRITE_JOB_ID        = "sn3031";      // 게시글 작성
    public static String NOTICE_MODIFY_JOB_ID       = "sn3032";      // 게시글 수정
    public static String NOTICE_DELETE_JOB_ID       = "sn3033";      // 게시글 삭제
    public static String NOTICE_JOB_LIST_JOB_ID     = "sn4016";      // 작성 가능 권한 게시글 확인
    public static String AUTH_LOGIN_CHECK          = "sn4001";      // 로그인 여부 확인
    public static String AUTH_STU                   = "sn4011";      // 학생 로그인
    public static String AUTH_PRNT                  = "sn4012";      // 학부모 로그인
    public static String AUTH_TCH                   = "sn4013";      // 선생님 로그인
    /**
     * This shares the "sn4013" prefix with AUTH_TCH, so compare whole strings, never prefixes.
     */
    public static String AUTH_TCH_ACCOUNT           = "sn4013b";      // 선생님 로그인
    public static String AUTH_RELEASE               = "sn4015";      // 권한 해제

    public static String MY_POINT_QUERY_JOB_ID      = "sn5001";      // My Point 확인
    public static String MY_MOBILE_REGISTER_JOB_ID  = "sn5011";      // My Mobile register JOB-id
    public static String MY_BASIC_CODE_JOB_ID       = "sn5012";      // 단말기 기초 data(약관, 광고 타입)
    public static String MY_INFO_JOB_ID             = "sn5021";      // My information JOB-id
    public static String MY_COUPON_LIST             = "sn5031";      // 쿠폰 리스트
    public static String MY_ATTEND_BASIC_CODE_JOB_ID= "sn5041";      // 담임모드 튜터권한 확인
    public static String MY_ATTEND_CLASS_LIST_JOB_ID= "sn5042";      // 담임모드 학급 리스트 확인
    public static String MY_ATTEND_PERIOD_LIST_JOB_ID= "sn5043";      // 담임모드 교시 리스트 확인
    public static String MY_ATTEND_STUDENT_LIST_JOB_ID= "sn5044";      // 담임모드 학생 리스트 확인
    public static String MY_ATTEND_SAVE_JOB_ID      = "sn5045";      // 담임모드 출석부 등록
    public static String MY_ATTEND_SEND_MSG_JOB_ID  = "sn5046";      // 담임모드출석정보 문자전송

    /**
     * This is built once when the class initializes. It must stay below SMART_NOTICE_URL, or it
     * would read null and become "nullsn6004". Changing SMART_NOTICE_URL later does not update it.
     * The base ends in a slash, so the result is the base followed by sn6004.
     */
    public static String SMART_NOTICE_SIGN_URL      = Global.SMART_NOTICE_URL+"sn6004";   //유료서비스 회원 전자서명 요청(웹)

    /**
     * sn6004 is used as a web address above, not a job ID, which is why this numbering skips it.
     */
    public static String MY_PAYMENT_UNPAID_LIST_JOB_ID  = "sn6003";      // My units List JOB-id
    public static String MY_PAYMENT_POINT_PAY_JOB_ID    = "sn6005";      // My payment by point JOB-id
    public static String MY_PAYMENT_RESULT_LIST_JOB_ID  = "sn6011";      // My payment result List JOB-id

    public static String REQUEST_COURSE_LIST_JOB_ID             = "sn7001";      // 수강신청 과목 리스트 확인
    public static String REQUEST_COURSE_INFO_JOB_ID             = "sn7002";      // 수강신청 정보 수신
    public static String REQUEST_COURSE_CLASS_LIST_JOB_ID       = "sn7003";      // 수강신청 반정보 리스트 수신
    /**
     * Like the sign URL, this is fixed at class initialization from the base URL's value at that
     * moment.
     */
    public static String REQUEST_COURSE_PAY_URL                 = Global.SMART_NOTICE_URL+"sn7004";   // 수강신청 결제 요청
    public static String SCHOOL_LIST_SEARCH_JOB_ID              = "sn7005";      // 지역과 학교정보 리스트 신청 정보 수신
    public static String AREA_LIST_JOB_ID                       = "sn7006";      // 지역 리스트 신청 정보 수신
    public static String POST_NUMBER_SEARCH_JOB_ID              = "sn7007";      // 지번/도로명주소 검색
    public static String EMAIL_DOMAIN_LIST_JOB_ID               = "sn7008";      // 이메일 도메인 리스트
    public static String REQUEST_COURSE_INQUIRY_JOB_ID          = "sn7011";      // 수강신청 신청내역
    public static String REQUEST_COURSE_INQUIRY_DETAIL_JOB_ID   = "sn7012";      // 수강신청 신청내역 상세
    public static String COURSE_CANCEL_REQ_AUTH_NO_JOB_ID       = "sn7013";      // 수강신청 취소 인증번호 요청
    public static String COURSE_CANCEL_JOB_ID                   = "sn7014";      //수강신청 취소
    /******************************************/

    /******************************************/
    /***  결제수단 ******/
    /******************************************/
    public static String PAYMETHOD_WCARD    = "wcard";      // 카드포인트
    /**
     * Payment method values are lowercase and compared case-sensitively with equals.
     */
    public static String PAYMETHOD_CARD     = "card";       // 신용카드
    public static String PAYMETHOD_VBANK    = "vbank";      // 무통장입금
    /******************************************/

    /*******************************************/
    /***  게시글 Type ******/
    /******************************************/
    public static String ARTICLE_TYPE_ALL                   = "all";
    /**
     * Article types are strings, so compare them with equals. ARTICLE_TYPE_ALL is not a number, so
     * these must not be parsed as integers.
     */
    public static String ARTICLE_TYPE_NOTICE                = "0";
    public static String ARTICLE_TYPE_INFO                  = "1";
    public static String ARTICLE_TYPE_NOTIFY                = "2";
    public static String ARTICLE_TYPE_ACDM_NOTIFY           = "3";
    public static String ARTICLE_TYPE_ACDM_NOTICE           = "4";
    public static String ARTICLE_TYPE_ACDM_INFO             = "5";
    public static String ARTICLE_TYPE_REPLY_PUSH            = "91";

    public static String TITLE_NOTICE                       = "[전체]공지사항";
    public static String TITLE_NOTIFICATION                 = "[전체]알림";
    public static String TITLE_INFO                         = "[전체]입시정보";
    public static String TITLE_ACDM_NOTIFICATION            = "[학원]알림";
    public static String TITLE_ACDM_NOTICE                  = "[학원]공지사항";
    public static String TITLE_ACDM_INFO                    = "[학원]입시정보";
    public static String TITLE_REPLY                        = "댓글알림";
    public static String TITLE_TIME_SMART_NOTIFY            = "타임스마트알림";
    /******************************************/

    /******************************************/
    /***  리스트 TYPE ******/
    /******************************************/
    public static String LIST_TYPE_REFRESH  = "refresh";
    public static String LIST_TYPE_NEXT     = "next";
    /******************************************/

    /******************************************/
    /***  Shared PREF KEY                   ***/
    /******************************************/
    public static String PREF_NAME                      = "SMART_NOTICE_PREF";      //SharedPreference File Name
    /**
     * These are keys into the PREF_NAME preferences file. Changing a value, even the spelling of
     * LOGIN_TOKE, leaves data saved under the old key unreachable.
     */
    public static String RECIPIENT_ID                   = "RECIPIENT_ID";           //수신자 ID
    public static String SECURE_TOKEN                   = "SECURE_TOKEN";           //보안 토큰
    public static String REGISTRATION_ID                = "REGISTRATION_ID";        //푸시 디바이스 Token
    public static String RESPONSE_RECIPIENT_ID_TIME     = "RESPONSE_RECIPIENT_ID_TIME"; //수신자 ID 발행 시간
    public static String LOGIN_TOKE                     = "LOGIN_TOKE";             //로그인 토큰
    public static String IS_PUSH                        = "IS_PUSH";                //푸시 받기 설정
    public static String IS_REPLY_PUSH                  = "IS_REPLY_PUSH";          //답글 알림 설정
    public static String IS_AUTH_NOTICE                 = "IS_AUTH_NOTICE";         //권한글 알림 설정
    public static String DENSITY_SIZE                   = "DENSITY_SIZE";
    public static String MAX_DISP                       = "MAX_DISP";
    public static String DISP_DATE                      = "DISP_DATE";
    public static String IS_SERVICE                     = "IS_SERVICE";
    public static String IS_FIRST                       = "IS_FIRST";               //최초 1회 인지 여부
    public static String IS_AUTH                        = "IS_AUTH";                //인증 여부(로그인 여부)
    public static String USER_TYPE                      = "USER_TYPE";              //유저의 Type
    public static String USER_NAME                      = "USER_NAME";              //유저의 이름
    public static String USER_JOB                       = "USER_JOB";               //유저의 반/학교/이름
    public static String USER_IMAGE                     = "USER_IMAGE";             //유저의 이미지 관련 정보
    public static String IS_NOTICE_DELETE               = "IS_NOTICE_DELETE";               //공지글 삭제여부
    public static String USER_AUTH_COMPLETE             = "USER_AUTH_COMPLETE";             //회원가입 완료 여부
    public static String USER_AUTH_RELEASE              = "USER_AUTH_RELEASE";             //회원권한 해제 여부
    public static String BANNER_IMAGE_URL               = "BANNER_IMAGE_URL";               //회원권한 해제 배너 이미지 URL
    public static String BANNER_LINK_URL                = "BANNER_LINK_URL";               //회원권한 해제 배너 클릭시 URL
    /**
     * These three are stored values, not preference keys, even though they sit among the keys.
     */
    public static String USER_TYPE_STU                  = "S";      //학생
    public static String USER_TYPE_PRNT                 = "F";      //학부모
    public static String USER_TYPE_TCH                  = "E";      //선생님
    public static String IS_AUTH_ID_CHECK               = "IS_AUTH_ID_CHECK";
    public static String LEFT_MENU_INDEX                = "LEFT_MENU_INDEX";
    /******************************************/

    /******************************************/
    /*** Network Error KEY                   ***/
    /******************************************/
    public static String SERVER_FAIL    = "SERVER_FAIL";
    public static String NETWORK_FAIL   = "NETWORK_FAIL";
    /******************************************/

    /******************************************/
    /*** TimeSmart WebView                   ***/
    /******************************************/
    public static String TIME_BASE_URL  = "<iframe src='http://player.vimeo.com/video/97401871?title=0&amp;byline=0&amp;portrait=0' width='100%' height='100%' frameborder='0' marginheight='0' marginwidth='0' hspace='0' vspace='0'></iframe>";
    public static String TIME_VIMEO_URL  = "http://player.vimeo.com/video/97401871?title=0&amp;byline=0&amp;portrait=0";
    /******************************************/

    /******************************************/
    /***  외부 디렉토리 경로 ******/
    /******************************************/
    public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lorritia/smartnotice/";
    /******************************************/




    public static float DESITY = 1.5f;
    public static float MORE_TEXT_SIZE = 22.0f;


    /******************************************/
    /*** 서버 응답 CODE                   ***/
    /******************************************/
    public static String NOT_ACCESS_CODE    = "1001";
    /**
     * Response codes are kept as strings because parsing "0000" as a number loses its leading
     * zeros. Compare them with equals.
     */
    public static String AUTH_FAIL_CODE     = "4001";
    public static String NOT_AUTH_USER_CODE = "4011";
    public static String AUTH_RELEASE_CODE  = "4012";
    public static String AUTH_WRITE_FAIL_CODE = "4016";
    public static String NO_REQUEST_INQUIRY = "7011";

    public static String SUCCESS_CODE       = "0000";
    public static String FAIL_CODE          = "9999";
    /******************************************/

}
