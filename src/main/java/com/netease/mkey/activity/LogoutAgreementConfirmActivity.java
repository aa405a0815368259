/*
 * Builds the bottom bar of the second logout agreement screen: a tick box, a clickable agreement
 * name, a cancel button and a confirm button that stays disabled through a ten-second countdown.
 * Confirm opens LogoutSmsVerifyActivity with request code 1001, but only while the box is ticked.
 * When RESULT_OK comes back under that code, this screen passes it on to its own caller and
 * closes. The countdown subscription is kept in a CompositeDisposable, which onDestroy disposes.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.mkey.R;

import app.image2.ViewUtils;


import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.functions.Action;

public class LogoutAgreementConfirmActivity extends AgreementActivity {

    /** 协议勾选布局 */
    protected LinearLayout selectLayout;

    /** 同意注销按钮 */
    private TextView confirmButton;

    /** 协议勾选图标 */
    private ImageView selectIcon;

    /** 用户协议是否已勾选 */
    private boolean agreed;

    /**
     * Holds the countdown subscription so onDestroy can stop it. Without disposal the timer would
     * keep writing to confirmButton after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Opens the given link in WebViewActivity under the given title. The clickable agreement name
     * uses it.
     */
    private void openAgreement(Context context, String title, String link) {
        WebViewActivity.start(context, title, link);
    }

    /**
     * Pairs the enabled state with its text color, dark when enabled and light grey when disabled,
     * so the look always matches whether the button can be clicked.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        confirmButton.setTextColor(Color.parseColor(enabled ? "#63636D" : "#D8D8D8"));
    }

    /**
     * Starts this screen for a result with request code 1001. LogoutAgreementExplainActivity
     * closes itself when that code comes back with RESULT_OK. A null activity is ignored.
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, LogoutAgreementConfirmActivity.class);

        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void setBottomLayout(FrameLayout frameLayout) {

        // Inflated with attachToRoot false so the frame's layout params apply; the view is
        // attached explicitly by addView at the end of this method.
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.layout_logout_confirm_action, frameLayout, false);

        selectLayout = rootView.findViewById(R.id.layout_select);
        selectIcon = rootView.findViewById(R.id.iv_select);

        TextView agreement = rootView.findViewById(R.id.tv_agreement);
        confirmButton = rootView.findViewById(R.id.tv_confirm);
        TextView cancel = rootView.findViewById(R.id.tv_cancel);

        String content = getString(R.string.i_have_carefully_read_fully_understood_and_agreed_to_all_terms_of_netease_general_military_order_cancellation_agreement);
        // The link covers the fixed character range 14 to 25 (end exclusive) of this string
        // resource. Editing that text, or any translation of it, means these indices must be moved
        // too.
        SpannableString spannableString = new SpannableString(content);

        // 协议名称部分设为可点击链接
        spannableString.setSpan(
                new ColoredLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        openAgreement(LogoutAgreementConfirmActivity.this, getString(R.string.logout_agreement), "https://h5.example/v1/61efa9b317b125005fe546ae/");
                    }
                },
                14, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreement.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());

        // The box starts unticked each time the bar is built. The row's listener flips agreed and
        // swaps the icon, so the two always stay in step.
        agreed = false;
        selectIcon.setImageResource(R.drawable.ic_logout_unselected);
        selectLayout.setOnClickListener(v -> {
            agreed = !agreed;
            selectIcon.setImageResource(agreed ? R.drawable.ic_logout_selected : R.drawable.ic_logout_unselected);
        });

        // agreed is checked at click time, so unticking the box after the countdown blocks confirm
        // again. The result of the SMS step is handled in onActivityResult.
        confirmButton.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (agreed) {
                    LogoutSmsVerifyActivity.start(LogoutAgreementConfirmActivity.this, 1001);
                } else {
                    showToast(getString(R.string.please_agree_and_read_the_terms_first));
                }
            }
        });
        cancel.setOnClickListener(new ViewUtils.DebouncedViewListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });

        // Confirm starts disabled; only the countdown's completion or its error handler turns it
        // on.
        setConfirmEnabled(false);

        // intervalRange emits 0 through 10, one per second, with the first emitted at once. Ticks
        // are observed on the main thread because they change views. Example: tick 0 gives count
        // 10 and the label with a (10s) suffix, tick 9 gives (1s), and tick 10 gives count 0 and
        // the bare label. After tick 10, onComplete enables the button, about ten seconds after
        // the bar was built.
        Disposable disposable = Observable.intervalRange(0L, 10L + 1L, 0L, 1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        String text = getString(R.string.agree_to_logout);
                        long count = 10L - aLong;
                        if (count > 0) {
                            text += "(" + count + "s)";
                        }
                        confirmButton.setText(text);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a timer error the label is reset and the button enabled at once, so
                        // confirm never stays disabled.
                        confirmButton.setText(getString(R.string.agree_to_logout));
                        setConfirmEnabled(true);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        setConfirmEnabled(true);
                    }
                });
        disposables.add(disposable);

        frameLayout.addView(rootView);
        // The frame is made visible only after the bar has been added to it.
        frameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the verification screen's success up to this screen's caller and closes, so each
        // logout screen in the chain finishes in turn.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown if it is still running, so no tick touches the views of a destroyed
        // screen.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public String getAgreementUrl() {
        return "https://h5.example/v1/61efa8ea0fcc03004b53a6fd/";
    }

    /**
     * Replaces ClickableSpan's default link drawing with a fixed color and no underline.
     * Subclasses only supply onClick.
     */
    private abstract static class ColoredLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#5778A1"));
            ds.setUnderlineText(false);
        }
    }
}
