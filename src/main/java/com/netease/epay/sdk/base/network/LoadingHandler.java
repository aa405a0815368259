/*
 * Shows and hides a loading fragment tagged "netLoading" on a FragmentActivity, with dismissals
 * scheduled on a main-looper Handler. Each scheduled dismissal is a Message whose what is the
 * activity's identity hash, so removeMessages with that id cancels whatever dismissal is pending
 * for that activity. showLoading shows the loader only when no "netLoading" fragment is present,
 * then queues a one-minute timeout dismissal that also reports an exception when it fires.
 * dismissLoading and dismissLoadingAppend replace any pending dismissal with a new delayed one,
 * while dismissRightNow cancels it and hides the loader at once.
 */
package com.netease.epay.sdk.base.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import epay.diagnostic.LoadingDelayProvider;

import java.util.List;

public class LoadingHandler {
    /**
     * Delay of the timeout queued by showLoading; dismissDelayed treats a delay equal to this
     * value as that timeout and reports it.
     */
    public static final int DELAY_MILLIS_MAX = 60 * 1000; //1分钟
    /**
     * Created lazily by getInstance under a lock on the class.
     */
    private static LoadingHandler instance;
    private Handler handler;

    public LoadingHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Message.what key for an activity; identity hash separates instances regardless of equals,
     * and every null activity shares the key 123.
     */
    private int getActivityId(Activity act) {
        if (act != null)
            return System.identityHashCode(act);
        else
            return 123;
    }

    public static LoadingHandler getInstance() {
        if (instance == null) {
            synchronized (LoadingHandler.class) {
                if (instance == null) {
                    instance = new LoadingHandler();
                }
            }
        }
        return instance;
    }

    /**
     * The Runnable becomes the Message callback, so the handler runs it on the main thread after
     * delayMillis; the what code only tags it for removal.
     */
    public void dismissDelayed(final FragmentActivity act, long delayMillis) {
        if (act == null || act.getSupportFragmentManager() == null) return;
        if (handler != null) {
            Message msg = Message.obtain(handler, new Runnable() {
                @Override
                public void run() {
                    // Also true when dismissLoadingAppend is called with 60000 ms, so that path
                    // reports too.
                    if (delayMillis == DELAY_MILLIS_MAX) {
                        ExceptionUtil.handleException(new Throwable(), "EP01F1_P");
                    }
                    LogicUtil.dismissLoading("netLoading", act);
                }
            });
            //msg.what 取 act 的标识，用于区分是哪个act的消息
            msg.what = getActivityId(act);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Removing first means repeated calls keep a single pending dismissal; this also cancels the
     * one-minute timeout, which is replaced by a 150 ms dismissal.
     */
    public void dismissLoading(final FragmentActivity act) {
        if (handler != null)
            handler.removeMessages(getActivityId(act));
        dismissDelayed(act, 150);
    }

    /**
     * dismissLoading for the activity now in front.
     */
    public void dismissLoading() {
        // instanceof is false for null, so without a current FragmentActivity nothing happens.
        Activity current = FrameworkActivityManager.getInstance().currentActivity();
        if (current instanceof FragmentActivity) {
            dismissLoading((FragmentActivity) current);
        }
    }

    /**
     * Like dismissLoading(act) but with the caller's delay, e.g. 500 ms.
     */
    public void dismissLoadingAppend(final FragmentActivity act, long delayMillis) {
        if (handler != null)
            handler.removeMessages(getActivityId(act));
        dismissDelayed(act, delayMillis);
    }


    /**
     * Runs on the calling thread; it does not dismiss if handler is null.
     */
    public void dismissRightNow(final FragmentActivity act) {
        if (act == null || act.getSupportFragmentManager() == null) return;
        if (handler != null) {
            handler.removeMessages(getActivityId(act));
            LogicUtil.dismissLoading("netLoading", act);
        }
    }

    /**
     * Returns the first fragment tagged "netLoading" that is a LoadingFragment, or null; act must
     * not be null.
     */
    public LoadingFragment getCurrentLoadingFragment(FragmentActivity act){
        List<Fragment> fragments = act.getSupportFragmentManager().getFragments();
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && "netLoading".equals(fragment.getTag()) && fragment instanceof LoadingFragment) {
                return (LoadingFragment)fragment;
            }
        }
        return null;
    }

    /**
     * The delay before the loader appears is looked up per path.
     */
    public void showLoading(FragmentActivity act, String path) {
        showLoading(path, LoadingDelayProvider.getInstance().getDelayMillis(act, path), act);
    }

    /**
     * No path and zero delay.
     */
    public void showLoading(FragmentActivity act) {
        showLoading(null, 0, act);
    }

    public void showLoading(final String path, final long delayMillis, final FragmentActivity act) {
        LogUtil.i("LoadingHandler #showLoading url=%s, delayMillis=%s act=%s", path, delayMillis, act);
        if (act == null || act.getSupportFragmentManager() == null) return;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // Any fragment with the tag counts here, whatever its type.
        List<Fragment> fragments = act.getSupportFragmentManager().getFragments();
        boolean isLoading = false;
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            if (fragments.get(i) != null && "netLoading".equals(fragments.get(i).getTag())) {
                isLoading = true;
                break;
            }
        }
        LogUtil.i("LoadingHandler #showLoading url=%s, isLoading:%s", path,isLoading);
        // Removing here cancels a pending short dismissal from a just-finished request, so
        // back-to-back requests keep the existing loader up; its timeout is cancelled as well.
        if (isLoading) {
            //说明atc上有Loading弹起，则本次showLoading不被允许;
            //但是有则移除，为了前个Loading消息被移除，后个Loading消息才能有效
            handler.removeMessages(getActivityId(act));
            return;
        }
        LogicUtil.showLoading(path, delayMillis, "netLoading", act);
        // Fallback: if no dismiss call arrives within a minute, the loader is hidden and the
        // exception is reported.
        dismissDelayed(act, DELAY_MILLIS_MAX);
    }

}
