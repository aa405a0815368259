/*
 * Runs a fixed set of host-environment checks and returns their combined warnings. init must come
 * first: it caches the app's targetSdkVersion and rebuilds the shared static strategy list.
 * checkHost then runs each strategy in list order against one fresh WarningCollector and returns
 * what drainWarnings yields.
 */
package com.netease.epay.sdk.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import epay.diagnostic.BaseModuleCheck;
import epay.diagnostic.ContextCheck;
import epay.diagnostic.EnvironmentChecker;
import epay.diagnostic.FaceModuleCheck;
import epay.diagnostic.HostCheckStrategy;
import epay.diagnostic.LogConfigCheck;
import epay.diagnostic.MainProcessCheck;
import epay.diagnostic.MinSdkCheck;
import epay.diagnostic.NetworkChecker;
import epay.diagnostic.PackageChecker;
import epay.diagnostic.WarningCollector;
import epay.diagnostic.WarningReporter;

import java.util.ArrayList;
import java.util.List;

public class HostChecker {
    public static int targetSdkVersion;

    /**
     * Static and shared across calls; before init it is empty, so checkHost runs no checks.
     */
    private static List<HostCheckStrategy> checkerList = new ArrayList<>();

    public static String checkHost(){
        WarningReporter collector = new WarningCollector();
        for(HostCheckStrategy strategy : checkerList){
            strategy.check(collector);
        }

        return collector.drainWarnings();
    }

    public static void init(Context context){
        Context appContext = context.getApplicationContext();
        ApplicationInfo info = appContext.getApplicationInfo();
        targetSdkVersion = info.targetSdkVersion;

        // Clearing first lets repeated init calls replace the list instead of appending duplicate
        // checks.
        checkerList.clear();
        checkerList.add(new EnvironmentChecker());
        checkerList.add(new MinSdkCheck(appContext));
        checkerList.add(new FaceModuleCheck());
        checkerList.add(new BaseModuleCheck());
        checkerList.add(new NetworkChecker());
        checkerList.add(new MainProcessCheck(appContext));
        checkerList.add(new ContextCheck(appContext));
        checkerList.add(new LogConfigCheck());
        checkerList.add(new PackageChecker(appContext));
    }
}
