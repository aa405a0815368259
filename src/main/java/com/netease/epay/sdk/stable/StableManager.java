/*
 * Decides from the remote demotion config whether the third-party stability monitor runs, and
 * attaches it to or detaches it from an Activity. The first enter call that gets past
 * shouldIntercept reads BaseData.sCfgData. It builds a MonitorConfig with crash and/or block
 * monitoring and initialises MonitorManager. Each enter then attaches the monitor when crash
 * checking was turned on, and exit detaches it only if an earlier enter attached it. Every public
 * entry point does nothing while SdkConfig.enableCrashCheck is false or plugin mode is supported.
 */
package com.netease.epay.sdk.stable;

import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.controller.ControllerRouter;

import stability.monitor.runtime.collect.core.CrashCallback;
import stability.monitor.runtime.collect.core.MonitorConfig;
import stability.monitor.runtime.collect.core.MonitorManager;

public class StableManager {
  private static StableManager INSTANCE;

  private boolean isEnableCrashCheck;
  private boolean inited;
  private boolean entered;

  private StableManager() {
  }

  public static StableManager getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new StableManager();

    }
    return INSTANCE;
  }

  public void enter(Context context) {
    if (shouldIntercept()) {
      return;
    }
    // This block runs once: inited is set even when no config is present, so a config that appears
    // in BaseData later is never read.
    if (!inited) {
      /**
       * 获取防御系统开关
       */
      DemoteCfgData cfgData = BaseData.sCfgData;
      if (cfgData != null) {
        DemoteCfgData.StabilityMonitorRuleResult stabilityMonitorRuleResult = cfgData.stabilityMonitor;
        if (stabilityMonitorRuleResult != null) {
          // The flag follows only whether the rule object exists. When both enableJavaCrash and
          // enableBlock are false, initRumtimeCollect builds no config, but enter still calls
          // MonitorManager.enter.
          isEnableCrashCheck = true;
          initRumtimeCollect(stabilityMonitorRuleResult);
        }
      }
      inited = true;
    }
    if (isEnableCrashCheck && context != null) {
      MonitorManager.getInstance().enter(context);
      entered = true;
    }
  }

  private void initRumtimeCollect(DemoteCfgData.StabilityMonitorRuleResult stabilityMonitorRuleResult) {
    if (shouldIntercept()) {
      return;
    }
    if (stabilityMonitorRuleResult.enableJavaCrash || stabilityMonitorRuleResult.enableBlock) {
      MonitorConfig.Builder builder = MonitorConfig.Builder.newBuilder();

      if (stabilityMonitorRuleResult.enableJavaCrash) {
        builder.setJavaCrashEnabled(true);
        builder.setCrashDisposer(new DefaultEpayDisposer());
        builder.setCrashCallback(new CrashCallback());
      } else {
        builder.setJavaCrashEnabled(false);
      }
      if (stabilityMonitorRuleResult.enableBlock) {
        builder.setBlockEnabled(true);
        builder.setBlockDisposer(new BlockDisposer());
        builder.setBlockThreshold(stabilityMonitorRuleResult.blockThreshold);
      } else {
        builder.setBlockEnabled(false);
      }

      MonitorConfig monitorConfig = builder.build();
      MonitorManager.getInstance().init(monitorConfig);
    }
  }

  public void exit() {
    if (shouldIntercept()) {
      return;
    }
    // entered keeps MonitorManager.exit from being called without a matching enter, and it is
    // cleared so a second exit does nothing.
    if (entered) {
      /**
       * 防御器离开所在的Activity
       */
      MonitorManager.getInstance().exit();
      entered = false;
    }

  }

  private boolean shouldIntercept() {
    if (!SdkConfig.enableCrashCheck) {
      return true;
    }
    if (ControllerRouter.supportPluginMode()) {
      return true;
    }
    return false;
  }

}
