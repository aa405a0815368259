/*
 * Opens a web page or an auto-submitted form in a fragment activity and reports exits to the SDK
 * when the page closes. Every launch overload ends in one of two intent builders that record a
 * launch stack trace and pack the options as extras. onCreate reads those extras into fields
 * before super.onCreate, and getFirstFragment builds the WebViewFragment from them, or shows an
 * error dialog and logs a data point when both url and form data are empty. Back presses and
 * onDestroy turn url markers and exit extras into SDK exit calls or controller events, and
 * onDestroy finally runs an optional Runnable named in the intent.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DataPointCaches;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;

/**
 * 展示网页的activity，对于h5 face类型页面，会有一些特殊处理
 */
public class WebViewActivity extends FragmentLayoutActivity {

    protected String url;
    protected String postFormData;
    //是否显示标题栏
    protected boolean isNeedTitle;
    protected boolean isNeedSecondTitle;
    protected String titleName;
    protected String helpAddress;
    /**
     * Set from the inverse of the hide-back-button extra, which no launch overload here writes, so
     * it is true unless a caller adds that extra.
     */
    protected boolean isNeedBack;
    protected String exitAction;
    //是否为h5 face下沉标志
    private boolean isDemotionH5Face;

    /**
     * Static, so it is shared by every instance: the latest launch overwrites it and any destroy
     * clears it.
     */
    private static String stackTrace;
    protected static void initStatckTrace(){
        stackTrace= Log.getStackTraceString(new Throwable());
    }
    /**
     * 打开普通网页使用
     * @param url 需要打开网页的url
     */
    public static void launch(Context context,String url){
        // Defaults to a titled page with the two-line title and no form data, title text or help
        // address.
        launch(context,url,true,true);
    }

    /**
     * 打开普通网页使用
     * @param url 网页加载的url
     * @param isNeedTitle 是否需要带标题的Activity
     * @param isNeedSecondTitle 是否使用上长下短标题
     */
    public static void launch(Context context,String url,boolean isNeedTitle, boolean isNeedSecondTitle) {
        launch(context, url, null, isNeedTitle,null, isNeedSecondTitle, null);
    }

    /**
     * The exit action (a Runnable's class name) is stored on the intent and runs when the page is
     * destroyed.
     */
    public static void launch(Context context,String url,String exitAction){
            launch(context, url, null, true,null, true, null, false, exitAction);
    }

    /**
     * 带自动提交表单的跳转
     * @param postFormData 需要提交的表单字符串
     * @param helpAddress 帮助中心URL
     * @param titleName 标题栏文字
     */
    public static void launchForFormData(Context context,String postFormData,String titleName,String helpAddress){
        // Passes a null url so the page is built from the form data alone.
        launch(context,null,postFormData,true,titleName,true,helpAddress);
    }

    /**
     * 打开普通网页使用
     * @param postFormData 与网页加载的url二选一
     * @param isNeedTitle 是否需要带标题的Activity
     * @param titleName 标题
     * @param isNeedSecondTitle 是否使用上长下短标题
     * @param helpAddress 帮助中心URL
     */
    public static void launch(Context context,String url, String postFormData,boolean isNeedTitle,String titleName,boolean isNeedSecondTitle,String helpAddress){
        launch(context,url,postFormData,isNeedTitle,titleName,isNeedSecondTitle,helpAddress,false);
    }
    public static void launch(Context context,String url, String postFormData,boolean isNeedTitle,String titleName,boolean isNeedSecondTitle,String helpAddress,boolean isDemotionH5FaceFlow){
        launch(context, url, postFormData, isNeedTitle, titleName, isNeedSecondTitle, helpAddress, isDemotionH5FaceFlow, null);
    }
    public static void launch(Context context,String url, String postFormData,boolean isNeedTitle,String titleName,boolean isNeedSecondTitle,String helpAddress,boolean isDemotionH5FaceFlow,String exitAction){
        // Captured here so an invalid-url report can show which caller launched the page.
        initStatckTrace();
        Intent intent=new Intent(context, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("postFormData",postFormData);
        intent.putExtra("isNeedTitle",isNeedTitle);
        intent.putExtra("isNeedSecondTitle",isNeedSecondTitle);
        intent.putExtra("titleName",titleName);
        intent.putExtra("helpAddress",helpAddress);
        intent.putExtra("isDemotionH5Face", isDemotionH5FaceFlow);
        intent.putExtra("exitAction", exitAction);
        context.startActivity(intent);

    }

    /**
     * Only the url is put in the intent, so onCreate falls back to its defaults: both title flags
     * true, the rest null or false.
     */
    public static void launch(FragmentActivity context,String url,int requestCode){
        initStatckTrace();
        Intent intent=new Intent(context, WebViewActivity.class);
        intent.putExtra("url",url);
        context.startActivityForResult(intent,requestCode);
    }


    @Override
    public void finish() {
        // Every finish returns RESULT_OK with the launch intent as data, so a caller of the
        // requestCode overload gets RESULT_OK however the page closed.
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public Fragment getFirstFragment(){
        // Either source is enough; with both empty no fragment is returned and handleInvalidUrl
        // takes over.
        if(!TextUtils.isEmpty(url)||!TextUtils.isEmpty(postFormData)){
            return WebViewFragment.newInstance(isNeedTitle,titleName,isNeedSecondTitle,isNeedBack, helpAddress, url, postFormData, null, null);
        }else{
            handleInvalidUrl();
            return null;
        }
    }

    private static final String CODE_URL_ERROR = "-310010";
    private static final String ACTION_URL_ERROR = "WebViewOpenEmptyUrl";
    protected void handleInvalidUrl() {
        // 提示信息，关闭activity
        FragmentManager fm = getSupportFragmentManager();
        // Closing the dialog finishes the activity, so an invalid launch never leaves an empty
        // page open.
        OnlyMessageFragment.getInstance("", getString(R.string.epaysdk_webview_error_url), new OnlyMessageFragment.IOnlyMessageCallback() {
            @Override
            public void callback(String res3, String res4) {
                finish();
            }
        }).show(fm,"error_url");
        // 打点记录
        String desc = "invalid URL, BizSteps : " + DataPointCaches.getControllerSteps() + ", stackTrace : " + stackTrace;
        // The report joins the controller steps with the stack trace recorded at launch, which is
        // null if a destroy has cleared it since.
        SWBuilder builder = new SWBuilder();
        builder.action(ACTION_URL_ERROR)
                .errorCode(CODE_URL_ERROR)
                .errorDes(desc);
        Watch watch = builder.build();
        PacManHelper.eat(watch);
    }

    public void handleUserAbort(){
        // A degrade marker in the url wins over the H5 face flag, so only one of the two exit
        // paths runs.
        if(!TextUtils.isEmpty(url)&&url.contains("epaySdkDegrade")){
            //如果是降级H5跳转进来的Activity，则失败
            SdkExitKeeper.callExitFailed("FC0000", "FC0000");
        }else if(isDemotionH5Face){
            //针对H5Face降级，发送事件
            BaseController controller = (BaseController) ControllerRouter.getController("faceH5");
            // When no controller is registered as faceH5 the abort is dropped silently.
            if(controller!=null){
                controller.deal(new BaseEvent("FC0000","\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base handling, so the abort is reported whatever the base class did with
        // the press.
        handleUserAbort();
    }

    //url中带有epaySdkScreenOrientation标志时锁定屏幕方向
    @Override
    protected boolean shouldLockScreenOrientation() {
        // The marker may sit anywhere in the url, e.g. as a query parameter; otherwise the base
        // class decides.
        if(!TextUtils.isEmpty(url)&&url.contains("epaySdkScreenOrientation")) {
            return true;
        }
        return super.shouldLockScreenOrientation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are read from the launch intent on every creation, so a recreated activity
        // (after a configuration change) keeps the values it was started with.
        url = getIntent().getStringExtra("url");
        postFormData = getIntent().getStringExtra("postFormData");
        isNeedTitle = getIntent().getBooleanExtra("isNeedTitle", true);
        titleName = getIntent().getStringExtra("titleName");
        isNeedSecondTitle = getIntent().getBooleanExtra("isNeedSecondTitle", true);
        helpAddress = getIntent().getStringExtra("helpAddress");
        exitAction = getIntent().getStringExtra("exitAction");
        // Negated: the extra asks to hide the back button, while the field says whether to show
        // it.
        isNeedBack = !getIntent().getBooleanExtra("epaysdk_hide_back_button_flag", false);
        isDemotionH5Face = getIntent().getBooleanExtra("isDemotionH5Face", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page destroyed only to be built anew (a configuration change) neither exits the SDK
        // nor runs its exit action; the new page does so when it closes.
        if (getIntent()!=null && !isChangingConfigurations()) {
            //如果存在退出码字段，则立刻认为退出sdk
            String shutdownCode = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_code");
            String shutdownDesc = getIntent().getStringExtra("epaysdk_shutdown_after_web_page_desc");
            // A non-empty shutdown code takes precedence and skips the quit-flag check below; its
            // description may be null.
            if (shutdownCode != null && shutdownCode.length() > 0) {
                SdkExitKeeper.callExitFailed(shutdownCode, shutdownDesc);
            } else {
                //其他标志字段校验
                boolean shouldQuitSdk = getIntent().getBooleanExtra("epaysdk_quit_after_close_flag", false);
                String errorCode = getIntent().getStringExtra("epaysdk_webivew_page_errorCode");
                String errorDesc = getIntent().getStringExtra("epaysdk_webivew_page_errorDesc");
                // Both are needed: the quit flag with an empty error code leaves the SDK running.
                if (shouldQuitSdk && !TextUtils.isEmpty(errorCode)) {
                    SdkExitKeeper.callExitFailed(errorCode, errorDesc);
                }
            }
        }
        // the exit action named at launch (a Runnable class) runs once the page is gone
        if (!TextUtils.isEmpty(exitAction) && !isChangingConfigurations()) {
            // The named class must implement Runnable and have a no-argument constructor; a
            // missing class, a failing constructor or a wrong type is caught and passed to
            // ExceptionUtil with EP0310, after any exit call above has already run.
            try {
                ((Runnable) Class.forName(exitAction).getDeclaredConstructor().newInstance()).run();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0310");
            }
        }
        // Cleared on every destroy, including a configuration change.
        stackTrace = null;
    }


}
