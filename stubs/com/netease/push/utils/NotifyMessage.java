// Stand-in for the push client SDK's NotifyMessage (com.netease.push.utils), which no registry serves:
// the members the app calls, read from the SDK broadcast's extras.
package com.netease.push.utils;

import android.content.Intent;

public class NotifyMessage {
    private String title;
    private String msg;
    private String ext;
    private String serviceType;
    private int notifyid;

    public static NotifyMessage fromIntent(Intent intent) {
        NotifyMessage m = new NotifyMessage();
        m.title = intent.getStringExtra("title");
        m.msg = intent.getStringExtra("msg");
        m.ext = intent.getStringExtra("ext");
        m.serviceType = intent.getStringExtra("service_type");
        m.notifyid = intent.getIntExtra("notifyid", 0);
        return m;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getExt() { return ext; }
    public String getServiceType() { return serviceType; }
    public int getNotifyid() { return notifyid; }

    @Override
    public String toString() {
        return "NotifyMessage(" + serviceType + ", " + notifyid + ", " + title + ", " + msg + ", " + ext + ")";
    }
}
