/*
 * Abstract start screen for face verification. onCreateSdkActivity builds the page from intent
 * extras and the "face" controller: title bar close and change-method buttons, a confirm hint that
 * includes the masked name when one is given, an agreement link, and a face icon that keeps fading
 * out, switching images and fading back in. The Next button is routed only to the subclass's
 * onNextButtonClick. Back, change method and permission denial end the flow through FaceExitUtil
 * with their own codes. The activity is registered with FaceExitUtil on create and unregistered on
 * destroy.
 */
package com.netease.epay.sdk.face.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.controller.FaceController;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;

import java.util.HashMap;
import java.util.Map;

public abstract class FaceBeginBaseActivity extends SdkActivity implements View.OnClickListener {
    //身份开始页
    protected static final int REQ_CODE_ID_OCR = 11;
    // 人脸识别
    protected static final int REQ_CODE_FACE = 12;
    /**
     * These are the images the face icon alternates between. loadNextImage steps through them and
     * wraps, so with two entries the index goes 0, 1, 0, 1.
     */
    private int[] images = {
            R.drawable.epaysdk_face_male,
            R.drawable.epaysdk_face_female
    };
    /**
     * Index into images of the picture currently shown.
     */
    private int currentIndex = 0;
    private ImageView tvFaceIcon;
    /**
     * Length of each fade in milliseconds. The first image switch happens at 3000 ms, and later
     * switches come every 6000 ms (one fade in plus one fade out).
     */
    private long duration = 3000;
    private View btnNext;
    // 给淡入淡出动画加引用
    private ObjectAnimator fadeOutAnim;
    /**
     * Both fades are kept so a new run can cancel the old one and stopFaceIconAnimations can tear
     * them down.
     */
    private ObjectAnimator fadeInAnim;

    /**
     * Second half of the icon loop: fades the icon from 0 to 1. When that ends normally it starts
     * the next fade out, which in turn calls back here.
     */
    private void fadeInAnimation() {
        try {
            float animatorDuration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            // A zero animator scale means system animations are off. The animator would then end
            // at once and the end listeners would restart the loop immediately, so the loop is
            // stopped instead. A failure to read the setting is ignored, and the fade runs
            // normally.
            if (animatorDuration == 0) {
                stopFaceIconAnimations();
                return;
            }
        } catch (Throwable ignored) {
        }
        // 先取消旧动画
        if (fadeInAnim != null) {
            // Cancelling the previous fade in first keeps only one loop running.
            fadeInAnim.cancel();
        }
        // 创建淡入效果的属性动画
        fadeInAnim = ObjectAnimator.ofFloat(tvFaceIcon, "alpha", 0f, 1f);
        fadeInAnim.setDuration(duration);
        // 动画完成后启动淡出动画
        final boolean[] isCancelled = {false};
        fadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd after a cancel as well. This flag, held in an array
                // so the listener can change it, lets onAnimationEnd tell the two cases apart.
                isCancelled[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancelled[0]) {
                    return;
                }
                // Once the icon is detached from its window, the loop stops here instead of
                // restarting.
                if (tvFaceIcon.getWindowToken() != null && tvFaceIcon.isAttachedToWindow()) {
                    startFadeInOutAnimation();
                }
            }
        });
        fadeInAnim.start();
    }

    private void initAgreementView() {
        TextView tvServiceProtocol = findViewById(R.id.tvServiceProtocol);
        String agreementUrl = getIntent().getStringExtra("agreementUrl");
        String agreementText = getIntent().getStringExtra("agreementText");
        if (!TextUtils.isEmpty(agreementText)) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            SpannableString hint = new SpannableString("我已阅读并同意");
            // The lead-in carries a span whose click handler is empty; only the agreement name
            // opens a page.
            EpayClickableSpan epayHintLabelClickableSpan = new EpayClickableSpan(false, ContextCompat.getColor(this, R.color.epaysdk_v2_low_primary)) {
                @Override
                public void onClick(View widget) {

                }
            };
            hint.setSpan(epayHintLabelClickableSpan, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(hint);

            final String agreementName;
            // Brackets are added only when the text has none. For example, Terms becomes 《Terms》,
            // while 《Terms》 stays as it is.
            if (!agreementText.contains("《")) {
                agreementName = String.format("《%s》", agreementText);
            } else {
                agreementName = agreementText;
            }
            SpannableString spannableString = new SpannableString(agreementName);
            EpayClickableSpan epayClickableSpan = new EpayClickableSpan(false, ContextCompat.getColor(FaceBeginBaseActivity.this, R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View view) {
                    // With no agreementUrl extra, a click on the name does nothing.
                    if (TextUtils.isEmpty(agreementUrl)) {
                        return;
                    }
                    WebViewActivity.launch(FaceBeginBaseActivity.this, agreementUrl);
                }
            };
            spannableString.setSpan(epayClickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannableString);
            tvServiceProtocol.setText(stringBuilder);
            // LinkMovementMethod is what routes taps to ClickableSpan.onClick. The transparent
            // highlight hides the press color it would otherwise draw.
            tvServiceProtocol.setMovementMethod(LinkMovementMethod.getInstance());
            tvServiceProtocol.setHighlightColor(Color.TRANSPARENT);
        }
    }

    private void initFaceIcon() {
        tvFaceIcon = findViewById(R.id.ivFaceIcon);
        tvFaceIcon.setImageResource(images[currentIndex]);
        // The loop starts with a fade out of the first image.
        startFadeInOutAnimation();
    }

    private void loadNextImage() {
        // The index wraps to 0 after the last image; for example, index 1 with two images becomes
        // 0.
        currentIndex++;
        if (currentIndex >= images.length) {
            currentIndex = 0;
        }
        tvFaceIcon.setImageResource(images[currentIndex]);
    }

    @Override
    public void back(View view) {
        super.back(view);
        trackBaseData(null, "back", "click", null);
        // Back is reported as a user exit with FC0000, the same code the close button sends
        // through SdkExitKeeper.
        FaceExitUtil.finishFace(this, "FC0000", "用户手动退出该业务");
    }

    /**
     * 更换验证方式
     */
    private void changeVerifyWay(View view) {
        // Ends the face flow with FC2603, which is separate from the user-exit code.
        FaceExitUtil.finishFace(this, "FC2603", "更换验证方式");
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化以及sdk生命周期，动画（做连续动画时的监听）
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only btnNext is handled here, and the tap is tracked before the subclass acts on it.
        if (vId == R.id.btnNext) {
            trackBaseData(null, "beiginButton", "click", null);
            onNextButtonClick();
        }
    }

    protected abstract void onNextButtonClick();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        String maskName = getIntent().getStringExtra("maskName");
        // A missing maskName becomes empty so the hint check below picks the generic text.
        if (maskName == null) {
            maskName = "";
        }
        setContentView(R.layout.epaysdk_actv_facebegin);

        //背景图适配
        View rootView = findViewById(android.R.id.content);
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            View child = viewGroup.getChildAt(0);
            if (child != null) {
                // Posted so it runs after the content view has been attached and laid out, not
                // during setContentView.
                child.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.setBackgroundLogoWithNavigationBarMargin(
                                child,
                                FaceBeginBaseActivity.this,
                                R.drawable.epaysdk_icon_fullpage_logo,
                                R.color.epaysdk_v3_BG_Low,
                                10
                        );
                    }
                });
            }
        }

        ActivityTitleBar mtb = findViewById(R.id.atb);
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        // The close button appears only when a face controller exists, its isShowClose flag is
        // set, and the title bar is present.
        if (controller != null && controller.isShowClose && mtb != null) {
            // 显示关闭按钮，点击后退出
            mtb.setCloseShow(true);
            mtb.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing reports failure with the user-exit code directly through
                    // SdkExitKeeper, not through FaceExitUtil.
                    SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
                }
            });
        }
        //更换验证方式设置
        setVerifyChangeVisible(mtb);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);

        initFaceIcon();

        TextView tvHint = findViewById(R.id.tvConfirmHint);
        if (TextUtils.isEmpty(maskName)) {
            tvHint.setText(R.string.epaysdk_face_begin_confirm_verify_hint);
        } else {
            // The string resource is formatted with the masked name and then parsed as HTML, so
            // markup in the resource is rendered.
            tvHint.setText(Html.fromHtml(getString(R.string.epaysdk_face_begin_confirm_hint, maskName)));
        }

        findViewById(R.id.llAgree).setOnClickListener(this);
        initAgreementView();
        trackBaseData(null, null, "enter", null);
        // Paired with unRegActivity in onDestroy.
        FaceExitUtil.regActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FaceExitUtil.unRegActivity(this);
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, String msg) {
        super.onSDKPermissionDenied(requestCode, msg);
        // A denied permission is first reported as an EPayFaceError event with code -201, then the
        // flow ends with FC0102.
        Watch.Builder builder = new SWBuilder();
        builder.action("EPayFaceError").errorCode("-201").errorDes("未赋予权限");
        PacManHelper.eat(builder.build());
        FaceExitUtil.finishFace(this, "FC0102", "未赋予权限");
    }


    protected void setNextBtnEnable(boolean enable) {
        // The null check covers calls made before onCreateSdkActivity has found the button.
        if (btnNext != null) {
            btnNext.setEnabled(enable);
        }
    }

    /**
     * Does nothing when there is no face controller. When extraData is passed, the three common
     * fields are written into that map itself, overwriting keys with the same names; otherwise a
     * new map is used.
     */
    public void trackBaseData(String elementId, String scene, String event, Map<String, String> extraData) {
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        if (controller == null) {
            return;
        }
        Map<String, String> dataMap = extraData;
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        dataMap.put("isRealName", String.valueOf(BaseData.isRealName()));
        dataMap.put("bizType", controller.getTrackDataBizType());
        dataMap.put("faceServiceProvider", controller.suggestChannel);
        // All events from this screen are sent under faceDetect and verifyBegin, with the given
        // element, scene and event names.
        EpayDaTrackUtil.trackEvent("faceDetect", "verifyBegin", elementId, scene, event, dataMap);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 标题栏更换验证方式按钮定制
    ///////////////////////////////////////////////////////////////////////////
    private void setVerifyChangeVisible(ActivityTitleBar mtb) {
        if (mtb == null) {
            return;
        }
        BaseFaceController controller = (FaceController) ControllerRouter.getController("face");
        // Only when the controller allows changing the method does the title bar's done slot
        // become a 12 dp change-method link.
        if (controller != null && controller.isSupportChangeWay) {
            mtb.setDoneShow(true);
            mtb.setDoneText("更换验证方式");
            mtb.setDoneTextColor(this, R.color.epaysdk_v2_text_link);
            mtb.setDoneTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mtb.setDoneListener(view -> changeVerifyWay(view));
        }
    }

    /**
     * First half of the icon loop: fades the icon from 1 to 0, then shows the next image and calls
     * fadeInAnimation. Unlike fadeInAnimation, a failure to read the animator scale is logged
     * here.
     */
    private void startFadeInOutAnimation() {
        try {
            float animatorDuration = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
            if (animatorDuration == 0) {
                stopFaceIconAnimations();
                return;
            }
        } catch (Throwable throwable) {
            LogUtil.e("FaceBeginBaseActivity", "startFadeInOutAnimation: 获取动画速度失败", throwable);
        }

        // 先取消旧动画
        if (fadeOutAnim != null) fadeOutAnim.cancel();
        // Both fades are cancelled so a restart from initFaceIcon or from the fade in leaves a
        // single loop. Their cancel flags stop the old end listeners from chaining.
        if (fadeInAnim != null) fadeInAnim.cancel();
        // 创建淡出效果的属性动画
        fadeOutAnim = ObjectAnimator.ofFloat(tvFaceIcon, "alpha", 1f, 0f);
        fadeOutAnim.setDuration(duration);
        // 动画完成后加载新图并开始淡入动画
        final boolean[] isCancelled = {false};
        fadeOutAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                isCancelled[0] = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isCancelled[0]) {
                    return;
                }
                // The image is only switched while the icon is attached; once it is detached, the
                // loop ends here.
                if (tvFaceIcon.getWindowToken() != null && tvFaceIcon.isAttachedToWindow()) {
                    loadNextImage();
                    fadeInAnimation();
                }
            }
        });
        fadeOutAnim.start();
    }

    private void stopFaceIconAnimations() {
        if (fadeOutAnim != null) {
            // Listeners are removed before cancel so the cancel and end callbacks cannot start
            // another fade. The fields are nulled so the next start builds fresh animators.
            fadeOutAnim.removeAllListeners();
            fadeOutAnim.cancel();
            fadeOutAnim = null;
        }
        if (fadeInAnim != null) {
            fadeInAnim.removeAllListeners();
            fadeInAnim.cancel();
            fadeInAnim = null;
        }
        if (tvFaceIcon != null) {
            // Also cancels any animate() run on the icon, but only while the icon is still
            // attached.
            if (tvFaceIcon.getWindowToken() != null && tvFaceIcon.isAttachedToWindow()) {
                ViewPropertyAnimator animator = tvFaceIcon.animate();
                if (animator != null) {
                    animator.cancel();
                }
            }
        }
    }
}
