/*
 * Records analytics events and sends each one either to DataCollect or straight to a collection
 * endpoint over HTTP. init copies settings from a DataCollectInit into static fields, starts
 * DataCollect and builds the shared OkHttpClient, so it must run before events are uploaded.
 * trackEvent and its three helpers turn an event id, category, label and attribute map into a
 * DataPoint and log it in debug mode. The point is then appended to DataCollect, or a
 * DAUploadRunnable is queued on the shared pool and any DataCollect listener is notified. The
 * nested classes only hold the strings callers pass as categories, labels, event ids and attribute
 * keys or values.
 */
package com.netease.epay.sdk.datac;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.datacoll.BaseDataPointWrapper;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.datacoll.DataPoint;
import com.netease.epay.sdk.base.okhttp.GzipRequestInterceptor;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LoghubUtil;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * All state is static and shared by every caller, so the settings from the most recent init apply
 * to the whole process.
 */
public class DATrackUtil {
    /**
     * Set only by init; when false, print returns before building any log text.
     */
    private static boolean debug;
    /**
     * Media type of every upload body; the X-Content-Type header added in DAUploadRunnable is a
     * separate label.
     */
    private static final MediaType contentType = MediaType.parse("text/plain; charset=UTF-8");
    /**
     * Built on each init call and shared by every DAUploadRunnable; it is null until init runs, so
     * non-batched uploads depend on init having been called first.
     */
    private static OkHttpClient sOkHttpClient;
    /**
     * Optional subclass used by trackEvent to build data points; it needs an accessible
     * no-argument constructor, and null or a failed instantiation falls back to
     * BaseDataPointWrapper.
     */
    private static Class<? extends BaseDataPointWrapper> dpWrapperClass;
    /**
     * When true, trackEvent hands points to DataCollect instead of uploading them itself; false
     * until init sets it.
     */
    private static boolean enableBatchLoghub;
    /**
     * Master switch checked first by trackEvent; it starts true and is public, so callers can turn
     * tracking off without calling init.
     */
    public static boolean enableLoghub = true;
    /**
     * Copied from DataCollectInit.hub_key in init, the same value passed to DataCollect.init; not
     * read anywhere else in this class.
     */
    public static String HUBBLE_KEY;
    public static final String DEFAULT_HOST = "https://sigma-androidsdk-epay.proxima.nie.netease.com";
    /**
     * Read once when the class loads.
     */
    private static final int NUM_CPU_BOUND_THREADS = Runtime.getRuntime().availableProcessors();
    /**
     * Fixed pool of twice the processor count, e.g. 4 processors give 8 threads; tasks beyond that
     * wait in the executor's unbounded queue.
     */
    static final ExecutorService sBoundExecutor = Executors.newFixedThreadPool(NUM_CPU_BOUND_THREADS * 2);
    /**
     * Target of every direct upload; starts as DEFAULT_HOST.
     */
    private static String postUrl = DEFAULT_HOST;

    /**
     * Applies a DataCollectInit; context and dataCollectInit must be non-null, and calling it
     * again overwrites every setting and replaces the HTTP client.
     */
    public static void init(Context context, DataCollectInit dataCollectInit) {
        // flushSize is only forwarded to DataCollect.init; this class does not use it otherwise.
        int flushSize = dataCollectInit.flushSize;
        enableLoghub = dataCollectInit.enableLoghub;
        enableBatchLoghub = dataCollectInit.enableBatchLoghub;
        dpWrapperClass = dataCollectInit.dpWrapperClass;
        // DataCollect receives the application context rather than the context given, plus the raw
        // postUrl and hub key, even when postUrl is empty.
        DataCollect.init(context.getApplicationContext(), dataCollectInit.postUrl, dataCollectInit.hub_key, flushSize);
        HUBBLE_KEY = dataCollectInit.hub_key;
        debug = dataCollectInit.debug;
        // TextUtils.isEmpty treats null and the empty string alike, so either keeps the current
        // postUrl, which may be a value from an earlier init.
        if (!TextUtils.isEmpty(dataCollectInit.postUrl)) {
            postUrl = dataCollectInit.postUrl;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request from this client passes through a GzipRequestInterceptor.
        builder.addInterceptor(new GzipRequestInterceptor(true));
        // Reads time out after 20 seconds and connects after 15.
        builder.readTimeout(20L, TimeUnit.SECONDS).connectTimeout(15L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS);
        sOkHttpClient = builder.build();
    }

    /**
     * Debug-only dump of a data point: prints category, label and eventId first, then every
     * remaining top-level key, expanding the attributes object one level deeper.
     */
    private static void print(DataPoint dataPoint) {
        if (!debug) {
            return;
        }

        JSONObject jsonObject = dataPoint.toJson();
        StringBuilder builder = new StringBuilder();
        builder.append("category:" + jsonObject.optString("category"));
        builder.append("\nlabel:" + jsonObject.optString("label"));
        builder.append("\neventId:" + jsonObject.optString("eventId"));
        builder.append("\nattributes:");
        // The three keys already printed are removed from the JSON so the key loop below does not
        // print them a second time.
        jsonObject.remove("category");
        jsonObject.remove("label");
        jsonObject.remove("eventId");
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // For attributes holding result success the output gains a tab-indented attributes
            // line followed by a double-tab result:success line; any other key prints as one
            // tab-indented key:value line.
            if (TextUtils.equals(key, "attributes")) {
                builder.append(String.format("\n\tattributes:"));
                JSONObject attrJson = jsonObject.optJSONObject("attributes");
                Iterator<String> attrIterator = attrJson.keys();
                while (attrIterator.hasNext()) {
                    String attrKey = attrIterator.next();
                    builder.append(String.format("\n\t\t%s:%s", attrKey, attrJson.optString(attrKey)));
                }
            } else {
                builder.append(String.format("\n\t%s:%s", key, jsonObject.optString(key)));
            }
        }
        LogUtil.d(builder.toString());
    }

    /**
     * Builds one DataPoint from the given fields and dispatches it; returns at once when
     * enableLoghub is false, before any wrapper is created.
     */
    public static void trackEvent(String eventId, String category, String label, Map<String, String> attrs) {
        if (!enableLoghub) {
            return;
        }
        BaseDataPointWrapper dataPointWrapper = null;
        // Reflection lets init choose the wrapper subclass; access and instantiation failures are
        // printed and swallowed rather than thrown to the caller.
        if (dpWrapperClass != null) {
            try {
                dataPointWrapper = dpWrapperClass.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // Reached when no class was configured or instantiation failed, so a wrapper exists from
        // here on.
        if (dataPointWrapper == null) {
            dataPointWrapper = new BaseDataPointWrapper();
        }
        // attrs is passed as given, so the helper methods below decide which keys reach the data
        // point.
        dataPointWrapper.category(category).label(label).eventId(eventId).attrs(attrs);
        DataPoint dataPoint = dataPointWrapper.build();

        // Logged before dispatch, so debug output appears even when the upload later fails.
        print(dataPoint);
        // Batch mode leaves sending to DataCollect and does not call the listener here; immediate
        // mode queues an upload and then calls the listener on the current thread without waiting
        // for the upload.
        if (enableBatchLoghub) {
            DataCollect.append(dataPoint);
        } else {
            sBoundExecutor.submit(new DAUploadRunnable(dataPoint));
            // getDcListener may return null, in which case no listener is told about the point.
            DCListener dcListener = DataCollect.getDcListener();
            if (dcListener != null) {
                dcListener.dc(dataPoint);
            }
        }
    }

    /**
     * Wraps trackEvent with a single bizType attribute; a null bizType yields an empty map rather
     * than a null entry.
     */
    public static void trackEventWithBizType(String eventId, String category, String label, String bizType) {
        Map<String, String> attrs = new HashMap<>();
        if (bizType != null) {
            attrs.put(Attribute.BIZ_TYPE, bizType);
        }
        trackEvent(eventId, category, label, attrs);
    }

    /**
     * Adds result and description attributes, each only when non-null; the description goes under
     * both ERRORDESC and RESULT_DESC, so a call with result success and description ok sends three
     * entries.
     */
    public static void trackOperationEvent(String eventId, String category, String label, String operationResult, String operationResultDesc) {
        Map<String, String> attrs = new HashMap<>();
        if (operationResult != null) {
            attrs.put(Attribute.RESULT, operationResult);
        }
        if (operationResultDesc != null) {
            attrs.put(Attribute.ERRORDESC, operationResultDesc);
            attrs.put(Attribute.RESULT_DESC, operationResultDesc);
        }
        trackEvent(eventId, category, label, attrs);
    }

    /**
     * Always uses the suggestAction category with errorType as the label; errorDesc is put even
     * when null, since HashMap accepts null values.
     */
    public static void trackSuggestActionOccur(String eventId, String errorType, String errorDesc) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put(Attribute.ERRORDESC, errorDesc);
        trackEvent(eventId, Category.SUGGESTION_ACTION, errorType, attrs);
    }

    /**
     * Category strings for trackEvent; several values, such as creditPay and assosiateConfirm,
     * also appear in Label, so equal strings can come from either class.
     */
    public static class Category {
        public static final String OPEN_AUTOPAY = "OpenAutoPay";
        public static final String ADD_CARD = "addCard";
        public static final String SET_SHORT_PASSWORD = "setShortPassword";
        public static final String VALIDATE_SHORT_PASSWORD = "validateShortPassword";
        public static final String VALIDATE_BINDED_CARD = "validateBindedCard";
        public static final String CREDIT_PAY = "creditPay";
        public static final String CHARGE = "charge";
        public static final String GET_MONEY = "getMoney";
        public static final String MY_CBG_WALLET = "my_cbg_wallet";
        public static final String PAY = "pay";
        public static final String SUGGESTION_ACTION = "suggestAction";
        public static final String BANK_BIND = "bankBind";
        public static final String THREE_FACTOR = "threeFactor";
        public static final String CA_MANAGE = "certificateManage";//证书管理
        public static final String QUHUA_ASSOSIATE_CONFIRM = "assosiateConfirm";
        public static final String VERTIFY = "vertify";
        public static final String FACE_DETECT="faceDetect";
        public static final String EPAY_PREPAIDCARD = "epayPrepaidCard";
        public static final String BANK_CARD_OCR = "bankCardOCR";//银行卡扫描OCR
    }

    /**
     * Label strings for the label argument; values are sent exactly as written, so renaming a
     * constant is harmless but editing its string changes the recorded data.
     */
    public static class Label {
        public static final String QUHUA_ASSOSIATE_CONFIRM = "assosiateConfirm";
        public static final String PAY_METHOD = "payMethod";
        public static final String CREDIT_PAY = "creditPay";
        public static final String INPUT_VERIFICATION_CODE = "inputVerificationCode";
        public static final String VALIDATE_SHORT_PASSWORD = "validateShortPassword";
        public static final String SET_NEW_SHORT_PASSWORD = "setNewShortPassword";
        public static final String CONFIRM_NEW_SHORT_PASSWORD = "confirmNewShortPassword";
        public static final String INPUT_CARD_INFO = "inputCardInfo";
        public static final String SELECT_CARD="selectCard";
        public static final String OPEN_AUTOPAY="openAutoPay";
        public static final String PAY_INFO="payInfo";
        public static final String CHARGE_PAGE="chargePage";
        public static final String TIXIAN_PAGE="tixianPage";
        public static final String PREFERENTIAL_DETAIL="preferentialDetail";
        public static final String INPUT_CARD_NUM="inputCardNum";
        public static final String BANK_LIST="bankList";
        public static final String WALLET_PAGE = "wallet_page";
        public static final String VERIFY_PAGE = "vertify_page";
        public static final String PcertificateManage ="PcertificateManage";//证书管理
        public static final String PchooseVerifyType = "PchooseVerifyType";//证书验证码验证方式选择页面
        public static final String PidenVerify ="PidenVerify";//证书身份验证页面
        public static final String PcodeVerify ="PcodeVerify";//证书验证码验证页面
        public static final String PCertificateResult = "PCertificateResult";//安装结果页面
        public static final String PAY_EPAYCARD = "payEpayCard";

        public static final String THREE_FACTOR_CE = "threeFactorCertificate";
        public static final String PINVALID_CARD = "Pinvalid_card";//失效卡
        public static final String PEPAY_CARD = "Pepay_card";
        public static final String PFACE_BANK = "Pface_bank";

        public static final String FACE_DETECT = "faceDetect";
        public static final String FACE_IDENVERIFY = "idenVerify";
        public static final String FACE_FAIL_POP = "failPop";

        public static final String START_FIGUREPAY = "start_figurePay";

        public static final String BANK_CARD_SCAN =  "bankCardScan";//银行卡扫描
        public static final String BANK_CARD_SCAN_RESULT =  "bankCardScanResult";
    }

    /**
     * Event id strings; several pairs share one value under two naming styles, e.g.
     * nextButtonClicked and NEXT_BUTTON_CLICKED, so both record the same event.
     */
    public static class EventID {
        public final static String faceClick="faceClick";
        public final static String idenClick="idenClick";
        public final static String confirmClick="confirmClick";
        public final static String identityClick="identityClick";
        public final static String identityAgainClick="identityAgainClick";
        public final static String delClick="delClick";
        public final static String confirmDel="confirmDel";
        public final static String cancelDel="cancelDel";
        public static final String otherClick="otherClick";
        public static final String nextButtonClicked = "nextButtonClicked";
        public static final String canNotReceiveVerificationCodeButtonClicked = "canNotReceiveVerificationCodeButtonClicked";
        public static final String getVerificationCodeButtonClicked = "getVerificationCodeButtonClicked";
        public static final String NEXT_BUTTON_CLICKED = "nextButtonClicked";
        public static final String CAN_NOT_RECEIVE_VERIFICATION_CODE_BUTTON_CLICKED = "canNotReceiveVerificationCodeButtonClicked";
        public static final String GET_VERIFICATION_CODE_BUTTON_CLICKED = "getVerificationCodeButtonClicked";
        public static final String getCertificateStatus = "getCertificateStatus";//获取证书状态
        public static final String getCertificateInstallStatus = "getCertificateInstallStatus";//开始安装证书状态
        public final static String ENTRY_DETECT_RESULT = "entryDetectResult";// 进入人脸检测结果
        public final static String BEGIN_DETECT = "beginDetect";//  开始检测
        public final static String INITIALIZE_ERROR = "initializeError";//  初始化错误
        public final static String FACE_DETECT_RESULT = "faceDetectResult";//  活体检测结果
        public final static String CANCEL_RE_UPLOAD = "cancelReupload";//  不重传选择
        public final static String RE_UPLOAD = "reupload";//  重传
        public final static String LICENSE_DOWNLOAD_FAIL = "licenseDownloadFail";//  拉去license失败
                public final static String CLICK_UPDATE_VERIFY = "click_updateVertify";//  更新验证码
        public final static String CONFIRM_FINISHED = "confirmFinshed";// 输入完成确认
        public final static String INPUT_FINISHED = "inputFinished";//  输入完成
        public final static String SWITCH_PAY_METHOD = "switchPayMethod";//  切换支付方式

        public final static String CLICK_GO_BIND = "click_goBind";//  去绑卡

        public final static String CLICK_WALLET_REST = "clickWalletRest";
        /**
         * Same string as Attribute.BIZ_TYPE, but trackEventWithBizType uses the Attribute constant
         * as the map key.
         */
        public final static String BIZ_TYPE="bizType";


        public static final String CHOOSE_BANK = "chooseBank";//  点击选择银行卡
        public static final String ADD_NEW_CARD = "addNewCard";//  点击添加新卡
        public static final String ADD_CARD = "addCard";

        public static final String SCAN_RESULT = "scanResult";//  识卡结果
        public static final String SCAN_RESULT_WRONG = "scanResultWrong";

        public final static String CLICK_BANKCARD = "click_bankCard";
        public final static String CLICK_DETAIL = "click_detail";//  点击详情
        public final static String CLICK_CONFIRM = "click_confirm";//  点击确认
        public final static String CLICK_END = "click_end";

        public final static String CANCEL_RETRY_DETECT = "cancelRetryDetect";//  放弃重新检测
        public final static String RETRY_DETECT = "retryDetect";//  重新检测
        public final static String CLICK_PASSCORD = "click_passcord";
        public final static String CANCEL_GO_BACK = "cancelGoBack";
        public final static String CONFIRM_GO_BACK = "confirmGoBack";
        public final static String CANCEL_GO = "cancelGo";
        public final static String CONFIRM_GO = "confirmGo";
        public final static String CLICK_SERVICE = "click_service";//客服
        public final static String CLICK_HELP = "click_help";//帮助
        public final static String CLICK_SAVESET = "click_saveset";
        public final static String CLICK_GETMONEY = "click_getMoney";
        public final static String CLICK_START = "click_start";
        public final static String REFETCH_AUTH_CODE="reFetchAuthCode";//重新获取授权码信息
        public static final String CLICK_BANNER = "click_banner";//Banner条

        public final static String THREE_FACTOR_RESULT = "threeFactorResult";//三要素认证返回结果
        public final static String ADD_CARD_RESULT = "addCardResult";
        public final static String INIT_FACE_DETECT_RESULT = "initFaceDetectResult";
        public final static String LIVING_DETECT_RESULT = "livingDetectResult";
        public final static String OPEN_AUTOPAY_RESULT = "openAutoPayResult";
        public final static String CARD_CONFIRM = "cardConfirm";
        public final static String PAY_RESULT = "payResult";
        public final static String BACK_BUTTON_CLICKED = "backButtonClicked";//  点击返回按钮
        public final static String NOT_USE_CARD_CLICKED = "notUseCardClicked";//  点击不使用该卡
        public final static String USE_CARD_CLICKED = "useCardClicked";//  点击使用该卡
        public final static String EPAYCARD_CLICKED = "epayCardClicked";
        public final static String FACE_DETECT_CLICKED = "faceDetectClicked";//  点击人脸识别
        public final static String CLOSE_BUTTON_CLICKED = "closeButtonClicked";
        public final static String BANNER_CLICKED = "bannerClicked";
        public final static String CONFIRM_BUTTON_CLICKED = "confirmButtonClicked";//  确认按钮
        public final static String OFF_CLICKED = "offClicked";
        public final static String PAY_METHOD_CLICK = "payMethodClick";//  点击支付方式
         public final static String OPEN_XY_PAY_CLICK = "openxyPayClick";//  点击开启支付方式
        public final static String OPEN_AUTOPAY_CLICK = "openAutoPayClick";//  点击开启支付方式
        public final static String BALANCE_RESOLVE_CLICK = "balanceResolveClick";//  点击余额拆分按钮
        public final static String CARD_RESOLVE_CLICK = "cardResolveClick";//  点击银行卡拆分按钮
        public final static String PAY = "pay";
        public final static String PAY_PASSWORKD_CANCAL_GOBACK = "payPasswordCancelGoBack";
        public final static String PAY_PASSWORKD_CONFIRM_GOBACK = "payPasswordConfirmGoBack";
        public final static String REAL_NAME_CANCEL_GOBACK = "realNameCancelGoBack";
        public final static String REAL_NAME_CONFIRM_GOBACK = "realNameConfirmGoBack";

        public final static String FLASH_LIGHT_BUTTON_CLICKED = "flashlightButtonClicked";
        public final static String WHAT_IS_EPAYCARD_CLICKED = "whatIsEpayCardClicked";
        public final static String ALTER_CARD_NUM = "alterCardNum";
        public final static String FIND_PASSWORD_BUTTON_CLICKED =  "findPasswordButtonClicked";

        public final static String HOW_CONSUME_CLICKED = "howConsumeClicked";
        public final static String ALTER_CARD_DETAIL = "alterCardDetail";
        public static final String CANCEL = "cancel";
        public static final String CONFIRM = "confirm";
        public static final String CLOSE = "close";

        public final static String ADD_CARD_CLICK = "addCardClick";

        public final static String TRY_AGAIN = "tryAgain";
        public final static String NO_RECEIVE_VERITY_CODE = "NoReciveVerityCode";
        public final static String TRIGGER_SUGGESTIONACTION = "triggerSuggestAction"; //触发建议为事件
        public final static String ENTER = "enter";
        public final static String FINAL = "final";
        public static final String GET_INFO = "getInfo";
        public static final String GET_CAMERA = "getCamera";
        public static final String GET_LAST_PHONE = "getLastPhone";
        public static final String USE_LAST_PHONE = "useLastPhone";
        public static final String GET_BIND_STATUS = "getBindstaus";
        public static final String GET_CARDTYPE = "getCardtype";
        public static final String GET_BANKCARD = "getBankCard";
        public static final String SWITCH_PREFERENTIAL = "switchPreferential"; //切换优惠显示
        public static final String TRANSFER_PAY_TYPE_CLICK = "transferPaytypeClick"; //转账页面修改转账方式
        public static final String TRANSFER_PAY_METHOD_CLICK = "transferPayMethodClick"; //转账页面修改支付方式
        public static final String CHECK_PREFERENTIAL_DETAIL = "checkPreferentialDetail"; //查看优惠详情
        public static final String ALTER_PAY_CHOOSER = "alterPayChooser"; //修改选择器

        public static final String CHECK_MARKETING_INFO = "checkMarketingInfo";//查看营销信息

        public static final String ADD_CARD_CLICKED = "addCardClicked";

        public static final String BIND_CARD_CLICKED = "bindCardClicked";
        public static final String BIND_CARD_RESULT = "bindCardResult";

        public static final String BANK_CLICK = "bankClick";
        public static final String ADD_BANK_CARD = "addBankCard";
    }

    /**
     * Fixed attribute values; QUICK_PAY and PAYMETHOD_QUICKPAY hold the same string, so either
     * records the same value.
     */
    public static class AttrValue {
        public final static String SMS_CODE = "smscode";
        public final static String SHORT_PSD = "shortpsd";
        public final static String LONG_PSD = "longpsd";
        public final static String FINGER_PRINT = "fingerprint";
        public final static String SUCC = "success";
        public final static String FAIL = "fail";
        public final static String PAYMETHOD_QUICKPAY = "quickPay";
        public final static String PAYMETHOD_COMBINEDPAY = "combinedPay";
        public final static String PAYMETHOD_RESTPAY = "restPay";
        public static final String EXT_LABEL_ADD_CARD_ORIGIN = "1";
        public static final String QUICK_PAY = "quickPay";//快捷支付
        public static final String BALANCE_PAY = "balancePay";
        public static final String XY_PAY = "xyPay";
        /**
         * The four status values are numeric strings, so they are sent and compared as text.
         */
        public static final String XYPAY_STATUS_USEABLE = "1";
        public static final String XYPAY_STATUS_UNUSEABLE = "2";
        public static final String XYPAY_STATUS_SIGNABLE = "3";
        public static final String XYPAY_STATUS_INVISIBLE = "4";
    }

    /**
     * Attribute map keys; the helper methods above use BIZ_TYPE, RESULT, ERRORDESC and
     * RESULT_DESC.
     */
    public static class Attribute {
        public static final String IS_NEW_USER = "isNewUser";
        public static final String ERROR = "error";
        public static final String PREFERENTIAL_TYPE = "preferentialType";
        public static final String CARD_STATUS = "cardStatus";
        public static final String BIZ_TYPE = "bizType";
        public static final String ERRORDESC="errordesc";//错误描述
        public static final String RESULT="result";
        public static final String RESULT_DESC="resultdesc";
        public static final String CARD_TYPE = "cardType";
        public static final String ENTRY_TYPE = "entryType";
        public static final String LEVEL = "level";
        public final static String PAGE_TITLE = "pagetitle";
        public final static String ERROR_TYPE = "errorType";
        public final static String STATE = "state";
        public final static String OPERATION_RESULT = "operationResult";
        public final static String QUICKPAY_ID="quickpayid";
        public final static String BANK_ID="bankid";
        public final static String CONDITION="condition";
        public final static String EXT_LABEL="ext_label";
        public final static String DETECT_ENTRIES = "detectEntries";
        public final static String BUSINESS_SEQUENCE = "businessSequence";//log相关业务序列号
    }

    /**
     * Task that serialises one data point with LoghubUtil, passes it through buildEncryptedData
     * and posts it to postUrl; it runs on sBoundExecutor and returns without sending when either
     * step yields an empty string.
     */
    private static class DAUploadRunnable implements Runnable {

        /**
         * Holds the payload across the two build steps; each task instance is run once.
         */
        private String data;
        private DataPoint dataPoint;

        public DAUploadRunnable(DataPoint dataPoint) {
            this.dataPoint = dataPoint;
        }

        @Override
        public void run() {
            // A null point leaves data null, which the empty check below turns into an early
            // return.
            if (dataPoint != null) {
                data = LoghubUtil.buildData(dataPoint);
                LogUtil.d("DATrackUtil_wrapData:" + data);
            }
            if (TextUtils.isEmpty(data))
                return;
            // Replaces the built payload; the earlier form was only logged above.
            data = LoghubUtil.buildEncryptedData(data);
            if (TextUtils.isEmpty(data))
                return;
            Request.Builder builder = new Request.Builder();
            builder.addHeader("X-Content-Type", "application/json");
            // postUrl and sOkHttpClient are read when the task runs, not when it is queued, so an
            // init that happens in between affects pending uploads.
            builder.url(postUrl);
            builder.post(RequestBody.create(contentType, data));

            Response response = null;
            try {
                // Synchronous call on the pool thread; the status is only logged, so an error
                // status ends the task the same way as success.
                response = sOkHttpClient.newCall(builder.build()).execute();
                LogUtil.d("DATrackUtil_wrapData:code" + response.code() + "msg" + response.message());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the response releases its connection back to the client; it stays null
                // when execute threw.
                if (response != null) {
                    response.close();
                }
            }
        }
    }
}
