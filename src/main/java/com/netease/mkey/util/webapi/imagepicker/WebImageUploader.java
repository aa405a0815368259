/*
 * Lets a web page ask the app to upload a local image. handleUrl accepts a request URL from the
 * page, and parseUploadRequest validates its query parameters, stores them and opens a dialog
 * offering the camera or the gallery. The chosen source is launched with startActivityForResult,
 * and the host activity must forward results to onActivityResult, which routes by request code to
 * the camera or gallery handler and then to startUpload. The uploading flag guards the whole flow:
 * it is set once parameters pass validation, makes handleUrl refuse further requests, and is
 * cleared by reset on cancel, denial, failure or a finished upload.
 */
package com.netease.mkey.util.webapi.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.Logger;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.storage.FileDirectories;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MessageDialog;
import com.netease.permission.PermissionCallback;
import com.netease.permission.PermissionManager;
import com.netease.permission.core.RxPermissions;
import com.netease.permission.PermissionRequest2;

import app.image2.MiscUtils;
import app.image2.PollingWatcher;
import app.toast2.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传器，用于将用户选择的图片上传至网站。
 * Web界面可以调用native方法将本地图片上传至网站。
 */
public class WebImageUploader extends DataStructure.BaseValidator {

    /**
     * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
     * gallery result from a camera result; they only need to differ from each other and from other
     * codes the host activity uses.
     */
    private final static int GET_PICTURE_REQUEST = 0xF011;
    private final static int TAKE_PICTURE_REQUEST = 0xF010;

    /**
     * 要调用的javascript函数名
     */
    private String callback;

    /**
     * 调用者的Activity
     */
    private FragmentActivity activity;

    /**
     * 上传的文件字段名
     */
    private String fileField;

    /**
     * cookies
     */
    private String cookies;

    /**
     * 上传至哪个网址
     */
    private String uploadUrl;
    /**
     * webview
     */
    private WebView webView;
    /**
     * 是否正在处理一次上传请求
     */
    private boolean uploading;

    /**
     * 由相机拍的照片的路径
     */
    private String photoPath;

    /**
     * 大小限制
     */
    private int sizeLimit;

    /**
     * 对话框助手类
     */
    private MessageDialog dialogHelper;

    /**
     * 对话框回调函数接口
     */
    private DialogInterface.OnClickListener sourceDialogListener = new DialogInterface.OnClickListener() {

        // The item index follows the order given to setItems in showSourceChooser: 0 is the camera
        // and anything else is the gallery. If the source cannot be launched, the busy flag is
        // cleared so the page can make a new request.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                if (!openCamera()) {
                    reset();
                }
            } else if (!openGallery()) {
                reset();
            }
        }

        // Creates an empty .jpg in the photo directory, named JPEG_ plus the timestamp and an
        // underscore, followed by a unique part chosen by createTempFile. mkdirs covers a
        // directory that does not exist yet. The absolute path is kept in photoPath because
        // onCameraResult reads it back from there.
        private File createImageFile() throws IOException {
            // Create an image file name
            String timeStamp = MiscUtils.formatNow("%Y%m%d_%H%M%S");
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(FileDirectories.getPhotoDir());
            storageDir.mkdirs();
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            photoPath = image.getAbsolutePath();
            return image;
        }

        /**
         * 打开相册
         */
        private boolean openGallery() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Without an app that can handle the intent, the chooser would have nothing to offer,
            // so false is returned and the caller resets.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivityForResult(Intent.createChooser(intent, "请选择打开的应用"), GET_PICTURE_REQUEST);
            return true;
        }

        /**
         * 打开相机
         */
        private boolean openCamera() {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Checked before any file is created, so a device without a camera app leaves no empty
            // photo file behind.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                dialogHelper.showMessage("无法打开相机，请确认您的设备是否装了相机", "返回");
                return false;
            }
            // Create the File where the photo should go
            File photoFile;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Logger.logException(ex);
                // Error occurred while creating the File
                dialogHelper.showMessage("没有检测到SD卡，请先插入SD卡或从相册选照片", "返回");
                return false;
            }
            if (activity == null) {
                return false;
            }
            RxPermissions rxPermissions = PermissionManager.getInstance().getRxPermissionsForActivity(activity);
            if (rxPermissions == null) {
                return false;
            }
            //申请权限
            final File photo = photoFile;
            // The capture intent is launched only once both permissions are granted, but
            // openCamera returns true as soon as the request is issued, so uploading stays set
            // while the permission prompt is showing.
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void onGranted() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // 获取FileProvider的Uri，authority为清单中FileProvider的authorities
                        Uri imageUri = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".fileprovider",
                                photo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        Uri imageUri = Uri.fromFile(photo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    }
                    activity.startActivityForResult(Intent.createChooser(intent, "请选择使用的相机"), TAKE_PICTURE_REQUEST);
                }

                @Override
                public void onShowRationale() {
                }

                @Override
                public void onDenied(boolean notify) {
                    // A denial resets the busy flag.
                    WebImageUploader.this.reset();
                    if(notify) {
                        ToastHelper.show(activity, "权限不足！请为将军令开启“相机”权限");
                    }
                }
            };
            PermissionRequest2.Builder request = new PermissionRequest2.Builder();
            request.addPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
            request.setRationale(activity.getString(R.string.permission_explanation_storage_camera));
            rxPermissions.request(callback, request.build());
            return true;
        }

    };
    /**
     * 异步上传和提示文件UI的包装器。
     */
    UploadImageProgressDialogFragment.UploadCallback uploadListener = new UploadImageProgressDialogFragment.UploadCallback() {

        @Override
        public void onUploaded(UploadImageProgressDialogFragment.UploadInfo uploadInfo) {
            // BaseActivity has its own toast method; any other FragmentActivity falls back to a
            // plain Toast.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showToast("图片已成功上传！");
            } else {
                Toast.makeText(activity, "图片已成功上传！", Toast.LENGTH_SHORT).show();
            }
            //成功：调用JS函数
            callJs(webView, callback, uploadInfo.code, uploadInfo.imageId);
            // 清除等待状态，可以重新上传
            reset();
        }

        @Override
        public void onCancel() {
            callJs(webView, callback, "444", "用户取消操作");
            // Clearing the flag here lets the page start a new request after the user dismisses
            // the progress dialog.
            reset();
        }

    };

    public WebImageUploader(FragmentActivity activity) {
        this.activity = activity;
        this.uploading = false;
        this.dialogHelper = new MessageDialog(activity);
    }

    /**
     * 调用JS函数
     *
     * @param code    如果为200表示成功，否则表示失败
     * @param message 上传成功的信息为图片ID；失败的话是错误提示
     */
    private void callJs(WebView webView, String jsFunction, String code, String message) {
        // Only a 200 code with a non-empty message reaches the page; other codes and empty
        // messages return without a call. The message is quoted as a JSON string so that it is
        // inserted as a literal argument, while jsFunction is inserted as is, which is why
        // parseUploadRequest checks it as an identifier first.
        if (!code.equals("200") || message == null || message.equals("")) {
            return;
        }
        webView.loadUrl("javascript:" + jsFunction + "(" + CommonUtils.quoteJsonString(message) + ")");
    }

    /**
     * 将JSON格式的Cookies转换为"name=value; ..."格式
     */
    private String buildCookies(String localCookies) throws JSONException {
        // The cookies parameter must be a JSON object; anything else throws JSONException, which
        // parseUploadRequest turns into null cookies. For example,
        // {"sid":"abc","a-b":"x","t":"1;2"} gives "sid=abc", because a-b contains a character
        // outside letters, digits and underscore, and 1;2 contains a semicolon.
        JSONObject json = new JSONObject(localCookies);
        JSONArray names = json.names();
        // names() is null for an object with no keys, so no cookie string is built.
        if (names == null) {
            return null;
        }
        List<String> nameValues = new ArrayList<String>();
        for (int i = 0; i < names.length(); ++i) {
            String name = names.getString(i);
            if (name == null || !isCookieName(name)) {
                continue;
            }
            String value = json.getString(name);
            if (value != null && isCookieValue(value)) {
                nameValues.add(name + "=" + value);
            }
        }
        return CommonUtils.joinWithSeparator(nameValues, "; ");
    }

    /**
     * Web页面调用native方法时，获取附在URL后面的请求参数
     */
    private String getQueryParam(final Uri uri, final String paramName) {
        // getQueryParameter throws UnsupportedOperationException for opaque URIs such as mailto:x,
        // and that case is treated as a missing parameter.
        try {
            return uri.getQueryParameter(paramName);
        } catch (UnsupportedOperationException e) {
            // Most likely Uri:OpaqueUri is not hierarchical,
            return null;
        }
    }

    /**
     * 解析Web页面调用native方法时的请求
     *
     * @param request Web页面发起的请求URL
     */
    private void parseUploadRequest(WebView webView, final Uri request) {
        String uploadUrl = getQueryParam(request, "upload_url");
        String fileField = getQueryParam(request, "filefield");
        String cookies = getQueryParam(request, "cookies");
        Integer limit = parseIntOrNull(getQueryParam(request, "limit"));
        Integer sizeLimit = parseIntOrNull(getQueryParam(request, "size"));
        String callback = getQueryParam(request, "callback");
        // An invalid callback is dropped without any report, since there is no usable function
        // name to call back.
        if (!isValidIdentifier(callback)) { // 回调名必须是合法标识符
            return;
        }
        // Every parameter must be present, limit must be positive and size must exceed 10 * 1024 =
        // 10240, so size=10240 is rejected and size=10241 is accepted.
        if (uploadUrl == null || fileField == null || cookies == null || limit == null
                || sizeLimit == null || limit <= 0 || sizeLimit <= 10 * 1024) {
            callJs(webView, callback, "400", "参数错误");
            return;
        }
        // The flag is set before the chooser opens, so a second page request is refused until
        // reset.
        uploading = true;
        this.webView = webView;
        this.uploadUrl = uploadUrl;
        this.fileField = fileField;
        this.sizeLimit = sizeLimit;
        this.callback = callback;
        // Bad cookie JSON does not abort the request; the upload goes ahead with null cookies.
        try {
            this.cookies = buildCookies(cookies);
        } catch (JSONException ex) {
            this.cookies = null;
        }
        // 选定上传源
        showSourceChooser();
    }

    /**
     * 判断Cookie的名字是否合理
     */
    private boolean isCookieName(String name) {
        // Deletes every allowed character, so the name passes only if nothing remains: sid_1
        // passes and a-b fails.
        if (name.replaceAll("[A-Za-z0-9_]", "").equals("")) {
            return true;
        }
        return false;
    }

    /**
     * 判断Cookie的值是否合理
     */
    private boolean isCookieValue(String value) {
        // The value is unchanged by the removal only if it has no CR, LF or semicolon, any of
        // which would split or end a cookie pair in the joined string.
        if (value.replaceAll("[\r\n;]", "").equals(value)) {
            return true;
        }
        return false;
    }

    /**
     * 重置状态，准备下一次上传请求
     */
    private void reset() {
        uploading = false;
    }

    /**
     * 相机的回调
     */
    private boolean onCameraResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            // 用户取消操作或者失败
            return false;
        }
        // 扫描
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(photoPath);
        Uri photoUri = Uri.fromFile(file);
        intent.setData(photoUri);
        activity.sendBroadcast(intent);
        return startUpload(photoPath, null);
    }

    private boolean onGalleryResult(int resultCode, Intent data) {
        // getData carries the content URI of the picked image; a null intent means nothing was
        // returned.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        return startUpload(null, data.getData());
    }

    private void showSourceChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(new CharSequence[]{
                "拍照",
                "从相册选取"
        }, sourceDialogListener);
        // Dismissing the chooser without picking an item clears the busy flag; without this,
        // handleUrl would keep refusing every later request.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reset();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean startUpload(String fileName, Uri contentUri) {
        // The fragment receives all the stored request parameters plus uploadListener, which
        // reports the outcome to the page and resets the flag.
        UploadImageProgressDialogFragment fragment = UploadImageProgressDialogFragment.newInstance(
                uploadUrl, cookies, fileField, fileName, contentUri, sizeLimit, uploadListener);
        final UploadImageProgressDialogFragment finalFragment = fragment;
        PollingWatcher pollingWatcher = new PollingWatcher(75L, 20000L) {
            @Override
            public boolean isComplete() {
                // Showing a DialogFragment throws IllegalStateException after the activity has
                // saved its state, which can happen right after returning from the camera or
                // gallery. Such failures make isComplete return false instead of crashing.
                try {
                    UploadImageProgressDialogFragment fragmentRef = finalFragment;
                    fragmentRef.show(activity.getSupportFragmentManager(), "image_upload_progress");
                    return true;
                } catch (IllegalStateException ignored) {
                } catch (IllegalArgumentException ignored) {
                }
                return false;
            }

            @Override
            public void onTimeout() {
                // Giving up on showing the dialog also clears the busy flag.
                reset();
            }

            @Override
            public void onComplete() {
            }
        };
        // true表示顺利开始
        return true;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // 必须在此前显示上传源选择对话框
        if (!uploading) {
            return false;
        }
        // A matching request code consumes the result and returns true even on cancel or failure,
        // after resetting. Unknown codes return false so the host can handle them.
        if (requestCode == TAKE_PICTURE_REQUEST) {
            if (!onCameraResult(resultCode, data)) {
                reset();
            }
            return true;
        } else if (requestCode == GET_PICTURE_REQUEST) {
            if (!onGalleryResult(resultCode, data)) {
                reset();
            }
            return true;
        }
        return false;
    }

    public boolean handleUrl(WebView webView, Uri url) {
        // Only one request is handled at a time; while busy, the URL is left to other handlers.
        // The config check below is given the current page URL, not the request URL, so only pages
        // permitted by the stored upload config can start an upload.
        if (uploading) {
            return false;
        }
        // 验证URL
        if (!AppHolder.getApp().getDatabase().getImageUploadConfig().check(webView.getUrl())) {
            return false;
        }
        // 解析请求
        parseUploadRequest(webView, url);
        // 请求无效（参数错误等），也就没必要再处理了
        return true;
    }

}
