package com.netease.mkey.facedetect.verify;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Rx disposables started by subclasses and disposes any that are still live when the
 * ViewModel is cleared.
 */
public class DisposableViewModel extends AndroidViewModel {

    private final List<i.a.m.b> tasks = new ArrayList<>();

    public DisposableViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (tasks != null) {
            for (int index = 0; index < tasks.size(); index++) {
                i.a.m.b task = tasks.get(index);
                // Skips tasks that are already disposed, so each one is disposed at most once
                // here.
                if (task != null && !task.f()) {
                    task.c();
                }
            }
            tasks.clear();
        }
    }

    public void addTask(i.a.m.b task) {
        // Adds through CollectionUtils with the add flag set to true.
        CollectionUtils.addOrRemove(tasks, task, true);
    }
}
