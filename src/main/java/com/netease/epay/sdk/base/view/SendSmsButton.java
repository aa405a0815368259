/*
 * Turns a button into an SMS verification-code trigger with a 60-second cooldown. A click disables
 * the button and starts a CountDownTimer that rewrites the label each second. It then asks the
 * registered ISendSmsListener to send. When the timer finishes, or a caller resets it, the button
 * is re-enabled and relabelled, and the finish listener is notified. Background and text colours
 * are three-state lists (pressed, enabled, default) built from LightDarkSupport lookups, and the
 * background is applied by tint or by a rounded state drawable depending on API level.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.UiUtil;

/**
 * 验证码按钮控件
 */
public class SendSmsButton extends StrokeColorButton implements View.OnClickListener {
    private ISendSmsListener listener;
    /**
     * Set to true by every sendSms call and never cleared here, so it records that a send was
     * attempted at least once.
     */
    public boolean isClick = false;
    private String initString = "获取验证码";
    private OnCountDownFinishListener countDownFinishListener;
    /**
     * True from sendSms until onFinish runs, and read through isTicking().
     */
    private boolean isTicking = false;

    public SendSmsButton(Context context) {
        super(context);
        init();
    }

    public SendSmsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Counts down 60000 ms with a tick every 1000 ms; the one instance is started again by each
     * sendSms call.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds by integer division, e.g. 59400 ms left gives "重新获取
            // 59s".
            updateTextContent(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and resets the label and text colours; resetColdTime also
            // reaches this path by calling onFinish directly after cancel.
            setEnabled(true);
            isTicking = false;
            setText("重新获取");
            initTextColor();
            if (countDownFinishListener != null) {
                countDownFinishListener.onCountDownFinish();
            }
        }
    };

    /**
     * Expects at least three colours ordered pressed, enabled, default. A ColorStateList picks the
     * first matching state set, so a disabled button skips the first two and falls through to the
     * empty set, which matches any state.
     */
    private ColorStateList getStateColor(int[] color) {
        int[] colors = new int[]{color[0], color[1], color[2]};
        int[] state_pressed = new int[]{android.R.attr.state_pressed};
        int[] state_enabled = new int[]{android.R.attr.state_enabled};
        int[] state_empty = new int[]{};
        int[][] states = {state_pressed, state_enabled, state_empty};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * Builds the background for API levels below 21 from one rounded GradientDrawable per state.
     * States are added in the same order as getStateColor, so pressed wins over enabled and the
     * empty state catches disabled.
     */
    private StateListDrawable getStateDrawable(ColorStateList colorList) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int[] state_pressed = new int[]{android.R.attr.state_pressed};
        int[] state_enabled = new int[]{android.R.attr.state_enabled};
        int[] state_empty = new int[]{};

        /**
         * 从colorList中获取相应状态下的颜色，如果未获取到则使用SdkConfig中预定义的颜色。
         */
        GradientDrawable pressedDrawable = getCustomDrawableAllRadius(colorList.getColorForState(state_pressed, SdkConfig.BTN_COLOR[0]));
        GradientDrawable enableDrawable = getCustomDrawableAllRadius(colorList.getColorForState(state_enabled, SdkConfig.BTN_COLOR[1]));
        GradientDrawable emptyDrawable = getCustomDrawableAllRadius(colorList.getColorForState(state_empty, SdkConfig.BTN_COLOR[2]));

        stateListDrawable.addState(state_pressed, pressedDrawable);
        stateListDrawable.addState(state_enabled, enableDrawable);
        stateListDrawable.addState(state_empty, emptyDrawable);
        return stateListDrawable;
    }

    /**
     * Runs from both constructors after field initializers, so countDownTimer already exists; sets
     * the default label, makes the button its own click listener and applies the colours.
     */
    private void init() {
        setText(initString);
        setOnClickListener(this);
        initBackground();
        initTextColor();
    }

    @Override
    public GradientDrawable getCustomDrawableAllRadius(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(UiUtil.dp2px(getContext(), 3));
        return drawable;
    }

    protected void initBackground() {
        int color0 = LightDarkSupport.getColor(getContext(), "epaysdk_button_bg", R.color.epaysdk_v2_button_bg);
        ColorStateList csl = getStateColor(new int[]{LightDarkSupport.getColor(getContext(), "epaysdk_button_click_bg", R.color.epaysdk_v2_button_click_bg),
                color0,
                LightDarkSupport.getColor(getContext(), "epaysdk_button_disable_bg", R.color.epaysdk_v2_button_disable_bg)});
        // API 21 及以上使用背景着色，以下使用按状态绘制的背景
        if (Build.VERSION.SDK_INT > 21) {
            ViewCompat.setBackgroundTintList(this, csl);
        } else if (Build.VERSION.SDK_INT == 21) {
            // On API 21 only, a plain white colour background is set first, which gives the tint
            // list a drawable to act on.
            setBackgroundColor(0xFFFFFFFF);
            ViewCompat.setBackgroundTintList(this, csl);
        } else {
            // Without the tint path, the per-state colours are baked into a StateListDrawable
            // instead.
            setBackgroundDrawable(getStateDrawable(csl));
        }
    }

    protected void initTextColor() {
        // Text colours follow the same pressed, enabled and disabled order as the background;
        // onFinish calls this again after the countdown.
        int color2 = LightDarkSupport.getColor(getContext(), "epaysdk_button_title", R.color.epaysdk_v2_button_title);
        ColorStateList csl = getStateColor(new int[]{LightDarkSupport.getColor(getContext(), "epaysdk_button_click_title", R.color.epaysdk_v2_button_click_title),
                color2,
                LightDarkSupport.getColor(getContext(), "epaysdk_button_disable_title", R.color.epaysdk_v2_button_disable_title)});
        setTextColor(csl);
    }

    public boolean isTicking() {
        return isTicking;
    }


    public interface ISendSmsListener {
        void sendSms();
    }

    @Override
    public void onClick(View v) {
        // A user click always requests the listener callback.
        sendSms(true);
    }

    /**
     * With needCallBack false the cooldown still starts but the listener is not notified; the
     * listener, when called, runs after the timer has started.
     */
    public void sendSms(boolean needCallBack) {
        isClick = true;
        setEnabled(false);
        isTicking = true;
        countDownTimer.start();
        if (listener != null && needCallBack)
            listener.sendSms();
    }

    /**
     * A null or true result leaves the cooldown running; only false cancels the timer and runs
     * onFinish at once, so the user can request again.
     */
    public void resetColdTime(Boolean success) {
        if (success == null) {
            return;
        }
        if (!success) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    /**
     * Unconditional form of the reset, which cancels and finishes the countdown whatever the
     * outcome.
     */
    public void resetColdTime() {
        countDownTimer.cancel();
        countDownTimer.onFinish();
    }

    /**
     * Changes only the current label; initString and the "重新获取" text set on finish are not
     * affected.
     */
    public void setInitText(String text) {
        setText(text);
    }

    public void setListener(ISendSmsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops further ticks once the view leaves the window; onFinish is not run here, so
        // isTicking and the disabled state stay as they were.
        countDownTimer.cancel();
    }

    protected void updateTextContent(long millisUntilFinished) {
        setText("重新获取 " + millisUntilFinished / 1000 + "s");
    }

    public void setCountDownFinishListener(OnCountDownFinishListener countDownFinishListener) {
        this.countDownFinishListener = countDownFinishListener;
    }

    public interface OnCountDownFinishListener {
        void onCountDownFinish();
    }
}
