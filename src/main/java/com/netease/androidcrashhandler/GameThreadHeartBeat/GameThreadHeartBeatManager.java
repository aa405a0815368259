/*
 * Drives the native game-thread heartbeat and freeze detection and uploads what it produces.
 * enablePlugin checks the device and build, then configures the native side with a fresh action
 * folder. startPlugin only has an effect once enablePlugin has passed. sendBackTrace uploads a
 * filled folder, then either disables detection after the configured count or gives the native
 * side a new folder. disablePlugin records a cool-down time that blocks startPlugin for 6 seconds.
 */
package com.netease.androidcrashhandler.GameThreadHeartBeat;

import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.di.DiInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CEmulatorDetector;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.io.File;

public class GameThreadHeartBeatManager {

    private static GameThreadHeartBeatManager INSTANCE = new GameThreadHeartBeatManager();
    /**
     * Absolute path of the folder the native side currently writes into; updateActionDir replaces
     * it.
     */
    private String mActionDir = "";
    /**
     * Number of uploads after which detection is disabled; set only by enablePlugin.
     */
    private int mDetectionCount = 0;
    /**
     * Never reset here, so once it reaches the count, each later send disables again.
     */
    private int mSendCount = 0;
    private boolean mIsEnable = false;
    private boolean mStart = false;
    /**
     * Time of the last disable; 0 means detection was never disabled.
     */
    private long mCoolTime = 0;

    private GameThreadHeartBeatManager() {
    }

    public static GameThreadHeartBeatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns silently on an emulator, below Android O, on a hardened build, or unless the loaded
     * library type is arm64-v8a; mIsEnable then stays false.
     */
    public void enablePlugin(int intervalTime, boolean isFreezeDetect, int count) {
        LogUtils.i("trace", "GameThreadHeartBeatManager [enablePlugin] start");
        if (CEmulatorDetector.detectLocal(NTCrashHunterKit.sharedKit().getContext()) || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (InitProxy.getInstance().isIsHardened() == true) {
            return;
        }

        if ("arm64-v8a".equals(AndroidCrashHandler.getInstance().getSoLoadingType()) == false) {
            return;
        }
        mDetectionCount = count;
        // The folder is created before it is passed down, so the native side writes into one that
        // already exists.
        updateActionDir();
        mIsEnable = true;
        LogUtils.i("trace", "GameThreadHeartBeatManager [enablePlugin] actionDir=" + mActionDir);
        AndroidCrashHandler.getInstance().enableGameThreadHeartBeat(true, isFreezeDetect, intervalTime, mActionDir, CUtil.getOriginalSoPath());
    }

    /**
     * For example, after a disable at t, a call at t+5000 is ignored and one at t+6000 proceeds;
     * mStart prevents a second native start.
     */
    public void startPlugin() {
        // Ignore restarts within a short cool-down after the plugin was disabled
        if (mCoolTime > 0 && (System.currentTimeMillis() - mCoolTime < (6 * 1000))) {
            return;
        }
        if (mStart == false && mIsEnable == true) {
            mStart = true;
            LogUtils.i("trace", "GameThreadHeartBeatManager [startPlugin] start");
            AndroidCrashHandler.getInstance().startGameThreadHeartBeat();
        }
    }


    /**
     * Records the cool-down and tells the native side to disable even if detection never started;
     * mIsEnable stays true, so startPlugin can restart it after the cool-down.
     */
    public void disablePlugin() {
        if (mStart) {
            mStart = false;
        }
        mCoolTime = System.currentTimeMillis();
        AndroidCrashHandler.getInstance().enableGameThreadHeartBeat(false, false, 0, mActionDir, CUtil.getOriginalSoPath());
    }

    /**
     * With a count of 2, the first send makes the counter 1 and hands over a new folder; the
     * second makes it 2 and disables detection.
     */
    public void sendBackTrace(String dir) {
        LogUtils.i("trace", "CrashHunterProxy [sendBackTrace] start");


        File saveDir = new File(dir);
        if (!saveDir.exists()) {
            LogUtils.w("trace", "CrashHunterProxy [sendBackTrace] dir not exist");
            return;
        }

        CUtil.copyFile(InitProxy.sUploadFilePath + '/' + DiInfo.sCurFileName,
                saveDir.getAbsolutePath() + '/' + DiInfo.sCurFileName);
        CUtil.copyParamFile(saveDir.getAbsolutePath());

        ZipProxy.getInstance().zipAndUploadTypeFile("SNAPSHOT", saveDir.getAbsolutePath(), InitProxy.sUploadFilePath);
        ++mSendCount;
        if (mSendCount >= mDetectionCount) {
            disablePlugin();
        } else {
            AndroidCrashHandler.getInstance().updateGameThreadActionDir(updateActionDir());
        }
    }

    /**
     * Process id plus milliseconds in the name keep the folders apart across processes and calls.
     */
    public String updateActionDir() {
        File saveDir = new File(InitProxy.sUploadFilePath, "GAME_THREAD_HEART_BEAT_" +
                android.os.Process.myPid() + "_" + System.currentTimeMillis());
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        mActionDir = saveDir.getAbsolutePath();
        return mActionDir;
    }

    /**
     * Forwarded only after a successful enablePlugin.
     */
    public void suspendOrResumeGameThreadHeartBeat(boolean isSuspend) {
        if (mIsEnable) {
            AndroidCrashHandler.getInstance().suspendOrResumeGameFrozeDetect(isSuspend);
        }
    }
}
