/*
 * Defines the SDK's fixed error codes as string constants, grouped into nested interfaces by
 * feature area, plus a helper class that builds web view failure codes at run time. Every constant
 * is STD_CODE_PREFIX followed by four characters. In most groups the first two of those characters
 * are shared, for example 01 in Face and 16 in SwitchAccount, so a code's group can be read from
 * its value. All fields are implicitly public static final and are built only from constant
 * strings, which makes them compile-time constants. The compiler copies them into each class that
 * reads them, so a changed value only reaches callers that are recompiled.
 */
package com.netease.epay.sdk.base.error;

public interface MappingErrorCode {

    /**
     * Shared prefix of every constant below. Changing it changes all of them at once, but not the
     * codes built by WebView, which write their own literal FCW prefix.
     */
    String STD_CODE_PREFIX = "FC";

    /**
     * Codes of the 00 block. Failure codes and TRACK_ codes share one numbering here, and the
     * constants are not declared in numeric order, so check the whole interface before picking a
     * new value.
     */
    interface Common {
        String FAIL_USER_ABORT_CODE = STD_CODE_PREFIX + "0000";
        String FAIL_NETWORK_ERROR = STD_CODE_PREFIX + "0002";
        String FAIL_NETWORK_HTTP_ERROR = STD_CODE_PREFIX + "0003";
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0004";
        String FAIL_ERROR_SERVER_SIGN = STD_CODE_PREFIX + "0006";
        String FAIL_ERROR_CODE = STD_CODE_PREFIX + "0008";
        String CRASH_ERROR_CODE = STD_CODE_PREFIX + "0010";
        String FAIL_NETWORK_ERROR_SEC_CHANNEL = STD_CODE_PREFIX + "0011";

        String APP_CRASH_ERROR_CODE = STD_CODE_PREFIX + "0019";

        /*
         * 埋点
         */
        String TRACK_COMMON_EXCEPTION = STD_CODE_PREFIX + "0013";

        String TRACK_START_UP_SPEED = STD_CODE_PREFIX + "0014";

        String TRACK_EPAY_ERROR_INFO = STD_CODE_PREFIX + "0015";

        String TRACK_EPAY_LAUNCH_COUNT = STD_CODE_PREFIX + "0016";

        String TRACK_DEVICE_FINGERPRINT = STD_CODE_PREFIX + "0017";

        String TRACK_EPAY_HYBRID_RESULT = STD_CODE_PREFIX + "0018";


        /**
         * Builds a web view failure code from a number supplied at run time. The code is FCW, then
         * one digit set by the method (0, 1 or 2), then the number zero-padded to at least two
         * digits; numbers with more digits are written in full.
         */
        class WebView {
            /**
             * Takes the absolute value, so a negative code gives the same digits as its positive
             * form: -2 becomes FCW002 and -12 becomes FCW012. Math.abs of Integer.MIN_VALUE is
             * still negative, so that one input keeps its minus sign.
             */
            public static String webResourceError(int code) {
                return String.format("FCW0%02d", Math.abs(code));
            }

            /**
             * Writes the status as given, so 404 gives FCW1404 and 5 gives FCW105. Unlike
             * webResourceError, it does not drop a minus sign.
             */
            public static String webHttpError(int statusCode) {
                return String.format("FCW1%02d", statusCode);
            }

            /**
             * Same pattern with the digit 2: a primaryError of 3 gives FCW203.
             */
            public static String sslError(int primaryError) {
                return String.format("FCW2%02d", primaryError);
            }
        }

        /**
         * 初始化等待提示，在加载动画是显示
         */
        String TRACK_PROGRESS_LOADING = STD_CODE_PREFIX + "0012";

        /*
         * OCR 识别 错误编码
         */
        String OCR_ERROR_RETRY = STD_CODE_PREFIX + "001G";

        /**
         * Letters continue the 00 block past 0019 and are kept in the case written. Java strings
         * compare case-sensitively, so FC001A and FC001a are different codes.
         */
        String TRACK_H5_WHITE_SCREEN = STD_CODE_PREFIX + "001A";

        /**
         * The five TRACK_SILENT_ERROR codes run from 001B to 001F, one letter apart.
         */
        String TRACK_SILENT_ERROR_01 = STD_CODE_PREFIX + "001B";
        String TRACK_SILENT_ERROR_02 = STD_CODE_PREFIX + "001C";
        String TRACK_SILENT_ERROR_03 = STD_CODE_PREFIX + "001D";
        String TRACK_SILENT_ERROR_04 = STD_CODE_PREFIX + "001E";
        String TRACK_SILENT_ERROR_05 = STD_CODE_PREFIX + "001F";


    }

    /**
     * Codes of the 01 block. Most of them use lower-case letters (01a0 to 01d9), unlike the
     * upper-case letters in Common, Rsa and PasswdFreePay, so keep the case when adding or
     * comparing codes.
     */
    interface Face {

        String UNKNOWN = STD_CODE_PREFIX + "0101";
        String FAIL_ERROR_PERMISSIONS = STD_CODE_PREFIX + "0102";
        String FAIL_H5C_DEGRADED = STD_CODE_PREFIX + "01d9"; //h5c 降级
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0103";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0104";
        String FAIL_BANK_CARD_ERROR_PERMISSIONS = STD_CODE_PREFIX + "0105";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "0106";
        /**
         * The number in a FAIL_WBFACE_ name is not part of its value. Values are handed out in
         * declaration order from 01a0 to 01c7, and the last character runs 0 to 9 before the
         * letter advances, so 01a9 is followed by 01b0.
         */
        String FAIL_WBFACE_INIT = STD_CODE_PREFIX + "01a0";
        String FAIL_WBFACE_NO_PERMISSION_CAMERA = STD_CODE_PREFIX + "01a1";
        String FAIL_WBFACE_11000 = STD_CODE_PREFIX + "01a2";
        String FAIL_WBFACE_11001 = STD_CODE_PREFIX + "01a3";
        String FAIL_WBFACE_11002 = STD_CODE_PREFIX + "01a4";
        String FAIL_WBFACE_11003 = STD_CODE_PREFIX + "01a5";
        String FAIL_WBFACE_11004 = STD_CODE_PREFIX + "01a6";
        String FAIL_WBFACE_11005 = STD_CODE_PREFIX + "01a7";
        String FAIL_WBFACE_11006 = STD_CODE_PREFIX + "01a8";
        String FAIL_WBFACE_11007 = STD_CODE_PREFIX + "01a9";
        String FAIL_WBFACE_21100 = STD_CODE_PREFIX + "01b0";
        String FAIL_WBFACE_21200 = STD_CODE_PREFIX + "01b1";
        String FAIL_WBFACE_31100 = STD_CODE_PREFIX + "01b2";
        String FAIL_WBFACE_31200 = STD_CODE_PREFIX + "01b3";
        String FAIL_WBFACE_41001 = STD_CODE_PREFIX + "01b4";
        String FAIL_WBFACE_41002 = STD_CODE_PREFIX + "01b5";
        String FAIL_WBFACE_41003 = STD_CODE_PREFIX + "01b6";
        String FAIL_WBFACE_41004 = STD_CODE_PREFIX + "01b7";
        String FAIL_WBFACE_41005 = STD_CODE_PREFIX + "01b8";
        String FAIL_WBFACE_41006 = STD_CODE_PREFIX + "01b9";
        String FAIL_WBFACE_41007 = STD_CODE_PREFIX + "01c0";
        String FAIL_WBFACE_41008 = STD_CODE_PREFIX + "01c1";
        String FAIL_WBFACE_41009 = STD_CODE_PREFIX + "01c2";
        String FAIL_WBFACE_41010 = STD_CODE_PREFIX + "01c3";
        String FAIL_WBFACE_41011 = STD_CODE_PREFIX + "01c4";
        String FAIL_WBFACE_41012 = STD_CODE_PREFIX + "01c5";
        String FAIL_WBFACE_51100 = STD_CODE_PREFIX + "01c6";
        String FAIL_WBFACE_51200 = STD_CODE_PREFIX + "01c7";
        /**
         * Declared last, but its value 01d8 sits just below FAIL_H5C_DEGRADED's 01d9.
         */
        String FAIL_WBFACE_H5 = STD_CODE_PREFIX + "01d8"; //活体换h5
    }

    /**
     * Codes of the 02 block, starting at 0202.
     */
    interface AbroadPay {

        String FAIL_ERROR_PARAM01 = STD_CODE_PREFIX + "0202";
        String FAIL_ERROR_PARAM02 = STD_CODE_PREFIX + "0203";
    }

    /**
     * Codes of the 03 block, starting at 0302.
     */
    interface Base {
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "0302";
        String FAIL_SDK_WEBVIEW_EXIT_ERROR_CODE = STD_CODE_PREFIX + "0303";
        String FAIL_SDK_WEBVIEW_SET_BACKGROUND_ERROR_CODE = STD_CODE_PREFIX + "0304";
    }

    /**
     * Declares no codes; its body holds only a comment. DarkSupport and Prepay are the same.
     */
    interface BasePay {
        /*
         * base 错误编码
         */
    }

    /**
     * Codes of the 05 block, 0502 to 0504.
     */
    interface Card {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0502";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0503";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "0504";
        /*
         * Card 错误编码
         */
    }

    /**
     * Codes of the 06 block, 0602 to 0605.
     */
    interface Cphone {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0602";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0603";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "0604";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "0605";
        /*
         * Cphone 错误编码
         */
    }

    /**
     * Codes of the 07 block, 0702 to 0706.
     */
    interface Autopay {

        String FAIL_ERROR_PROTOCOL_INVALID = STD_CODE_PREFIX + "0702";
        String FAIL_ERROR_PROTOCOL_SIGNED = STD_CODE_PREFIX + "0703";
        String FAIL_ERROR_PROTOCOL_CLOSED = STD_CODE_PREFIX + "0704";
        String FAIL_ERROR_PROTOCOL_EXPIRED = STD_CODE_PREFIX + "0705";
        /**
         * Several interfaces share this name with different values (FC0004 in Common, FC0706 here,
         * FC1004 in Pay), so a reference must name the enclosing interface to get the intended
         * code.
         */
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0706";
        /*
         * auto pay 错误编码
         */
    }

    interface DarkSupport {
        /*
         * DarkSupport 错误编码
         */
    }

    /**
     * Codes of the 09 block, 0902 to 0904.
     */
    interface H5Router {

        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0902";
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "0903";
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "0904";
        /*
         * h5Router 错误编码
         */
    }

    /**
     * Codes of the 10 block. The _NN suffixes don't follow the values in order; for example, _06
     * is FC1007.
     */
    interface Pay {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1002";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1003";
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1004";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "1005";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "1006";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "1007";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "1811";

        /*
         * Pay 错误编码
         */
    }

    interface Prepay {
        /*
         * prepay 错误编码
         */
    }

    /**
     * Codes of the 12 block. FAIL_PSW_ERROR_LOCK has the lowest value, 1202, although it is
     * declared last.
     */
    interface Psw {

        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1203";
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "1204";
        String FAIL_PSW_ERROR_LOCK = STD_CODE_PREFIX + "1202";
        /*
         * 密码界面 错误编码
         */
    }

    /**
     * Codes of the 13 block, starting at 1301.
     */
    interface Risk {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1301";
    }

    /**
     * Codes of the 14 block: 1402 to 1404, then 14A1 to 14AB in upper case, where the last
     * character runs 1 to 9 and then A and B.
     */
    interface Rsa {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1402";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1403";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "1404";

        String FAIL_SDK_ERROR_CODE_A1 = STD_CODE_PREFIX + "14A1";

        String FAIL_SDK_ERROR_CODE_A2 = STD_CODE_PREFIX + "14A2";

        String FAIL_SDK_ERROR_CODE_A3 = STD_CODE_PREFIX + "14A3";

        String FAIL_SDK_ERROR_CODE_A4 = STD_CODE_PREFIX + "14A4";

        String FAIL_SDK_ERROR_CODE_A5 = STD_CODE_PREFIX + "14A5";

        String FAIL_SDK_ERROR_CODE_A6 = STD_CODE_PREFIX + "14A6";

        String FAIL_SDK_ERROR_CODE_A7 = STD_CODE_PREFIX + "14A7";

        String FAIL_SDK_ERROR_CODE_A8 = STD_CODE_PREFIX + "14A8";

        String FAIL_SDK_ERROR_CODE_A9 = STD_CODE_PREFIX + "14A9";

        String FAIL_SDK_ERROR_CODE_AA = STD_CODE_PREFIX + "14AA";

        String FAIL_SDK_ERROR_CODE_AB = STD_CODE_PREFIX + "14AB";
        /*
         * Rsa 错误编码
         */
    }

    /**
     * Codes of the 15 block, 1502 and 1503.
     */
    interface Sdk {
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1502";
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "1503";
        /*
         * Sdk 错误编码
         */
    }

    /**
     * Codes of the 16 block. The number in each FAIL_URS_Login_ name is not part of its value.
     * Values are handed out in declaration order from 1604 to 1636, so for example
     * FAIL_URS_Login_4301 is FC1627 and cannot be derived from its name.
     */
    interface SwitchAccount {
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1602";
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "1603";
        String FAIL_URS_Login_400 = STD_CODE_PREFIX + "1604";
        String FAIL_URS_Login_401 = STD_CODE_PREFIX + "1605";
        String FAIL_URS_Login_402 = STD_CODE_PREFIX + "1606";
        String FAIL_URS_Login_412 = STD_CODE_PREFIX + "1607";
        String FAIL_URS_Login_413 = STD_CODE_PREFIX + "1608";
        String FAIL_URS_Login_414 = STD_CODE_PREFIX + "1609";
        String FAIL_URS_Login_415 = STD_CODE_PREFIX + "1610";
        String FAIL_URS_Login_416 = STD_CODE_PREFIX + "1611";
        String FAIL_URS_Login_417 = STD_CODE_PREFIX + "1612";
        String FAIL_URS_Login_418 = STD_CODE_PREFIX + "1613";
        String FAIL_URS_Login_419 = STD_CODE_PREFIX + "1614";
        String FAIL_URS_Login_420 = STD_CODE_PREFIX + "1615";
        String FAIL_URS_Login_422 = STD_CODE_PREFIX + "1616";
        String FAIL_URS_Login_423 = STD_CODE_PREFIX + "1617";
        String FAIL_URS_Login_427 = STD_CODE_PREFIX + "1618";
        String FAIL_URS_Login_460 = STD_CODE_PREFIX + "1619";
        String FAIL_URS_Login_500 = STD_CODE_PREFIX + "1620";
        String FAIL_URS_Login_503 = STD_CODE_PREFIX + "1621";
        String FAIL_URS_Login_601 = STD_CODE_PREFIX + "1622";
        String FAIL_URS_Login_602 = STD_CODE_PREFIX + "1623";
        String FAIL_URS_Login_605 = STD_CODE_PREFIX + "1624";
        String FAIL_URS_Login_609 = STD_CODE_PREFIX + "1625";
        String FAIL_URS_Login_635 = STD_CODE_PREFIX + "1626";
        String FAIL_URS_Login_4301 = STD_CODE_PREFIX + "1627";
        String FAIL_URS_Login_4302 = STD_CODE_PREFIX + "1628";
        String FAIL_URS_Login_4401 = STD_CODE_PREFIX + "1629";
        String FAIL_URS_Login_412414 = STD_CODE_PREFIX + "1630";
        String FAIL_URS_Login_412415 = STD_CODE_PREFIX + "1631";
        String FAIL_URS_Login_412417 = STD_CODE_PREFIX + "1632";
        String FAIL_URS_Login_460416 = STD_CODE_PREFIX + "1633";
        String FAIL_URS_Login_460417 = STD_CODE_PREFIX + "1634";
        String FAIL_URS_Login_460418 = STD_CODE_PREFIX + "1635";
        String FAIL_URS_Login_460419 = STD_CODE_PREFIX + "1636";
        /**
         * These two are declared with _02 before _01 and use a lower-case a, apart from the
         * numeric run. _04 to _06 continue at 1638 to 1640, with _06 written before _05.
         */
        String FAIL_ERROR_CODE_02 = STD_CODE_PREFIX + "16a1";
        String FAIL_ERROR_CODE_01 = STD_CODE_PREFIX + "16a0";

        String FAIL_ERROR_CODE_04 = STD_CODE_PREFIX + "1638";
        String FAIL_ERROR_CODE_06 = STD_CODE_PREFIX + "1640";
        String FAIL_ERROR_CODE_05 = STD_CODE_PREFIX + "1639";
        /*
         * 切换账号 错误编码
         */
    }

    /**
     * Codes of the 17 block, starting at 1702.
     */
    interface Transport {

        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "1702";
        /*
         * 中转 错误编码
         */
    }

    /**
     * Codes of the 18 block. PARAM11 and PARAM12 jump to 1811 and 1812, so their name suffix
     * matches the last two digits.
     */
    interface UniversalPay {

        String FAIL_ERROR_PARAM01 = STD_CODE_PREFIX + "1802";
        String FAIL_ERROR_PARAM02 = STD_CODE_PREFIX + "1803";
        String FAIL_ERROR_PARAM03 = STD_CODE_PREFIX + "1804";
        String FAIL_ERROR_PARAM11 = STD_CODE_PREFIX + "1811";
        String FAIL_ERROR_PARAM12 = STD_CODE_PREFIX + "1812";
        /*
         * universal pay 错误编码
         */
    }

    /**
     * Codes of the 19 block, 1902 to 1906.
     */
    interface Wallet {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1902";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1903";
        String FAIL_ERROR_PARAM_01 = STD_CODE_PREFIX + "1904";
        String FAIL_ERROR_PARAM_02 = STD_CODE_PREFIX + "1905";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "1906";
        /*
         * wallet 错误编码
         */
    }

    /**
     * Codes of the 20 block, 2002 to 2004.
     */
    interface Popo {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2002";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2003";
        String FAIL_ERROR_PARAM_01 = STD_CODE_PREFIX + "2004";
        /*
         * Popo 错误编码
         */
    }

    /**
     * Codes of the 21 block, starting at 2101 rather than 02.
     */
    interface Dcep {
        String FAIL_SDK_DCEP_NOT_INSTALLED = STD_CODE_PREFIX + "2101";
        String FAIL_SDK_DCEP_OPENING = STD_CODE_PREFIX + "2102";
    }

    /**
     * Codes of the 22 block. _01 to _08 map to 2201 to 2208, and the FC22A1 and FC22A2 names spell
     * out their full values.
     */
    interface PasswdFreePay {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2201";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2202";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2203";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "2204";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "2205";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "2206";
        String FAIL_SDK_ERROR_CODE_07 = STD_CODE_PREFIX + "2207";
        String FAIL_SDK_ERROR_CODE_08 = STD_CODE_PREFIX + "2208";

        String FAIL_SDK_ERROR_CODE_FC22A1 = STD_CODE_PREFIX + "22A1";

        String FAIL_SDK_ERROR_CODE_FC22A2 = STD_CODE_PREFIX + "22A2";
    }

    /**
     * Codes of the 23 block, 2301 to 2308 in the same order as their suffixes.
     */
    interface AutoRenewal {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2301";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2302";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2303";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "2304";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "2305";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "2306";
        String FAIL_SDK_ERROR_CODE_07 = STD_CODE_PREFIX + "2307";
        String FAIL_SDK_ERROR_CODE_08 = STD_CODE_PREFIX + "2308";
    }

    /**
     * Codes of the 24 block, starting at 2401.
     */
    interface OpenUpAccount {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2401";
    }

    /**
     * Codes of the 25 block, 2501 to 2503.
     */
    interface MusicRealName {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2501";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2502";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2503";
    }

    /**
     * Codes of the 26 block, 2601 to 2605.
     */
    interface Verify4App {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2601";

        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2602";

        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2603";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "2604";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "2605";

    }

    /**
     * Codes of the 27 block, starting at 2701.
     */
    interface H5C {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2701";

    }

    /**
     * Codes of the 29 block, declared before OtherPay's 28 block.
     */
    interface Ocr {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2901";

    }

    /**
     * Codes of the 28 block, 2801 and 2802.
     */
    interface OtherPay {

        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2801";

        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2802";

    }

    /**
     * Codes of the 88 block, 8801 to 8812, set apart from the feature blocks, which run from 01 to
     * 29.
     */
    interface HostChecker {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "8801";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "8802";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "8803";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "8804";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "8805";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "8806";
        String FAIL_SDK_ERROR_CODE_07 = STD_CODE_PREFIX + "8807";
        String FAIL_SDK_ERROR_CODE_08 = STD_CODE_PREFIX + "8808";
        String FAIL_SDK_ERROR_CODE_09 = STD_CODE_PREFIX + "8809";
        String FAIL_SDK_ERROR_CODE_10 = STD_CODE_PREFIX + "8810";
        String FAIL_SDK_ERROR_CODE_11 = STD_CODE_PREFIX + "8811";
        String FAIL_SDK_ERROR_CODE_12 = STD_CODE_PREFIX + "8812";
    }
}
