/*
 * Holds one download's AppInfo and a list of weakly referenced AppStateListeners. setInfo replaces
 * the info and calls each live listener, dropping references whose listeners were collected. There
 * is no locking; AppDownloadManager reaches setInfo only through posts to the main thread.
 */
package com.netease.mkey.gamecenter.download;

import com.netease.mkey.gamecenter.DataStructure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadTask {
    private DataStructure.AppInfo info;
    /**
     * Weak references let a listener be garbage-collected while it is still registered here.
     */
    private ArrayList<WeakReference<AppStateListener>> listeners;

    public DownloadTask(DataStructure.AppInfo info) {
        listeners = new ArrayList<>();
        this.info = info;
    }

    /**
     * Removes through the iterator, so collected entries can be dropped mid-loop without a
     * ConcurrentModificationException.
     */
    private void notifyListeners() {
        Iterator<WeakReference<AppStateListener>> i = listeners.iterator();
        while (i.hasNext()) {
            WeakReference<AppStateListener> ref = i.next();
            if (ref.get() == null) {
                i.remove();
            } else {
                ref.get().onStateChanged(info);
            }
        }
    }

    public void removeClearedListeners() {
        Iterator<WeakReference<AppStateListener>> i = listeners.iterator();
        while (i.hasNext()) {
            WeakReference<AppStateListener> ref = i.next();
            if (ref.get() == null) {
                i.remove();
            }
        }
    }

    public DataStructure.AppInfo getInfo() {
        return info;
    }

    /**
     * Matches by identity, so registering the same listener twice adds only one entry.
     */
    public void addListener(AppStateListener listener) {
        for (WeakReference<AppStateListener> ref : listeners) {
            if (ref.get() != null && ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(AppStateListener listener) {
        Iterator<WeakReference<AppStateListener>> i = listeners.iterator();
        while (i.hasNext()) {
            WeakReference<AppStateListener> ref = i.next();
            if (ref.get() != null && ref.get() == listener) {
                i.remove();
                // At most one entry can match, because addListener never adds duplicates.
                return;
            }
        }
    }

    public void setInfo(DataStructure.AppInfo info) {
        this.info = info;
        notifyListeners();
    }
}
