/*
 * Shows a single image, fetched from a URL, in a borderless dialog with an optional close button,
 * and opens a link in a web view when the image is tapped. showImage is the entry point: it stores
 * the link and the close-button flag, loads a bitmap sized for a 290 by 435 dp area, and calls
 * show only once the bitmap arrives. Because of that order, setupView finds the bitmap already set
 * when the dialog's view is created. onCreateView removes the title, makes the window background
 * transparent, turns off cancelling, and wires the click handlers. While the close button is
 * hidden, the back key is sent to the host activity instead.
 */
package com.netease.mkey.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.rx.RxSchedulers;

import com.netease.mkey.R;
import com.netease.mkey.activity.WebViewActivity;
import com.netease.mkey.util.BitmapCacheLoader;
import com.netease.mkey.util.DensityUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ImageDialogFragment extends DialogFragment {
    private ImageView ivImage;
    private ImageView closeView;
    /**
     * Holds the link passed to showImage as linkUrl, not the address the image is loaded from.
     */
    private String imageUrl;
    private Bitmap bitmap;
    private boolean hideClose;

    /**
     * Needs an existing dialog, which is why it runs from onCreateView and not earlier.
     */
    private void setBackKeyListener(){
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // 隐藏关闭按钮时，返回键交给Activity处理
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && hideClose) {
                        // Only ACTION_DOWN is consumed; the matching key-up falls through to the
                        // false branch.
                        Activity activity = getActivity();
                        if(activity != null)
                            activity.onBackPressed();

                        // Returning true stops the dialog from handling this back press itself.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Requires the inflated layout to contain iv_image and iv_close. If the view is created before
     * a bitmap has loaded, the image stays empty.
     */
    private void setupView(View view){
        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity != null){
                    // An empty link makes the tap a no-op.
                    if(!TextUtils.isEmpty(imageUrl)) {
                        WebViewActivity.launchWithOptions(activity, "", imageUrl, true, true, false);
                    }
                }
            }
        });
        closeView = (ImageView) view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });
        // Both branches set visibility explicitly, so the button always follows the current
        // hideClose value.
        if(hideClose) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }
        if(bitmap != null) {
            ivImage.setImageBitmap(bitmap);
        }
    }

    /**
     * dismiss can throw, for example after the host's state is saved. Any throwable is printed and
     * swallowed, so callers can invoke this at any time.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void makeWindowTransparent() {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not showing as a dialog, so each step is guarded.
        Window window = dialog == null ? null : dialog.getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The fragment flag covers dialogs created later, and the dialog calls cover the current one,
     * including taps outside it.
     */
    public void setNotCancelable() {
        this.setCancelable(false);
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_migrate_to_gl, container, false);
//        这个dialog，没有title
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // requestFeature has to run before the dialog's content is set, and DialogFragment
            // sets that content only after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        makeWindowTransparent();
//        不能取消
        setNotCancelable();
        setBackKeyListener();
        setupView(view);
        return view;
    }


    /**
     * Returns null without loading anything if fragmentManager is null. Disposing the returned
     * handle before the load completes means the dialog is never shown.
     */
    public Disposable showImage(FragmentManager fragmentManager, final String linkUrl, final String imageUrl, boolean hideClose) {
        if(fragmentManager == null) return null;
        this.imageUrl = linkUrl;
        this.hideClose = hideClose;
        BitmapCacheLoader.BitmapRequest req = new BitmapCacheLoader.BitmapRequest();
        req.url = imageUrl;
        // The requested pixel sizes depend on the screen density that DensityUtil applies.
        req.width = DensityUtil.dpToPx(290.0F);
        req.height = DensityUtil.dpToPx(435.0F);
        Disposable disposable = BitmapCacheLoader.loadBitmap(req).compose(RxSchedulers.getIoTransformer()).subscribe(new Consumer<Bitmap>() {
            public void accept(Bitmap result) throws Exception {
                // show can throw if the manager has already saved its state; the exception is
                // printed and the dialog is skipped.
                try {
                    bitmap = result;
                    show(fragmentManager, ImageDialogFragment.class.getSimpleName());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            // Load errors are dropped, so a failed load simply shows nothing.
            public void accept(Throwable throwable) throws Exception {
            }
        });


        return disposable;
    }
}
