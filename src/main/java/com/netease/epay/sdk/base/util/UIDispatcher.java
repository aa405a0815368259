/*
 * Posts runnables to the main thread through one lazily created main-looper Handler, and records
 * each post under an owner key so that cancelAll(owner) can remove every post for that owner that
 * is still pending. recordRunnable keeps weak references in a per-owner list inside a static map.
 * The owner key itself is held strongly until cancelAll removes its entry. Posts made with a null
 * owner are not recorded and cannot be cancelled through this class.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行回调到UI线程。
 */
public class UIDispatcher {
    private static Handler handler;
    /**
     * Entries are matched by owner equality. A list grows with every recorded post and is cleared
     * only by cancelAll.
     */
    private static Map<Object, List<WeakReference<Runnable>>> savedRunnables = new HashMap<>();

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static void runOnUiThread(Object owner, Runnable runnable) {
        //noinspection ConstantConditions
        if (handler == null) {
            synchronized (UIDispatcher.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        // The wrapper, not the caller's runnable, is both recorded and posted, so cancelAll
        // removes exactly the object the Handler holds.
        SafeRunnable safeRunnable = new SafeRunnable(runnable);
        //记录，以便取消
        recordRunnable(owner, safeRunnable);
        handler.post(safeRunnable);
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static void runOnUiThread(Object owner, Runnable runnable, int delayMillis) {
        //noinspection ConstantConditions
        if (handler == null) {
            synchronized (UIDispatcher.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        //记录，以便取消
        recordRunnable(owner, runnable);
        handler.postDelayed(runnable, delayMillis);
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static synchronized void cancelAll(Object owner) {
        //noinspection ConstantConditions
        if (handler == null) {
            return;
        }
        //没在管理的activity，不用此框架的可能
        if (!savedRunnables.containsKey(owner)) {
            return;
        }
        List<WeakReference<Runnable>> runnableRefList = savedRunnables.get(owner);
        if (runnableRefList == null || runnableRefList.isEmpty()) {
            return;
        }
        for (WeakReference<Runnable> runnableRef : runnableRefList) {
            if (runnableRef.get() == null) {
                continue;
            }
            // A post that is still pending is referenced by the Handler's queue, so its weak
            // reference is live. A null reference means the runnable already ran and was
            // collected.
            handler.removeCallbacks(runnableRef.get());
        }
        // Dropping the entry releases the strong reference to the owner key.
        savedRunnables.remove(owner);
    }

    private static synchronized void recordRunnable(Object owner, Runnable runnable) {
        if (owner == null) {
            return;
        }
        List<WeakReference<Runnable>> runnables;
        if (!savedRunnables.containsKey(owner)) {
            runnables = new ArrayList<>();
            savedRunnables.put(owner, runnables);
        } else {
            runnables = savedRunnables.get(owner);
        }
        if (runnables != null) {
            //以弱引用存储，owner持有引用依然存在(如Activity存在)下，内部callback执行后应可被回收以释放内存，同时可被外部cancel
            runnables.add(new WeakReference<>(runnable));
        }
    }

    public static void runOnLooperThread(Object owner, Runnable runnable, Looper looper) {
        // Runs inline when no looper is given or the caller is already on that looper's thread.
        // Otherwise it records and posts only when the target is the main looper.
        if (looper != null && looper.getThread() != Thread.currentThread()) {
            if (Looper.getMainLooper() == looper) {
                //noinspection ConstantConditions
                if (handler == null) {
                    synchronized (UIDispatcher.class) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                }
                //记录，以便取消
                recordRunnable(owner, runnable);
                handler.post(runnable);
            }
        } else {
            runnable.run();
        }
    }
}
