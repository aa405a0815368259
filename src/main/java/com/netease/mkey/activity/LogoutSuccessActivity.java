/*
 * Shows the logout success screen with a three-second countdown and then sends the user back to
 * StarterActivity. The countdown's end, the close button and the back key all lead to
 * returnToStarter. The finished flag lets only the first of these start StarterActivity.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.mkey.R;


import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/** 将军令注销成功 */
public class LogoutSuccessActivity extends BaseActivity {

    /** 倒计时文本*/
    private TextView countdownText;

    /**
     * Set by the first returnToStarter call. Later calls from the timer, the back key or the close
     * button return early.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);

    private void startCountdown() {
        // interval emits 0, 1, 2, 3 at one-second steps, the first at once, and take(4) stops it
        // after the fourth. The map turns these into 3, 2, 1, 0. The 0 tick shows the last text
        // and then calls returnToStarter.
        addDisposable(Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(4L)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 3L - aLong;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (aLong != null) {
                            countdownText.setText(String.format(Locale.CHINESE, "%ds后自动返回", aLong));
                            if (aLong <= 0) {
                                returnToStarter();
                            }
                        }
                    }
                }));
    }

    private void returnToStarter() {
        if (finished.get()) {
            return;
        }

        finished.set(true);

        Intent intent = new Intent(this, StarterActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing StarterActivity in the
        // task, this screen included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.netease.mkey.StarterActivity.REACTIVATE");
        startActivity(intent);
    }

    public static void start(@Nullable Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, LogoutSuccessActivity.class);

        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Back does not simply pop this screen; it takes the same path as the end of the countdown.
     */
    @Override
    public void onBackPressed() {
        // back键
        returnToStarter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logout_success);

        setTitle("将军令注销");

        countdownText = findViewById(R.id.tv_time_count);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToStarter();
            }
        });

        startCountdown();
    }
}
