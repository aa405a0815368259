/*
 * Lets a hosting Fragment answer a WebView's file-input and camera-permission requests, including
 * H5 face verification. onShowFileChooser (API 21+) or openFileChooser (older WebViews) stores the
 * page's callback. Face-verify pages then ask for CAMERA with PERMISSION_REQUEST_RECORD_VERIFY.
 * Other pages go through openMediaFileChooser, which asks for CAMERA with
 * PERMISSION_REQUEST_FILE_CHOOSE. onSDKPermissionGranted dispatches on that request code, and a
 * denial answers the pending callback with null. The Fragment must forward onActivityResult here
 * so the picked or captured Uri reaches whichever callback is pending. The Fragment's activity
 * must be an SdkActivity, because every permission request casts to it.
 */
package com.netease.epay.sdk.base.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.image.EpayBitmapUtil;
import com.netease.epay.sdk.base.simpleimpl.SdkPermissionDelegate;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UriUtil;
import com.netease.epay.sdk.base.util.WBH5FaceVerifySDK;
import com.netease.epay.sdk.base0.R;

import java.io.File;
import java.util.List;

public class SdkWebChromeClient extends WebChromeClient implements SdkPermissionDelegate {
    private static final String TAG = "SdkWebChromeClient";
    /**
     * Host used for strings, context, startActivityForResult and, through its activity, permission
     * requests.
     */
    Fragment fragment;

    private static final int FILE_REQUEST_CODE_IMAGE = 20;
    private static final int FILE_REQUEST_CODE_VIDEO = 21;
    private static final int PERMISSION_REQUEST_FILE_CHOOSE = 40;
    private static final int PERMISSION_REQUEST_RECORD_VERIFY = 50;
    private static final int PERMISSION_REQUEST_TRTC_CAMERA_VERIFY = 60;
    /**
     * Callback for the pre-21 openFileChooser path; cleared to null once answered, so non-null
     * means a request is still pending.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback for the onShowFileChooser path, with the same clear-after-answer rule as
     * uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Where the camera capture was told to write; used as the result when the camera returns no
     * data.
     */
    private Uri imageFileUri;
    /**
     * Built by openMediaFileChooser and kept until the CAMERA grant arrives, when
     * imageChooserDialog consumes it.
     */
    private Intent originMediaIntent = null;

    private WebView webView;
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Set by whichever chooser entry ran last; tells enterOldModeFaceVerify which stored callback
     * and arguments to use.
     */
    private boolean belowApi21;
    //人脸H5模式，低于21用
    private String acceptType;
    //刷脸
    private PermissionRequest request;

    public SdkWebChromeClient(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Wraps the GET_CONTENT intent in a system chooser and offers a camera capture as an extra
     * initial entry; for video types the capture is launched alone and the chooser is skipped.
     */
    private void imageChooserDialog(Intent originMediaIntent) {
        if (originMediaIntent == null) {
            return;
        }
        Intent intent = Intent.createChooser(originMediaIntent, fragment.getString(R.string.epaysdk_base_file_chooser_title));
        String type = originMediaIntent.getType();
        Intent addonIntent = new Intent();
        //根据acceptType判断是拍照还是摄影
        if (TextUtils.isEmpty(type)) {
            type = "image/*";
        }
        if (type.contains("image")) {
            addonIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            //1.创建拍照存储的图片文件
            File tempFile = new File(FileUtil.getFilePath(fragment.getActivity(), "epaysdk_Webview"), System.currentTimeMillis() + "_temp.jpg");
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            //2.根据版本获取uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageFileUri = FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getPackageName() + ".epay.fileprovider", tempFile);
            } else {
                imageFileUri = Uri.fromFile(tempFile);
            }
            addonIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The camera app needs read and write access granted on the content Uri to write
                // the capture into it.
                addonIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else if (type.contains("video")) {
            addonIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 0 requests low-quality capture, and the limit below is in seconds, so clips
            // last at most 10 seconds.
            addonIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            addonIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            fragment.startActivityForResult(addonIntent, FILE_REQUEST_CODE_VIDEO);
            return;
        }
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{addonIntent});
        fragment.startActivityForResult(intent, FILE_REQUEST_CODE_IMAGE);

    }


    @TargetApi(21)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String stringUri = data.getDataString();
                // Multi-select results arrive as ClipData items; a single data string, when
                // present, replaces them below.
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (stringUri != null) {
                    results = new Uri[]{Uri.parse(stringUri)};
                }
            }
            // The camera often returns no data when EXTRA_OUTPUT is set, so the file it wrote is
            // used instead.
            if (results == null && requestCode == FILE_REQUEST_CODE_IMAGE && imageFileUri != null) {
                results = new Uri[]{imageFileUri};
            }
        }
        //if是图片选择请求，else是视频或其他类型选择请求
        if (requestCode == FILE_REQUEST_CODE_IMAGE && results != null && results.length > 0) {
            //后台修正图片旋转后再回传
            Uri imageUri = results[0];
            // Only the first image is returned; its rotation is corrected in place on a background
            // thread before delivery.
            BackgroundDispatcher.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String path = UriUtil.getPath(fragment.getContext(), imageUri);
                    if (path != null && path.length() > 0) {
                        EpayBitmapUtil.amendRotatePhoto(path, fragment.getContext(), path);
                    }
                    UIDispatcher.runOnUiThread(null, new Runnable() {
                        @Override
                        public void run() {
                            // Delivery and clearing happen on the UI thread, after the rotation
                            // fix has finished.
                            uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                            uploadMessageAboveL = null;
                        }
                    });
                }
            });

        } else {
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }


    /**
     * If any activity can handle GET_CONTENT for the type, CAMERA is requested first and the
     * chooser opens on grant; otherwise both callbacks get null and a toast is shown.
     */
    private void openMediaFileChooser(String acceptType) {
        originMediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
        originMediaIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type falls back to images, matching the default in imageChooserDialog.
        if (TextUtils.isEmpty(acceptType)) {//为空的时候，设置接收类型
            acceptType = "image/*";
        }
        originMediaIntent.setType(acceptType);
        PackageManager packageManager = fragment.getActivity().getPackageManager();
        List<ResolveInfo> cameraLists = packageManager.queryIntentActivities(originMediaIntent, -1);
        if (cameraLists != null && cameraLists.size() != 0) {
            ((SdkActivity) fragment.getActivity()).requestSDKPermission(PERMISSION_REQUEST_FILE_CHOOSE, this, Manifest.permission.CAMERA);
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = null;
            ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.epaysdk_base_unsupport_picking_file));
        }
    }

    //走老的人脸验证
    public void enterOldModeFaceVerify() {
        LogUtil.d(TAG, "enterOldFaceVerify");
        // True after openFileChooser, which stored uploadMessage and acceptType; false after
        // onShowFileChooser, which stored webView and fileChooserParams.
        if (belowApi21) {
            WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMessage, acceptType, fragment);
        } else {
            WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, uploadMessageAboveL, fragment, fileChooserParams);
        }
    }

    public void enterTrtcFaceVerify() {
        LogUtil.v(TAG, "enterTrtcFaceVerify");
        // Strictly greater, so this runs only on API 22 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (request != null && request.getOrigin() != null) {
                LogUtil.v(TAG, "enterTrtcFaceVerify getOrigin()!=null");
                if (WBH5FaceVerifySDK.getInstance().isH5FaceVerify(request.getOrigin().toString())) {
                    // Grants every resource the face-verify page asked for.
                    request.grant(request.getResources());
                    request.getOrigin();
                }
            } else if (request == null) {
                LogUtil.v(TAG, "enterTrtcFaceVerify request==null");
                // With no stored request, the WebView steps back a page when it can.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }
    }

    /**
     * Must be called by the hosting Fragment with its activity results; only the two file request
     * codes reach the callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //H5刷脸结果
        if (requestCode == 17) {
            // Request code 17 goes to the face-verify SDK first; if it does not consume it, the
            // file branch below is checked, and it does not match either.
            boolean isConsumed = WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
            if (isConsumed) {
                return;
            }
        }
        else if (requestCode == PERMISSION_REQUEST_TRTC_CAMERA_VERIFY) {
            ((SdkActivity) fragment.getActivity()).requestSDKPermission(PERMISSION_REQUEST_TRTC_CAMERA_VERIFY, this, Manifest.permission.CAMERA);
        } else if (requestCode == PERMISSION_REQUEST_RECORD_VERIFY) {
            ((SdkActivity) fragment.getActivity()).requestSDKPermission(PERMISSION_REQUEST_RECORD_VERIFY, this, Manifest.permission.CAMERA);
        }
        if (requestCode == FILE_REQUEST_CODE_IMAGE || requestCode == FILE_REQUEST_CODE_VIDEO) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            Uri result = null;
            // A cancelled or empty result leaves null, so the callback reports that no file was
            // chosen.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                // Same camera-file fallback as in onActivityResultAboveL, for the single-Uri
                // callback.
                if (result == null && requestCode == FILE_REQUEST_CODE_IMAGE && imageFileUri != null) {
                    result = imageFileUri;
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }

    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Only requests from a face-verify origin are stored and followed by a CAMERA request; any
        // other request is neither granted nor denied here.
        LogUtil.v(TAG, "onPermissionRequest");
        if (request != null && request.getOrigin() != null && WBH5FaceVerifySDK.getInstance().isH5FaceVerify(request.getOrigin().toString())) {
            LogUtil.v(TAG, "onPermissionRequest 发起h5刷脸的相机授权");
            this.request = request;
            ((SdkActivity) fragment.getActivity()).requestSDKPermission(PERMISSION_REQUEST_TRTC_CAMERA_VERIFY, this, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onSDKPermissionDenied(int requestCode, String permission) {
        // A denied permission cancels the pending chooser, on either callback, and clears it so
        // the page can open another one.
        if (requestCode == PERMISSION_REQUEST_FILE_CHOOSE || requestCode == PERMISSION_REQUEST_RECORD_VERIFY) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = null;
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
        }
    }

    @Override
    public void onSDKPermissionGranted(int requestCode) {
        // Each grant resumes the flow that asked for it: the file chooser, the old face-verify
        // recording, or the permission grant back to the page.
        if (requestCode == PERMISSION_REQUEST_FILE_CHOOSE) {
            imageChooserDialog(originMediaIntent);
        } else if (requestCode == PERMISSION_REQUEST_RECORD_VERIFY) {
            enterOldModeFaceVerify();
        } else if (requestCode == PERMISSION_REQUEST_TRTC_CAMERA_VERIFY) {
            enterTrtcFaceVerify();
        }


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogUtil.d(TAG, "onShowFileChooser-------");
        // Returning true tells the WebView the callback will be answered later; only the first
        // accept type is used.
        belowApi21 = false;
        uploadMessageAboveL = filePathCallback;
        if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(webView, fileChooserParams, null)) {
            //H5人脸识别，走这里
            this.webView = webView;
            this.fileChooserParams = fileChooserParams;
            ((SdkActivity) fragment.getActivity()).requestSDKPermission(PERMISSION_REQUEST_RECORD_VERIFY, this, Manifest.permission.CAMERA);
        } else {
            openMediaFileChooser(fileChooserParams.getAcceptTypes()[0]);
        }
        return true;
    }

    @Keep
    //隐藏方法，5.0下使用<input>标签触发
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        uploadMessage = valueCallback;
        openMediaFileChooser(acceptType);
    }

    @Override
    @Keep
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        LogUtil.d(TAG, "openFileChooser-------");
        // The three-argument form checks acceptType for face verification before falling back to
        // the ordinary chooser.
        belowApi21 = true;
        uploadMessage = valueCallback;
        if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(null, null, acceptType)) {
            //H5人脸识别，走这里
            this.acceptType = acceptType;
            ((SdkActivity) fragment.getActivity()).requestSDKPermission(PERMISSION_REQUEST_RECORD_VERIFY, this, Manifest.permission.CAMERA);
        } else {
            openMediaFileChooser(acceptType);
        }
    }
}
