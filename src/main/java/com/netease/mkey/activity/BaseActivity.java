/*
 * Base of every screen. onCreate picks up the database from the application and a MessageDialog
 * bound to this screen, so subclasses can use ekeyDb only after calling super.onCreate. It tracks
 * whether the screen is in the foreground and whether a toast from showMessage is on screen, and
 * it owns at most one progress dialog. Rx work registered through addDisposable is disposed in
 * onDestroy, and the refresh menu item is routed to onRefreshAction for subclasses to override.
 */
package com.netease.mkey.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.mkey.R;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.view.RefreshActionView;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.MessageDialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's screens: the database, the dialog helper, a short message and a progress
 * dialog.
 */
public class BaseActivity extends AppCompatActivity {
    protected EkeyDb ekeyDb;
    public MessageDialog dialogHelper;
    /**
     * At most one at a time: showProgress replaces it, and dismissProgress closes it and sets it
     * back to null.
     */
    private MessageDialogFragment progressDialog;
    /**
     * Set and cleared only by the toast callbacks in showMessage; showToast leaves it unchanged.
     */
    private boolean messageShowing;
    /**
     * Disposed once in onDestroy; RxJava disposes anything added after that at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean inForeground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database object comes from the application, not from this screen.
        ekeyDb = AppHolder.getApp().getDatabase();
        dialogHelper = new MessageDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        inForeground = false;
        super.onPause();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    protected void onDestroy() {
        // Disposes all registered work before the base class tears the screen down.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * The work is disposed of when the screen is destroyed.
     */
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public boolean isNetworkAvailable() {
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The refresh item (id action_refresh) of a screen's menu was tapped.
     */
    protected void onRefreshAction(RefreshActionView refreshButton) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // Precondition: the action_refresh item's action view is a RefreshActionView, as the
            // cast requires.
            onRefreshAction((RefreshActionView) item.getActionView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isMessageShowing() {
        return messageShowing;
    }

    public void showMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.addCallback(new Toast.Callback() {
            @Override
            public void onToastShown() {
                messageShowing = true;
            }

            @Override
            public void onToastHidden() {
                messageShowing = false;
            }
        });
        toast.show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgress(String message) {
        // Closes any earlier dialog first, so only one is ever tracked.
        dismissProgress();
        progressDialog = MessageDialogFragment.newInstanceDefaultStyle(R.layout.dialog_progress, R.id.text, message, false);
        progressDialog.showSafely(getSupportFragmentManager(), "progress_dialog");
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            // dismissAllowingStateLoss lets this run even after the screen's state has been saved,
            // for example from a late background result.
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
    }
}
