/*
 * Base fragment that stays registered on the default EventBus from onCreate to onDestroy, passes
 * skin-change events to an overridable hook, and offers helpers for a modal progress dialog and
 * for messages shown by the host activity. Subclasses that override onCreate or onDestroy must
 * call super so that registration and unregistration stay paired. The helpers that use the host
 * first call isUnavailable, so they do nothing once the fragment is detached or its activity is
 * finishing. They then check the activity against each of the three base activity types in turn.
 */
package com.netease.mkey.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.activity.BaseFragmentActivity;
import com.netease.mkey.activity.BaseToolbarActivity;
import com.netease.mkey.core.BusEvent;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.SkinChangeEvent;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.log.sink.AppLogger;
import com.netease.mkey.pagelog.tracker.TrackedFragment;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.MessageDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseProgressFragment extends TrackedFragment {
  protected MessageDialog loadingDialog;
  /**
   * Set only by showProgress, so dismissProgressDialog has to be called after at least one
   * showProgress call.
   */
  private MessageDialogFragment progressDialog;

  protected void dismissProgressDialog() {
    // Allowing state loss lets the dialog close even after the host activity has saved its state.
    progressDialog.dismissAllowingStateLoss();
  }

  protected EkeyDb getDatabase() {
    return AppHolder.getApp().getDatabase();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    AppLogger.logFragmentActivityCreated(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // EventBus rejects a subscriber that has no @Subscribe method, and onEvent below is that
    // method for every subclass.
    EventBus.getDefault().register(this);
    loadingDialog = new MessageDialog(getActivity());
  }

  @Override
  public void onDestroy() {
    // Unregistering before super.onDestroy means no bus event reaches the fragment while it is
    // being torn down.
    EventBus.getDefault().unregister(this);
    AppLogger.logFragmentDestroy(this);
    super.onDestroy();
  }

  /**
   * MAIN delivery runs onDataEvent on the UI thread, so overrides can touch views directly.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(BusEvent event) {
    // Any other BusEvent subtype is ignored here.
    if(event instanceof SkinChangeEvent)
      onDataEvent(((SkinChangeEvent) event).skin);
  }

  /**
   * No-op by default; subclasses override it to apply the new skin.
   */
  protected void onDataEvent(DataStructure.SkinTheme skin) {
    return;
  }


  protected boolean isUnavailable() {
    // The null check comes before isFinishing so the call chain cannot dereference a missing
    // activity.
    return !isAdded() || getActivity() == null || getActivity().isFinishing();
  }

  /**
   * Returns false when the fragment is unavailable or the host is none of the three base activity
   * types.
   */
  protected boolean isHostLocked() {
    if(isUnavailable())
      return false;
    FragmentActivity activity = getActivity();
    if(activity instanceof BaseActivity)
      return ((BaseActivity) activity).isMessageShowing();

    if(activity instanceof BaseFragmentActivity)
      return ((BaseFragmentActivity) activity).isMessageShowing();
    if(activity instanceof BaseToolbarActivity)
      return ((BaseToolbarActivity) activity).isMessageShowing();
    return false;
  }

  protected void showProgress(String message) {
    // Each call creates a new dialog fragment and replaces the field, so only the most recently
    // shown dialog can be closed through dismissProgressDialog.
    progressDialog = MessageDialogFragment.newInstanceDefaultStyle(R.layout.dialog_progress, R.id.text,message, false);
    progressDialog.show(getFragmentManager(), "progress_dialog");
  }

  /**
   * This does not touch progressDialog. It passes the text to the host's showMessage, and does
   * nothing for an unavailable fragment or an unrecognised host.
   */
  protected void updateProgressMessage(String message) {
    if(isUnavailable())
      return;
    FragmentActivity activity = getActivity();
    if(activity instanceof BaseActivity)
      ((BaseActivity) activity).showMessage(message);
    else if(activity instanceof BaseFragmentActivity)
      ((BaseFragmentActivity) activity).showMessage(message);
    else if(activity instanceof BaseToolbarActivity)
      ((BaseToolbarActivity) activity).showMessage(message);
  }
}
