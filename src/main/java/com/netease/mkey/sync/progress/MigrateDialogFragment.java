/*
 * Shows a migration progress dialog whose bar fills on its own from 10% to 96%, then closes it
 * once the caller reports the end. onViewCreated records the start time and starts an RxJava timer
 * that drives the bar. finishAfterMinimumTime waits until at least three seconds have passed since
 * that start. finishProgress then optionally jumps to 100% and dismisses one second later, and the
 * dismissal stops the timer. The callback stored by finishAfterMinimumTime runs from onDismiss.
 */
package com.netease.mkey.sync.progress;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MigrateDialogFragment extends DialogFragment {
    private ProgressBar progressBar;
    private TextView progressText;
    private MigrateCallback dismissCallback;
    private long startTime;

    /**
     * The finish is delayed by whatever is left of the 3000 ms minimum; for example, if 1200 ms
     * have passed, finishProgress runs 1800 ms later. startTime stays 0 until onViewCreated runs,
     * so a call before then sees a huge elapsed time and finishes at once. new Handler() binds to
     * the calling thread's looper, so this must be called on a thread that has one, such as the
     * main thread.
     */
    public void finishAfterMinimumTime(final boolean success, MigrateCallback callback) {
        this.dismissCallback = callback;
        long elapsed = System.currentTimeMillis() - startTime;

        long minimumTime = 3000;
        if (elapsed >= minimumTime) {
            finishProgress(success);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishProgress(success);
                }
            }, minimumTime - elapsed);
        }
    }

    /**
     * Set once a delayed dismiss is queued, so any later finish request returns without queuing a
     * second dismissal.
     */
    private boolean dismissScheduled = false;

    private void finishProgress(boolean success) {
        if (dismissScheduled) {
            return;
        }

        // With no view there is no bar to show 100% on, so the dialog is dismissed immediately
        // instead.
        View view = getView();
        if (null != view) {
            dismissScheduled = true;
            if (success) {
                progressBar.setProgress(100);
                progressText.setText("100%");
            }

            // Keeps the final bar state on screen for one second before closing.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 1000);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Stops the timer so it cannot touch the bar after the dialog is gone.
        if (progressTimer != null && !progressTimer.isDisposed()) {
            progressTimer.dispose();
        }

        // The fragment manager is null when the fragment is not attached, and the super call is
        // skipped then.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_sync_download_progress_dialog, container, false);
        progressBar = view.findViewById(R.id.progressbar);
        progressText = view.findViewById(R.id.tv_progress);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs the callback stored by the last finishAfterMinimumTime call; a dismissal before any
        // finish request runs none.
        if (dismissCallback != null) {
            dismissCallback.onFinished();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        WindowManager windowManager = activity.getWindowManager();
        if (null == windowManager) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (null != window) {
            // Stretches the window to the full screen width while keeping its height, and makes
            // the window background transparent so only the inflated layout is drawn.
            int width = displayMetrics.widthPixels;
            window.setLayout(width, window.getAttributes().height);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private Disposable progressTimer;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A timer that already exists, even a disposed one, means the view was created before.
        // Returning keeps the original start time and avoids a second timer.
        if (progressTimer != null) {
            return;
        }

        startTime = System.currentTimeMillis();
        // intervalRange emits the 44 values 5 to 48: the first after 1000 ms, then one every 40
        // ms. They are observed on the main thread so the callback may touch views. The last tick
        // comes at 1000 + 43 * 40 = 2720 ms, before the 3000 ms minimum.
        progressTimer = Observable.intervalRange(5, 44, 1000, 40, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long ticks) {
                // Doubling maps ticks 5 to 48 onto 10% to 96%, leaving the last step to
                // finishProgress.
                int progress = (int) (2 * ticks.longValue());
                progressBar.setProgress(progress);
                progressText.setText(String.valueOf(progress) + "%");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    public interface MigrateCallback {
        void onFinished();
    }
}
