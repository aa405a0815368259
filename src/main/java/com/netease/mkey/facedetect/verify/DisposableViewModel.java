/*
 * Android view model that collects RxJava subscriptions through addTask and, when it is cleared,
 * disposes every collected subscription that is not already disposed, then empties the list.
 */
package com.netease.mkey.facedetect.verify;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.util.CollectionUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DisposableViewModel extends AndroidViewModel {

    private final List<Disposable> tasks = new ArrayList<>();

    public DisposableViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (tasks != null) {
            for (int index = 0; index < tasks.size(); index++) {
                Disposable task = tasks.get(index);
                if (task != null && !task.isDisposed()) {
                    task.dispose();
                }
            }
            tasks.clear();
        }
    }

    /**
     * Subclasses pass each subscription they start here, so onCleared can dispose it if it is
     * still running when the view model goes away.
     */
    public void addTask(Disposable task) {
        CollectionUtils.addOrRemove(tasks, task, true);
    }
}
