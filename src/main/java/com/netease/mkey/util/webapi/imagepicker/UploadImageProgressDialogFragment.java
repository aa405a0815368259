/*
 * Shows a non-cancelable dialog that loads an image from a file path or content Uri,
 * JPEG-compresses it under a byte limit, uploads it as a form field with a cookie header, and
 * reports the parsed server reply through an UploadCallback. newInstance stores the parameters in
 * the argument Bundle and the callback directly on the instance. onCreate reads the arguments
 * back, and onCreateView binds the views and starts an UploadTask. The task decodes and compresses
 * in the background, then publishes progress that sizes the preview and shrinks a mask over it; on
 * failure it offers retry or cancel. The shared canceled flag, set by cancelUpload, silences both
 * progress reporting and the final result.
 */
package com.netease.mkey.util.webapi.imagepicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.widget.BoundedByteArrayOutputStream;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.MessageDialog;

import app.image2.BitmapUtils;
import app.image2.Logger;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;

public class UploadImageProgressDialogFragment extends DialogFragment {
    private static final String ARG_UPLOAD_URL = "1";
    private static final String ARG_COOKIE = "2";
    private static final String ARG_FIELD_NAME = "3";
    private static final String ARG_FILE_PATH = "4";
    private static final String ARG_IMAGE_URI = "5";
    private static final String ARG_MAX_BYTES = "6";

    /**
     * The callback is kept only as a field, not in the Bundle, so a fragment recreated by the
     * system has a null callback and onCreateView closes it.
     */
    public static UploadImageProgressDialogFragment newInstance(
            String uploadUrl, String cookie, String fieldName, String filePath,
            Uri imageUri, int maxBytes,
            UploadCallback callback) {
        Bundle args = new Bundle();
        args.putString(ARG_UPLOAD_URL, uploadUrl);
        args.putString(ARG_COOKIE, cookie);
        args.putString(ARG_FIELD_NAME, fieldName);
        args.putString(ARG_FILE_PATH, filePath);
        args.putInt(ARG_MAX_BYTES, maxBytes);
        args.putParcelable(ARG_IMAGE_URI, imageUri);

        UploadImageProgressDialogFragment fragment = new UploadImageProgressDialogFragment();
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Receives either onUploaded or onCancel; it is null after recreation, which onCreateView
     * treats as a signal to dismiss.
     */
    protected UploadCallback callback;

    protected String uploadUrl;
    protected String cookie;
    protected String fieldName;
    protected String filePath;
    protected Uri imageUri;
    protected int maxBytes;

    protected ViewGroup contentView;

    /**
     * Screen size in pixels, captured in onCreateView and used to fit the preview into two thirds
     * of the screen.
     */
    protected int screenWidth;
    protected int screenHeight;

    protected MessageDialog alertDialog;

    @BindView(R.id.image)
    protected ImageView mImageView;
    @BindView(R.id.image_container)
    protected FrameLayout mImageContainer;
    @BindView(R.id.image_progress_mask)
    protected View mImageProgressMask;
    @BindView(R.id.cancel)
    protected View mCancelButton;
    @BindView(R.id.progress)
    protected TextView mProgressTextView;

    /**
     * Set only by cancelUpload; checked on the upload thread in onProgress and on the UI thread in
     * onPostExecute, so a canceled upload neither reports progress nor delivers a result.
     */
    protected boolean canceled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        uploadUrl = args.getString(ARG_UPLOAD_URL);
        cookie = args.getString(ARG_COOKIE);
        fieldName = args.getString(ARG_FIELD_NAME);
        filePath = args.getString(ARG_FILE_PATH);
        imageUri = args.getParcelable(ARG_IMAGE_URI);
        maxBytes = args.getInt(ARG_MAX_BYTES);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        // Back presses and outside taps cannot dismiss the dialog; the cancel button, the error
        // dialog's cancel button or a successful upload close it.
        setCancelable(false);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a callback there is nothing to deliver a result to, so no view is built and
        // dismissal is posted through a Handler one millisecond later rather than done inside view
        // creation.
        if (callback == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 1);
            return null;
        }

        contentView = (ViewGroup) inflater.inflate(R.layout.webapi_csa_upload_image_progress, null);
        ButterKnife.bind(this, contentView);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        alertDialog = new MessageDialog(getActivity());

        // The task starts before the cancel listener is attached, but both happen within this one
        // UI-thread call, so no click can arrive in between.
        new UploadTask().execute();

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelUpload();
            }
        });

        return contentView;
    }

    /**
     * Returns false only when the Uri cannot be opened; otherwise it decodes the stream once,
     * discarding the bitmap, and requires the resolver to return a non-null cursor for the
     * orientation column. Other exceptions are not caught here and propagate into doInBackground.
     */
    private boolean canReadImage(Uri uri) {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor mediaCursor;
        try {
            InputStream stream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, null);
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            mediaCursor = resolver.query(uri, orientationColumn, null, null, null);
        } catch (FileNotFoundException e) {
            Logger.logError(e);
            return false;
        }
        return mediaCursor != null;
    }

    /**
     * Runs one load, compress and upload attempt; the retry button creates a fresh instance
     * because an AsyncTask can execute only once. Its fields carry the preview bitmap and preview
     * size between onProgressUpdate calls.
     */
    private class UploadTask extends AsyncTask<Void, Float, DataStructure.ResultBuilder<UploadInfo>> {
        private int viewHeight;
        private int viewWidth;
        private Bitmap bitmap;
        private String fileName;
        private int byteLength;
        private UploadProgressListener progressListener;

        /**
         * Returns null when the JPEG output would exceed maxBytes, which the bounded stream
         * reports as overflow, or when memory runs out, letting the caller retry at a lower
         * quality.
         */
        private byte[] compressToBytes(Bitmap bitmap, int quality) {
            BoundedByteArrayOutputStream stream;
            try {
                stream = new BoundedByteArrayOutputStream();
                stream.setMaxSize(maxBytes);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                if (stream.isOverflowed()) {
                    return null;
                }
                return stream.toByteArray();
            } catch (OutOfMemoryError e) {
                return null;
            }
        }

        /**
         * Fits the image inside maxPercent of the given area while keeping its aspect ratio,
         * trying full width first and falling back to full height. With a 1080x1920 screen and
         * 2/3, w=720 and h=1280; a 1024x768 image gives newHeight 540, so 720x540, while a
         * 500x2000 image gives 2880 > 1280, so 320x1280. Adding 0.5 before the cast rounds to
         * nearest.
         */
        private Point computeScaledSize(int maxWidth, int maxHeight, int imageWidth, int imageHeight, float maxPercent) {
            float w = maxWidth * maxPercent;
            float h = maxHeight * maxPercent;
            float newHeight = w * imageHeight / imageWidth;
            if (newHeight > h) {
                float newWidth = h * imageWidth / imageHeight;
                return new Point((int) (newWidth + 0.5), (int) (h + 0.5));
            }
            return new Point((int) (w + 0.5), (int) (newHeight + 0.5));
        }

        @Override
        protected DataStructure.ResultBuilder<UploadInfo> doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                if (filePath != null) {
                    fileName = filePath.replaceAll("^.*/", "");
                    bitmap = BitmapUtils.decodeFile(filePath, 1024, 768, true);
                } else if (canReadImage(imageUri)) {
                    // For a Uri, the last path segment is cut at its first dot and ".jpg" is
                    // appended, so ".../media/42" becomes "42.jpg".
                    fileName = imageUri.toString().replaceAll("^.*/", "").replaceAll("\\..*", "") + ".jpg";
                    bitmap = BitmapUtils.decodeUri(getActivity().getContentResolver(), imageUri, 1024, 768, true);
                }
            } catch (OutOfMemoryError e) {
            }

            // An out-of-memory decode, an unreadable Uri or a decoder returning null all leave
            // bitmap null and end here with a read-failure message.
            if (bitmap == null) {
                DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
                error.setDefaultError("图片读取失败，请尝试换一张图上传");
                return error;
            }

            this.bitmap = bitmap;

            // Progress 0 tells onProgressUpdate to show the decoded bitmap and size the preview
            // before compression begins.
            publishProgress(0f);

            byte[] imageBytes = null;
            int quality = 75;
            // Quality drops by a quarter with integer division: 75, 56, 42, 31, 23, 17, 12, 9, 6,
            // and then 4 ends the loop, so at most nine compressions are tried.
            while (imageBytes == null && quality > 5) {
                imageBytes = compressToBytes(this.bitmap, quality);
                quality = quality * 3 / 4;
            }

            // A null result means even quality 6 overflowed; the length check also rejects output
            // that reached the limit exactly.
            if (imageBytes == null || imageBytes.length >= maxBytes) {
                DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
                error.setDefaultError("图片过大，请重新尝试");
                return error;
            }

            byteLength = imageBytes.length;
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Cookie", cookie);

            // Paces progress against the real compressed length, not the limit, with a minimum
            // total duration of 2000 ms.
            progressListener = new UploadProgressListener(byteLength, 2000);

            String result;
            try {
                HttpClient2.UploadProgressCallback callback = progressListener;
                HttpClient2.HttpResponse2 response = HttpClient2.uploadFile(uploadUrl, null, headers,
                        fieldName, fileName, imageBytes, callback);
                if (response == null) {
                    // No response is reported as an error, since onPostExecute reads data.hasValue.
                    DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
                    error.setDefaultError("无法访问服务器，请检查网络设置！");
                    return error;
                }
                // Non-200 statuses get the same network message as a missing response.
                if (response.statusCode != 200) {
                    DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
                    error.setDefaultError("无法访问服务器，请检查网络设置！");
                    return error;
                }
                result = new String(response.body);
            } catch (HttpClient2.HttpException e) {
                DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
                error.setDefaultError(CommonUtils.getNetworkErrorMessage(e));
                return error;
            }

            // getCompat returns null for a reply missing code, or missing imageId on success, or
            // missing message on failure, so unparsable or incomplete bodies fall through to the
            // generic unavailable message; a non-null compat object always has a non-null code.
            UploadInfo uploadInfo = CommonUtils.fromJsonString(result, UploadInfo.class);
            UploadInfo compatInfo = uploadInfo == null ? null : uploadInfo.getCompat();
            if (compatInfo != null) {
                if (!compatInfo.code.equals("200")) {
                    DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
                    error.setDefaultError(compatInfo.message);
                    return error;
                }

                // Only this publishes 1, since upload progress stays just under 1 (see
                // UploadProgressListener), so the text reaches 100% only after the server
                // confirms.
                publishProgress(1f);

                DataStructure.ResultBuilder<UploadInfo> data = new DataStructure.ResultBuilder<>();
                data.setValue(compatInfo);
                return data;
            }

            DataStructure.ResultBuilder<UploadInfo> error = new DataStructure.ResultBuilder<>();
            error.setDefaultError("服务暂时不可用，请稍后再试");
            return error;
        }

        @Override
        protected void onPostExecute(final DataStructure.ResultBuilder<UploadInfo> data) {
            super.onPostExecute(data);
            // When the user canceled or the activity is gone, the result is dropped; cancelUpload
            // has already dismissed the dialog and notified the callback.
            if (getActivity() == null || getActivity().isFinishing() || canceled) {
                return;
            }
            // Every failure path builds an error message instead of a value, so the message shown
            // here always comes from doInBackground.
            if (!data.hasValue) {
                alertDialog.showMessageWithButtons(data.message,
                        "重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Retry leaves this dialog open and runs a new task, which decodes
                                // the image again and republishes progress 0.
                                new UploadTask().execute();
                            }
                        },
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                cancelUpload();
                            }
                        },
                        false);
                return;
            }
            // Dismissing first means the dialog is already closing when onUploaded runs.
            dismissAllowingStateLoss();
            callback.onUploaded(data.value);
        }

        @Override
        protected void onProgressUpdate(Float... progress) {
            super.onProgressUpdate(progress);
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            float step = progress[0];
            // Any progress of exactly 0 reruns this setup, including an onProgress call reporting
            // zero bytes.
            if (step == 0) {
                mImageView.setImageBitmap(bitmap);
                Point scaledSize = computeScaledSize(screenWidth, screenHeight,
                        bitmap.getWidth(), bitmap.getHeight(), 2f / 3);

                viewWidth = scaledSize.x;
                viewHeight = scaledSize.y;

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        viewWidth, viewHeight, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                mImageContainer.setLayoutParams(params);

                mImageContainer.setVisibility(View.VISIBLE);
                mProgressTextView.setVisibility(View.VISIBLE);
                mProgressTextView.setText("0%");
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        viewWidth, viewHeight - (int) (viewHeight * step), Gravity.NO_GRAVITY);
                mImageProgressMask.setLayoutParams(params);
                mProgressTextView.setText(((int) (step * 100)) + "%");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Reports upload progress, pacing it so the whole upload takes at least intervalMs.
        private class UploadProgressListener implements HttpClient2.UploadProgressCallback {

            /**
             * Here maxBytes is the actual compressed length passed in, shadowing the fragment's
             * limit of the same name.
             */
            private int maxBytes;
            private int totalSteps;
            private Long startTime;
            private long intervalMs;

            public UploadProgressListener(int maxBytes, long intervalMs) {
                startTime = SystemClock.elapsedRealtime();
                this.maxBytes = maxBytes;
                this.intervalMs = intervalMs;
                // Adding a thousandth keeps bytes/totalSteps below 1: with 100000 bytes,
                // totalSteps is 100100 and a full transfer reports 0.999, shown as 99%.
                this.totalSteps = maxBytes + maxBytes / 1000;
            }

            /**
             * Loops because Thread.sleep can end early on interruption; each pass recomputes the
             * remaining time, so it returns only once stopTime has passed.
             */
            private void sleepUntil(long stopTime) {
                while (true) {
                    long sleepTime = stopTime - SystemClock.elapsedRealtime();
                    if (sleepTime <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
            }

            @Override
            public boolean onProgress(int bytes) {
                // Returns false once cancelUpload has set canceled, without sleeping or
                // publishing.
                if (canceled) {
                    return false;
                }

                long currentTime = SystemClock.elapsedRealtime();
                // Bytes sent map linearly onto the interval: once half the bytes are sent, at
                // least 1000 ms of the 2000 ms must have passed since construction, so fast
                // uploads are slowed to show the animation.
                long minTime = startTime + intervalMs * bytes / maxBytes;
                if (minTime > currentTime) {
                    sleepUntil(minTime);
                }

                // publishProgress hands the fraction to onProgressUpdate on the UI thread.
                publishProgress((float) bytes / totalSteps);
                return true;
            }
        }
    }

    /**
     * canceled is set first so that in-flight progress and the pending result are ignored, and
     * then the caller is told and the dialog dismissed.
     */
    private void cancelUpload() {
        canceled = true;
        callback.onCancel();
        dismissAllowingStateLoss();
    }

    public interface UploadCallback {
        void onUploaded(UploadInfo info);
        void onCancel();
    }

    /**
     * Parsed from the upload reply by CommonUtils.fromJsonString; the Gson annotations map the
     * three JSON keys onto these fields.
     */
    public static final class UploadInfo implements DataStructure.Compatible<UploadInfo>, Serializable {
        private static final long serialVersionUID = 8448104727858836493L;

        @Expose
        @SerializedName("code")
        public String code;
        @Expose
        @SerializedName("imageId")
        public String imageId;
        @Expose
        @SerializedName("message")
        public String message;

        @Override
        public UploadInfo getCompat() {
            // A reply is usable only when code is present, plus imageId for "200" or message for
            // any other code.
            if (code == null) {
                return null;
            }
            if (code.equals("200")) {
                return imageId == null ? null : this;
            }
            return message == null ? null : this;
        }
    }
}
