/*
 * Shows a dialog while an image upload runs and lets the user cancel it. newInstance stores the
 * texts, image uri and size limit in the argument Bundle and keeps the callback only in a field;
 * a(Bundle) reads the arguments back. onCreateView, when a callback is present, binds the views,
 * records the screen size, starts an UploadTask for this fragment and routes the cancel button to
 * cancel(). cancel() marks the fragment cancelled and notifies the callback. UploadInfo models the
 * upload response as read by Gson.
 */
package com.netease.mkey.ui.util.webapi.csa;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images.ImageColumns;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.mkey.R;
import com.netease.mkey.core.Compatible;
import com.netease.mkey.widget.MessageDialog;
import com.netease.ps.widget.ErrorLogger;

import java.io.FileNotFoundException;
import java.io.Serializable;

public class UploadImageProgressDialogFragment extends DialogFragment {

    protected String title;
    protected String message;
    protected String summary;
    protected String hint;
    protected Uri imageUri;
    protected int maxSize;
    protected UploadImageCallback callback;
    /**
     * Screen size in pixels, recorded from the default display in onCreateView.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected ViewGroup contentView;
    protected MessageDialog alertHelper;
    /**
     * Set by cancel() and never cleared in this class.
     */
    protected boolean cancelled;
    
    @InjectView(R.id.image)
    protected ImageView mImageView;
    @InjectView(R.id.image_container)
    protected FrameLayout mImageContainer;
    @InjectView(R.id.image_progress_mask)
    protected View mImageProgressMask;
    @InjectView(R.id.cancel)
    protected View mCancelButton;
    @InjectView(R.id.progress)
    protected TextView mProgressTextView;
    
    /**
     * The flag is set before the callback runs, so anything the callback triggers already sees
     * cancelled as true.
     */
    final void cancel() {
        cancelled = true;
        callback.onCancel();
        b();
    }
    
    public static UploadImageProgressDialogFragment newInstance(String title, 
            String message, 
            String hint,
            String summary,
            Uri imageUri,
            int maxSize,
            UploadImageCallback callback) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_HINT, hint);
        args.putString(ARG_SUMMARY, summary);
        args.putInt(ARG_MAX_SIZE, maxSize);
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        UploadImageProgressDialogFragment fragment = 
                new UploadImageProgressDialogFragment();
        fragment.g(args);
        // The callback is not stored in the Bundle, so only this factory supplies it.
        fragment.callback = callback;
        return fragment;
    }

    /**
     * Returns <code>true</code> if the image at the given uri can be opened
     * and queried for its orientation.
     */
    private boolean isImageReadable(Uri uri) {
        boolean readable;
        ContentResolver resolver = this.k()
                .getContentResolver();
        try {
            // The decoded bitmap is discarded; the query below is reached only if openInputStream
            // did not throw FileNotFoundException, which yields false and is logged.
            BitmapFactory.decodeStream(resolver
                    .openInputStream(uri), null, null);
            // A null cursor for the orientation column also counts as unreadable.
            readable = resolver.query(uri, new String[] {
                    ImageColumns.ORIENTATION
            }, null, null, null) != null;
        } catch (FileNotFoundException e) {
            readable = false;
            ErrorLogger.log(e);
        }
        return readable;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without a callback nothing is inflated and no upload starts; b() is posted with a 1 ms
        // delay so it runs after this method returns null.
        if (callback == null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    b();
                }
            }, 1);
            return null;
        }
        contentView = (ViewGroup)inflater.inflate(R.layout.webapi_csa_upload_image_progress, 
                null);
        ButterKnife.inject(this, contentView);
        

        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.k().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        alertHelper = new MessageDialog(this.k());
        
        // A new UploadTask starts on each onCreateView call that gets past the callback check.
        UploadTask uploadTask = new UploadTask(this);
        uploadTask.execute();
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        return contentView;
    }

    /**
     * These keys pair newInstance's puts with a(Bundle)'s gets.
     */
    private static final String ARG_TITLE = "1";
    private static final String ARG_MESSAGE = "2";
    private static final String ARG_HINT = "3";
    private static final String ARG_SUMMARY = "4";
    private static final String ARG_IMAGE_URI = "5";
    private static final String ARG_MAX_SIZE = "6";

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        Bundle args = j();
        title = args.getString(ARG_TITLE);
        message = args.getString(ARG_MESSAGE);
        hint = args.getString(ARG_HINT);
        summary = args.getString(ARG_SUMMARY);
        imageUri = args.getParcelable(ARG_IMAGE_URI);
        // getInt yields 0 when the key is absent.
        maxSize = args.getInt(ARG_MAX_SIZE);

        this.a(STYLE_NO_TITLE, R.style.DialogTheme);
        b(false);
    }

    public static final class UploadInfo implements Compatible<UploadInfo>, Serializable {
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
            // Returns this only when the fields for the given code are present. Code "200" with
            // imageId "x" passes, and "200" without imageId fails. Any other code needs a message,
            // and a null code always fails.
            if (code == null) {
                return null;
            } else if (code.equals("200")) {
                if (imageId == null) return null;
            } else {
                if (message == null) return null;
            }
            return this;
        }

    }
}
