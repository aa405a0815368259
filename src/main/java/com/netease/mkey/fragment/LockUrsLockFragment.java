/*
 * Screen that locks or unlocks an account after SMS verification; the boolean argument given to
 * newInstance chooses the mode. onCreateView reads the account and mode, shows the mobile number
 * from a shared cache or fetches it with FetchMobileTask, and wires the two debounced buttons.
 * Both buttons first log in through LoginHelper's cache. The SMS button then runs SendSmsCodeTask,
 * or reopens the manual-SMS dialog once smsInfo is known. The lock button validates the typed code
 * and runs LockAccountTask, which checks the user id, verifies the code and sets the lock state. A
 * 65540 result drops the cached login and restarts the SMS request.
 */
package com.netease.mkey.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.ui.LockUrsActivity;
import com.netease.mkey.core.AccountApi;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.widget.SmsCodeValidator;

import app.image2.CountdownTimer;
import app.image2.ViewUtils;

public class LockUrsLockFragment extends BaseProgressFragment {
    private View rootView;
    @BindView(R.id.prompt)
    protected TextView mPromptView;
    @BindView(R.id.mobile_num)
    protected TextView mMobileNumView;
    @BindView(R.id.sms_code)
    protected EditText mSmsCodeView;
    @BindView(R.id.get_sms_code_button)
    protected Button mGetSmsButton;
    @BindView(R.id.lock_urs_button)
    protected TextView mLockButton;
    /**
     * Read from the arguments in onCreateView. key indexes the shared caches and the login cache;
     * value is shown in the prompt; both are passed to loginWithCache.
     */
    private DataStructure.EncodedEntry account;
    private LoginHelper verifier;
    private String actionLabel;
    /**
     * True when unlocking. actionLabel follows this flag, and LockAccountTask sends !unlockMode as
     * the new lock state.
     */
    private boolean unlockMode;

    /**
     * Puts the text on the clipboard, then confirms with the given prompt in the loading dialog.
     */
    private void copyToClipboard(String text, String prompt) {
        ClipboardManager clipboard = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        loadingDialog.showMessage(prompt, "确定");
    }

    /**
     * Set only when sending the SMS returns code 2. Once it is non-null, the SMS button reopens
     * the dialog instead of asking the server again.
     */
    private AccountApi.SmsSendInfo smsInfo;
    private CharSequence dialogMessage;
    /**
     * Starts true and becomes false for good when no app can handle the smsto intent; after that
     * the dialog offers only copying.
     */
    private boolean useSmsApp=true;
    private CountdownTimer countDownTimer=new CountdownTimer() {
        @Override
        public void onTick() {
            // Rounds the remaining milliseconds up to whole seconds, so 59001 ms shows 60 and 1 ms
            // shows 1; the label never reads 0 while ticking.
            long seconds = (getRemaining() + 999) / 1000;
            mGetSmsButton.setText(seconds + "秒后可获取");
        }

        @Override
        public void onFinish() {
            mGetSmsButton.setText("获取验证码");
        }

        @Override
        public void onStop() {
        }
    };
    ViewUtils.DebouncedViewListener sendSmsClick=new ViewUtils.DebouncedViewListener() {
        @Override
        protected void onDebouncedClick(View v) {
            requestSmsCode();
        }
    };
    ViewUtils.DebouncedViewListener lockClick=new ViewUtils.DebouncedViewListener() {
        @Override
        protected void onDebouncedClick(View v) {

            final SmsCodeValidator validator=new SmsCodeValidator("短信验证码");
            String rawString=mSmsCodeView.getText().toString();
            // The code is checked before any login, so an invalid code stops here with the
            // validator's message and makes no network call.
            if(!validator.validate(rawString)){
                loadingDialog.showMessage(validator.getErrorMessage(),"返回");
                return;
            }

            verifier.loginWithCache(account.key, account.value, new LoginHelper.LoginCallback() {
                @Override
                public void onLoginCancel() {

                }

                @Override
                public void onLoginSuccess(String ursAccount, byte[] ursToken, String salt,
                                       String ursSession, boolean sms) {
                    // The task receives the login session together with the validated code, not
                    // the raw text.
                    new LockAccountTask(ursAccount, ursToken, ursSession, validator.getValue()).execute();
                }
            });
        }
    };

    private void requestSmsCode(){
        verifier.loginWithCache(account.key,account.value, new LoginHelper.LoginCallback() {
            @Override
            public void onLoginCancel() {
            }
            @Override
            public void onLoginSuccess(String ursAccount, byte[] ursToken, String salt, String ursSession, boolean sms){
                // After a code-2 response the server is not asked again; the saved mobile and
                // ticket are shown once more.
                if(smsInfo!=null){
                    showSmsDialog();
                }else{
                    new SendSmsCodeTask(ursAccount,ursToken,ursSession).execute();
                }
            }
        });
    }
    /**
     * The account is stored under key "1" and the mode under key "2". onCreateView reads the same
     * keys, so the two places must change together.
     */
    public static final LockUrsLockFragment newInstance(DataStructure.EncodedEntry account,boolean unlock) {
        LockUrsLockFragment f = new LockUrsLockFragment();
        Bundle args = new Bundle();
        args.putSerializable("1", account);
        args.putBoolean("2",unlock);
        f.setArguments(args);
        return f;
    }

    private void showSmsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.DialogTheme));

        // setCancelable(false) makes the buttons the only way to close the dialog.
        builder.setMessage(dialogMessage)
                .setCancelable(false);
        if(useSmsApp) {
            builder.setPositiveButton("编辑短信", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("smsto:" + smsInfo.ticket));
                            intent.putExtra("sms_body",smsInfo.mobile);
                            // The SMS app is started only if something resolves the intent,
                            // because startActivity would otherwise throw
                            // ActivityNotFoundException. Without a handler, the option is turned
                            // off and the dialog is rebuilt with just the copy button.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                useSmsApp=false;
                                showSmsDialog();
                            }
                        }
                    })
                    .setNeutralButton("复制信息",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            copyToClipboard(dialogMessage.toString(),"信息已复制");
                        }
                    });
        }else{
            builder.setPositiveButton("复制信息", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    copyToClipboard(dialogMessage.toString(),"信息已复制");
                }
            });
        }
        // The negative button only closes the dialog and leaves smsInfo in place for the next
        // click.
        builder.setNegativeButton("暂不锁定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create().show();

    }

    /**
     * null hides the view. FetchMobileTask calls it with null before fetching, so no old number
     * shows while the request runs.
     */
    private void showMobileNum(String num){
        if(num==null){
            mMobileNumView.setVisibility(View.GONE);
        }else{
            mMobileNumView.setText(Html.fromHtml("<b>(" + num + ")</b>"));
            mMobileNumView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        account = (DataStructure.EncodedEntry) getArguments().getSerializable("1");
        unlockMode=getArguments().getBoolean("2",false);
        if(unlockMode){
            actionLabel="解锁";
        }else{
            actionLabel="锁定";
        }
        ((LockUrsActivity)getActivity()).showMessage(actionLabel+"账号");

        rootView=inflater.inflate(R.layout.fragment_lock_urs, container, false);
        ButterKnife.bind(this,rootView);



        mPromptView.setText(actionLabel+" "+account.value+" 须验证");
        // The number is cached per account key in SafetyFragment's static map, so opening this
        // screen again skips the fetch.
        String mobile=SafetyFragment.stringCache.get(account.key);
        if(mobile==null){
            new FetchMobileTask().execute();
        }else{
            showMobileNum(mobile);
        }

        // Created before the listeners are attached, since both click handlers call into verifier.
        verifier=new LoginHelper(getActivity());

        mGetSmsButton.setOnClickListener(sendSmsClick);
        mLockButton.setOnClickListener(lockClick);
        mLockButton.setText(actionLabel);

        return rootView;
    }

    private class FetchMobileTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private ServerApi api;

        public FetchMobileTask() {
            // Created on the UI thread when the task is constructed, using the server time offset
            // read from the database.
            api = new ServerApi(getActivity(), getDatabase().getServerTimeOffset());
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            EkeyDb database = getDatabase();

            // An ApiException is turned into an error result, so onPostExecute handles a thrown
            // failure and a server-side failure the same way.
            try {
                return api.requestWithField(database.getUserId(), account.key);
            } catch (ServerApi.ApiException e) {
                Logger.logException(e);
                DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                result.setDefaultError(e.getErrorMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> r) {
            super.onPostExecute(r);
            // Returns early when isUnavailable() is true, before any view is touched. A failed
            // fetch leaves the number hidden and uncached.
            if (isUnavailable()) return;
            if (!r.hasValue) return;
            SafetyFragment.stringCache.put(account.key,r.value);
            showMobileNum(r.value);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showMobileNum(null);
        }
    }

    private class SendSmsCodeTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private String ursAccount;
        private byte[] ursToken;
        private String ursSession;
        public SendSmsCodeTask(String ursAccount, byte[] ursToken, String ursSession) {
            this.ursAccount = ursAccount;
            this.ursToken = ursToken;
            this.ursSession = ursSession;
        }

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... params) {
            AccountApi api = new AccountApi(getActivity());
            try {
                return api.sendBindSmsCode(ursAccount, ursToken, ursSession);
            } catch (AccountApi.ApiException e) {
                DataStructure.ResultBuilder<String> result = new DataStructure.ResultBuilder<>();
                result.setDefaultError(e.getErrorMessage());
                return result;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> r) {
            super.onPostExecute(r);
            // The availability check comes before dismissProgressDialog and every later view or
            // dialog call.
            if (isUnavailable()) return;
            dismissProgressDialog();
            if (r.hasValue) {
                loadingDialog.showMessage(r.value,"确定");
            }else if(r.code==65540L){
                verifier.removeAccount(account.key);
                requestSmsCode();
                countDownTimer.start(60 * 1000, 1000);
            }else if(r.code==2L){
                smsInfo=(AccountApi.SmsSendInfo) r.extra;
                dialogMessage=Html.fromHtml("您今天下发短信验证超过次数限制，请使用安全/关联手机编辑 <b>" + smsInfo.mobile +
                        "</b> 发送到短信到 <b>" + smsInfo.ticket + "</b> 获取短信验证码进行操作");
                showSmsDialog();
            }else {
                loadingDialog.showMessage(r.message, "返回");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("正在请求发送短信验证码...");
        }
    }

    private class LockAccountTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<Integer>> {
        private String ursAccount;
        private byte[] ursToken;
        private String ursSession;
        private String ursCode;

        public LockAccountTask(String ursAccount, byte[] ursToken, String ursSession, String ursCode) {

            this.ursAccount = ursAccount;
            this.ursToken = ursToken;
            this.ursSession = ursSession;
            this.ursCode = ursCode;
        }

        @Override
        protected DataStructure.ResultBuilder<Integer> doInBackground(Void... params) {
            ServerApi serverApi = new ServerApi(getActivity(), AppHolder.getApp().getDatabase().getServerTimeOffset());

            try {
                // fetchUserId is called only for its error. 65537 and 65541 abort before
                // verification; any other ApiException is ignored and the flow continues.
                serverApi.fetchUserId(AppHolder.getApp().getDatabase().getUserId());
            } catch (ServerApi.ApiException e) {
                if (e.getCode() == 65537 || e.getCode() == 65541) {
                    DataStructure.ResultBuilder<Integer> r = new DataStructure.ResultBuilder<Integer>();
                    r.setDefaultError(e.getErrorMessage());
                    return r;
                }
            }

            AccountApi api = new AccountApi(getActivity());
            try {
                // Failures keep their code only where onPostExecute needs it. 65540 also drops the
                // cached login so the screen can restart; 1 keeps its code; every other code
                // becomes a default error.
                DataStructure.ResultBuilder verifyResult = api.verifySmsCode(ursAccount, ursToken, ursSession, ursCode);
                if (!verifyResult.hasValue) {
                    if(verifyResult.code==65540L){
                        verifier.removeAccount(account.key);
                        DataStructure.ResultBuilder<Integer> r= new DataStructure.ResultBuilder<>();
                        r.setError(65540L,verifyResult.message);
                        return r;
                    }else if(verifyResult.code==1L){
                        DataStructure.ResultBuilder<Integer> r= new DataStructure.ResultBuilder<>();
                        r.setError(1L,verifyResult.message);
                        return r;
                    }else{
                        DataStructure.ResultBuilder<Integer> r = new DataStructure.ResultBuilder<>();
                        r.setDefaultError(verifyResult.message);
                        return r;
                    }
                }
                DataStructure.ResultBuilder result =
                        api.setLockState(ursAccount, ursToken, ursSession,!unlockMode);
                if (result.hasValue||result.code==65540L) {
                    return result;
                } else {
                    DataStructure.ResultBuilder<Integer> r = new DataStructure.ResultBuilder<>();
                    r.setDefaultError(result.message);
                    return r;
                }
            } catch (AccountApi.ApiException e) {
                DataStructure.ResultBuilder<Integer> r = new DataStructure.ResultBuilder<>();
                r.setDefaultError(e.getErrorMessage());
                return r;
            }
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<Integer> r) {
            super.onPostExecute(r);
            if (isUnavailable()) return;
            dismissProgressDialog();
            if (r.hasValue) {
                // The value is added to the boot-relative millisecond clock, which gives an end
                // time comparable with elapsedRealtime; a value of 3600000 at elapsed 10000 gives
                // 3610000.
                long locktime=(long)r.value+SystemClock.elapsedRealtime();

                loadingDialog.showMessageWithPositive(actionLabel+"成功", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().finish();
                            }
                        });
               // Stored under the account key in SafetyFragment's shared long cache.
               SafetyFragment.longCache.put(account.key,locktime);
            }else if(r.code==65540L){
                // Drops the cached login again and restarts the SMS request, so the next step does
                // not reuse the old session.
                verifier.removeAccount(account.key);
                requestSmsCode();
            }else{
                loadingDialog.showMessage(r.message, "返回");
            }
        }

        @Override
        protected void onPreExecute() {
            // The progress text names the current action, for example the lock or unlock label
            // followed by the account word.
            showProgress("正在"+actionLabel+"账号...");
            super.onPreExecute();
        }
    }
}
