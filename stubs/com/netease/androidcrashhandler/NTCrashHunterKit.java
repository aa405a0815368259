// Stand-in for the crash-hunter SDK (com.netease.androidcrashhandler), which no registry serves.
// Called members only. It keeps the report parameters and attached files, and once hunting has
// started it catches uncaught Java exceptions, hands them to the callback, writes the report
// (parameters, files, stack) under the app's files dir in crashhunter/, then passes the exception
// on to the handler that was there before. Nothing is uploaded.
package com.netease.androidcrashhandler;

import android.content.Context;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NTCrashHunterKit {
    private static final NTCrashHunterKit sKit = new NTCrashHunterKit();

    private Context context;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<NTAssociatedFile> files = new ArrayList<>();
    private String branch;
    private JavaCrashCallBack javaCrashCallBack;
    private boolean agreed;
    private int diFreshInterval;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static NTCrashHunterKit sharedKit() {
        return sKit;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        this.javaCrashCallBack = callBack;
    }

    public void addFiles(List<NTAssociatedFile> list) {
        files.addAll(list);
    }

    public void setDiFreshTimeInterval(int seconds, boolean immediately) {
        this.diFreshInterval = seconds;
    }

    public void throughUserAgreement() {
        agreed = true;
    }

    public synchronized void startHuntingCrash() {
        if (context == null) {
            throw new IllegalStateException("init(Context) first");
        }
        if (previousHandler != null) {
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler next = previousHandler;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    if (javaCrashCallBack != null) {
                        javaCrashCallBack.crashCallBack(e);
                    }
                    writeReport(e);
                } catch (Throwable ignored) {
                }
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }

    /** The directory reports are written to. */
    public File getReportDir() {
        return new File(context.getFilesDir(), "crashhunter");
    }

    private void writeReport(Throwable e) throws Exception {
        File dir = getReportDir();
        dir.mkdirs();
        PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "javacrash_" + System.currentTimeMillis() + ".txt")));
        try {
            out.println("branch=" + branch);
            out.println("agreed=" + agreed);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.println(entry.getKey() + "=" + entry.getValue());
            }
            for (NTAssociatedFile file : files) {
                out.println("[file " + file.name + "]" + (file.path != null ? " " + file.path : ""));
                if (file.content != null) {
                    out.println(file.content);
                }
            }
            e.printStackTrace(out);
        } finally {
            out.close();
        }
    }
}
