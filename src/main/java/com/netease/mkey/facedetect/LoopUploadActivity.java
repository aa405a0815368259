/*
 * Uploads a recorded video and a zip, submits a detection request, and returns a result code to
 * the calling activity. onCreate only asks for READ_PHONE_STATE; each permission callback then
 * calls init, which sets the layout, reads the extras, attaches the ViewModel observer, builds the
 * views and starts the upload. From then on, the integer state in FaceRecordViewModel drives
 * handleState. While the give-up dialog is open, isGiveUpOperate makes handleState drop incoming
 * states.
 */
package com.netease.mkey.facedetect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.gl.libmediabase.image.MediaImageLoader;
import com.netease.mkey.R;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.deviceid.DeviceIdCache;
import com.netease.mkey.facedetect.verify.FaceRecordViewModel;
import com.netease.mkey.log.loghub.business.FaceDetectParam;
import com.netease.mkey.pagelog.tracker.PageItem;
import com.netease.mkey.pagelog.tracker.TrackedActivity;
import com.netease.mkey.widget.CommonDialog;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;

import app.info.DeviceInfoCollector;
import app.common.lib.core.ui.StatusBarUtil;
import app.toast2.ToastHelper;
import app.io.file.FileUtils;
import app.log2.LogHelper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoopUploadActivity extends TrackedActivity {


    private FaceRecordViewModel uploadViewModel;
    private TextView contentText;
    private ImageView loadingView;
    private String token;
    private String videoPath;
    private String zipPath;
    private String usageType;
    private String countryCode;
    private String mobileNum;

    /**
     * Set to true just before the give-up dialog shows. "Continue" sets it back and replays the
     * current state, so only the latest state missed in the meantime is handled.
     */
    private final AtomicBoolean isGiveUpOperate = new AtomicBoolean(false);

    /**
     * The six strings go in under the same keys readIntentExtras reads. The caller receives the
     * outcome in onActivityResult under requestDetectCode.
     */
    public static void start(Activity activity, String token, String videoPath, String zipPath, String usageType,
                             String countryCode, String mobileNum, int requestDetectCode) {
        Intent intent = new Intent(activity, LoopUploadActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("zipPath", zipPath);
        intent.putExtra("usageType", usageType);
        intent.putExtra("countryCode", countryCode);
        intent.putExtra("mobileNum", mobileNum);
        activity.startActivityForResult(intent, requestDetectCode);
    }

    /**
     * Returns msg unless it is null or empty; otherwise it returns the fixed default prompt.
     */
    private String messageOrDefault(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return "请重新按要求操作或者更换设备尝试";
    }

    /**
     * A null state is ignored, as are values outside 1–6. States 3 and 4 share the same failure
     * handling.
     */
    private void handleState(Integer state) {
        if (state == null) {
            return ;
        }

        LogHelper.debug("LoopUpload", "handleState : " + state + " isGiveUpOperate : " + isGiveUpOperate.get());

        if (isGiveUpOperate.get()) {
            return ;
        }

        switch (state) {
            case 1:
                showProgress();
                break;

            case 2:
                handleUploadSuccess();
                break;
            case 3:
            case 4:
                handleUploadFailed();
                break;

            case 5:
                finishWithToken();
                break;

            case 6:
                handleDetectResult();
                break;
            default:
                break;
        }
    }

    /**
     * Also clears the rotation that startLoading started, so a hidden view does not keep
     * animating.
     */
    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        if (loadingView.getAnimation() != null) {
            loadingView.clearAnimation();
        }

    }

    /**
     * The permission result never blocks the flow. Granting also refreshes DeviceInfoCollector
     * before init, while a denial or a rationale goes straight to init.
     */
    private void requestPhonePermission() {
        final RxPermissions rxPermissions = PermissionManager.getInstance().getRxPermissionsForActivity(this);
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                DeviceInfoCollector.refresh(DeviceIdCache.getContext());
                init();
            }

            @Override
            public void onDenied(boolean withRationale) {
                init();
            }

            @Override
            public void onShowRationale() {
                init();
            }
        };
        PermissionRequest2.Builder request = new PermissionRequest2.Builder();
        request.addPermission(Manifest.permission.READ_PHONE_STATE);
        request.setSettingsDialogEnabled(false);
        request.setShowRationale(true);
        request.setRationale(getString(R.string.permission_explanation_phone_for_net));
        rxPermissions.request(callback, request.build());
    }

    /**
     * The ViewModelProvider scope is this activity. The observer is tied to this lifecycle, so
     * states are delivered only while the activity is active and stop after it is destroyed.
     */
    private void observeState() {
        uploadViewModel = new ViewModelProvider(this).get(FaceRecordViewModel.class);
        uploadViewModel.getState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                handleState(integer);
            }
        });
    }

    /**
     * Either of two server codes finishes at once with result 40026. Any other non-null code
     * except 65536 shows the server message. A null error or 65536 shows the default text. Both
     * dialogs return result 10 on confirm. The error is cleared after the finish or dialog is
     * triggered.
     */
    private void handleDetectResult() {
        hideLoading();
        Pair<Long, String> errorInfo = uploadViewModel.getErrorInfo();

        if (errorInfo != null && (errorInfo.first == ServerApi.CODE_RETRY_LATER || errorInfo.first == ServerApi.CODE_SERVER_BUSY)) {
            finishWithFailure("人脸识别失败", messageOrDefault(errorInfo.second));
        } else {
            if (errorInfo != null && errorInfo.first != 65536L) {
                showErrorDialog("人脸识别失败", messageOrDefault(errorInfo.second), 10);
            } else {
                showErrorDialog("人脸识别失败", messageOrDefault(""), 10);
            }
        }
        uploadViewModel.clearError();
    }

    /**
     * Result 40025 carries the token back to the caller.
     */
    private void finishWithToken() {
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("token", token);
        setResult(40025, intent);
        finish();
    }

    /**
     * Result 40026 carries the title, message and token, so the caller can show the failure
     * itself.
     */
    private void finishWithFailure(String title, String msg) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("token", token);
        setResult(40026, intent);
        finish();
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Only CODE_NETWORK_TIMEOUT finishes with 40026. Any other or missing code shows a fixed
     * dialog that returns 10. The null check on first avoids unboxing a null Long in the
     * comparison.
     */
    private void handleUploadFailed() {
        contentText.setText("上传失败");

        Pair<Long, String> errorInfo = uploadViewModel.getTrackerError();
        if (errorInfo != null && errorInfo.first != null && errorInfo.first == ServerApi.CODE_NETWORK_TIMEOUT) {
            finishWithFailure("上传失败", messageOrDefault(errorInfo.second));
        } else {
            showErrorDialog("上传失败", "请尝试更换网络环境或设备重试", 10);
        }
    }

    /**
     * Not cancelable, so confirm is the only way out, and it always finishes with the given result
     * code.
     */
    private void showErrorDialog(String title, String body, final int result) {
        CommonDialog dialog = CommonDialog.newInstance(title, body, "", "确认");
        dialog.setListener(new CommonDialog.EmptyActionListener() {

            @Override
            public void onRightAction() {
                finishWithResult(result);
            }
        });
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "ErrorTipsDialog");
    }

    /**
     * Both local files are deleted before the upload map is read. Entries are looked up by MIME
     * type. If either entry is missing, the code only logs: no spinner starts and the screen stays
     * as it is.
     */
    private void handleUploadSuccess() {
        FileUtils.deleteQuietly(videoPath);
        FileUtils.deleteQuietly(zipPath);
        Map<String, FaceRecordViewModel.UploadInfo> uploadMap = uploadViewModel.getUploadMap();

        FaceRecordViewModel.UploadInfo uploadVideoInfo = uploadMap.get("video/mp4");
        FaceRecordViewModel.UploadInfo uploadZipInfo = uploadMap.get("application/zip");
        if (uploadVideoInfo != null && uploadZipInfo != null) {
            String videoId = uploadVideoInfo.fileId;
            String zipFileId = uploadZipInfo.fileId;
            startLoading();
            uploadViewModel.submitDetect(countryCode, mobileNum, token, zipFileId, videoId);
        } else {
            LogHelper.error("LoopUpload", "onUploadSuccess but not UploadResult");
        }
    }

    /**
     * The format has no locale, hence the suppression. The progress is truncated, so 42.7 shows as
     * "42 %", and "%%" prints a literal percent sign.
     */
    @SuppressLint("DefaultLocale")
    private void showProgress() {
        double progress = uploadViewModel.getProgress();

        LogHelper.debug("LoopUpload", "onUploading progress : " + progress);

        contentText.setText(String.format("正在上传 %d %%", (int) progress));
    }

    /**
     * Fields stay null when there is no intent or a key is absent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra("token");
            videoPath = intent.getStringExtra("videoPath");
            zipPath = intent.getStringExtra("zipPath");
            usageType = intent.getStringExtra("usageType");
            countryCode = intent.getStringExtra("countryCode");
            mobileNum = intent.getStringExtra("mobileNum");
        }
    }

    /**
     * Taps are ignored unless the current state is 1. The flag is set before the dialog shows, so
     * states arriving while it is open are dropped. "Give up" returns 40002.
     */
    private void showGiveUpDialog() {

        Integer lastState = uploadViewModel.getState().getValue();
        if (lastState != null && lastState == 1) {
            final CommonDialog dialog = CommonDialog.newInstanceNoTitle("要放弃上传吗？", "继续上传", "放弃上传");
            dialog.setListener(new CommonDialog.EmptyActionListener() {
                @Override
                public void onLeftAction() {
                    isGiveUpOperate.set(false);
                    Integer lastState = uploadViewModel.getState().getValue();
                    handleState(lastState);
                }

                @Override
                public void onRightAction() {
                    setResult(40002);
                    finish();
                }
            });
            isGiveUpOperate.set(true);
            dialog.show(getFragmentManager(), "GiveUpDialog");
        }
    }

    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_upload_process);
        loadingView.startAnimation(rotate);
    }

    /**
     * Both files must exist. Otherwise only a toast is shown and no upload state follows, so the
     * screen stays on its initial text.
     */
    private void startUpload() {
        if (uploadViewModel.fileExists(videoPath) && uploadViewModel.fileExists(zipPath)) {
            uploadViewModel.startUpload(countryCode, mobileNum, videoPath, zipPath, usageType);
        } else {
            ToastHelper.show(this, "文件不存在");
        }
    }

    /**
     * The layout is not set here; init does it once the permission request calls back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPhonePermission();
    }

    /**
     * observeState must run before initView, because initView calls uploadViewModel.fileExists.
     * setContentView must come before any findViewById.
     */
    private void init() {
        applyStatusBar();
        setContentView(R.layout.activity_loop_upload);
        readIntentExtras();
        observeState();
        initView();
        startUpload();
    }

    /**
     * The toolbar back arrow returns result 10 directly, without the give-up dialog.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(10);
                finish();
            }
        });

        contentText = findViewById(R.id.tv_content);
        loadingView = findViewById(R.id.iv_loading);
        View giveUp = findViewById(R.id.tv_give_up);
        giveUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGiveUpDialog();
            }
        });

        final ImageView preview = findViewById(R.id.iv_preview);

        // The frame at time 0 loads asynchronously. It is applied only if the activity is not
        // finishing or destroyed when the load returns.
        if (uploadViewModel.fileExists(videoPath)) {
            MediaImageLoader.withContext(this).loadVideoFrame(videoPath, 0L, null, null).intoTarget(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (!isFinishing() && !isDestroyed()) {
                        MediaImageLoader.withView(preview).transformBitmap(resource, 12).intoView(preview);
                    }

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }
    }


    @Override
    public PageItem createPageItem() {
        return new PageItem(new FaceDetectParam("7", "ACTIVATE_OVERSEA"));
    }

    /**
     * Used by applyStatusBarTo as the bar colour, with white passed as the second colour.
     */
    public int getStatusBarColorRes() {
        return R.color.color_transparent;
    }

    public void applyStatusBar() {
        applyStatusBarTo(this);
    }

    public void applyStatusBarTo(AppCompatActivity activity) {
        StatusBarUtil.setBarColors(activity, ContextCompat.getColor(activity, getStatusBarColorRes()), ContextCompat.getColor(activity, R.color.white));
    }
}
