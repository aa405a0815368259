/*
 * Packages thread backtrace snapshots and hands them to zip-and-upload. Each snapshot is a
 * timestamped folder under the upload path holding copied metadata files and a backtrace.stack
 * file. That file is either captured natively for a thread id or written from a string the caller
 * supplies. JSON extension commands are routed to the capture path or to the game-thread heartbeat
 * manager, and events are forwarded to the user's registered callback. The single shared instance
 * keeps a success counter, which is checked against a limit on the limited capture path.
 */
package com.netease.androidcrashhandler;

import android.os.Build;

import com.netease.androidcrashhandler.GameThreadHeartBeat.GameThreadHeartBeatManager;
import com.netease.androidcrashhandler.callback.NTEventOccurCallBack;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

import org.json.JSONObject;

public class CrashHunterCore {

    /**
     * Eagerly created single instance; the private constructor keeps getInstance the only way to
     * reach it.
     */
    private static CrashHunterCore sCrashHunterCore = new CrashHunterCore();

    /**
     * Cap on successful captures through captureThreadBackTraceLimit; at the default of 0 that
     * path returns at once until a positive limit is set.
     */
    private long captureThreadBackTraceLimit = 0;
    private CrashHunterCore() {
    }

    /**
     * Counts only successful limited captures and is never reset here.
     */
    private long captureThreadCount = 0;

    public void setCaptureThreadBackTraceLimit(long captureThreadBackTraceLimit) {
        this.captureThreadBackTraceLimit = captureThreadBackTraceLimit;
    }

    public static CrashHunterCore getInstance() {
        return sCrashHunterCore;
    }

    /**
     * With a limit of 3, the fourth call after three successes returns without capturing; a failed
     * capture does not use up a slot.
     */
    public void captureThreadBackTraceLimit(long tid) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");
        if(captureThreadCount >= captureThreadBackTraceLimit) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] thread snapshot count is over limit");
            return;
        }
        if(captureThreadBackTrace(tid)) {
            captureThreadCount++;
        }
    }

    /**
     * Calling this directly bypasses the limit and the counter; returns whether the native capture
     * succeeded.
     */
    public boolean captureThreadBackTrace(long tid) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");
        // On API 21 and below it returns false before creating any folder.
        if (android.os.Build.VERSION.SDK_INT <= 21) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] not support");
            return false;
        }

        // The folder name carries the current time in milliseconds, so each call gets its own
        // folder.
        File saveDir = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // Copies the current DiInfo file and the parameter file so the snapshot carries the same
        // metadata as other uploads.
        CUtil.copyFile(InitProxy.sUploadFilePath + '/' + DiInfo.sCurFileName,
                saveDir.getAbsolutePath() + '/' + DiInfo.sCurFileName);
        CUtil.copyParamFile(saveDir.getAbsolutePath());
        File backTraceFile = new File(saveDir.getAbsoluteFile(), "backtrace.stack");
        // Native capture writes into backtrace.stack, with the frame count capped by the thread
        // snapshot setting in ConfigCore.
        boolean isSucc = AndroidCrashHandler.getInstance().captureStackBackTrace(backTraceFile.getAbsolutePath(),
                tid, ConfigCore.getInstance().getThreadSnapshotFrameMax());

        if (!isSucc) {
            LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] capture fail");
            saveDir.delete();
        }


        // Hardened builds get the decode dump in the folder whether or not the capture succeeded.
        if (InitProxy.getInstance().isIsHardened()) {
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(saveDir.getAbsolutePath());
        }

        // Only a successful capture is zipped and uploaded.
        if (isSucc) {
            ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT", saveDir.getAbsolutePath(), InitProxy.sUploadFilePath);
        }
        return isSucc;

    }

    /**
     * Has no SDK check and no limit, and never touches the counter.
     */
    public void sendThreadBackTrace(String backTrace) {
        LogUtils.i("trace", "CrashHunterProxy [captureThreadBackTrace] start");


        File saveDir = new File(InitProxy.sUploadFilePath, "BACKTRACE_SNAPSHOT_" + System.currentTimeMillis());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        CUtil.copyFile(InitProxy.sUploadFilePath + '/' + DiInfo.sCurFileName,
                saveDir.getAbsolutePath() + '/' + DiInfo.sCurFileName);
        CUtil.copyParamFile(saveDir.getAbsolutePath());
        // Uses the same file name as the native capture path, so both kinds of snapshot package
        // alike.
        CUtil.str2File(backTrace, saveDir.getAbsolutePath(), "backtrace.stack");


        if (InitProxy.getInstance().isIsHardened()) {
            AndroidCrashHandler.getInstance().dumpUnisecDecodeFile(saveDir.getAbsolutePath());
        }

        ZipProxy.getInstance().zipAndUploadTypeFile("BACKTRACE_SNAPSHOT", saveDir.getAbsolutePath(), InitProxy.sUploadFilePath);
    }

    /**
     * With no callback registered, the event is dropped; anything thrown while forwarding is
     * caught and printed, so the caller never sees it.
     */
    public void callbackToUser(int eventType, JSONObject jsonObject) {
        NTEventOccurCallBack ntEventOccurCallBack = NTCrashHunterKit.sharedKit().getNTEventOccurCallBack();
        if (ntEventOccurCallBack != null) {
            try {
                ntEventOccurCallBack.onNTEventOccurCallBack(eventType, jsonObject.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects JSON such as {"methodId":"captureThreadBacktrace","tid":1234}, which triggers a
     * limited capture of thread 1234. Malformed JSON is caught, and an unknown or missing methodId
     * (optString gives "") falls to default and does nothing.
     */
    public void extendFuncHandler(String extendParamJson) {
        try {
            JSONObject jsonObject = new JSONObject(extendParamJson);
            String method = jsonObject.optString("methodId");
            switch (method) {
                case "detectANR":
                    // A missing "enabled" reads as false, so the plugin is disabled.
                    boolean enabled = jsonObject.optBoolean("enabled");
                    if (enabled) {
                        GameThreadHeartBeatManager.getInstance().startPlugin();
                    } else {
                        GameThreadHeartBeatManager.getInstance().disablePlugin();
                    }
                    break;
                case "captureThreadBacktrace":
                    // A missing tid reads as 0.
                    captureThreadBackTraceLimit(jsonObject.optLong("tid"));
                    break;
                case "suspendDetectANR":
                    boolean suspend = jsonObject.optBoolean("suspend");
                    GameThreadHeartBeatManager.getInstance().suspendOrResumeGameThreadHeartBeat(suspend);
                    break;
                default:
                    break;
            }
        }  catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
