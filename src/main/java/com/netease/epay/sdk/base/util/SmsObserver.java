package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {
    private Handler mHandler;
    Context mContext;
    public static final int MSG_RECEIVED_CODE = 1001;

    /**
     * With a null handler the framework calls onChange directly instead of posting it; mHandler is
     * only used to deliver the extracted code.
     */
    public SmsObserver(Handler handler, Context context) {
        super(null);
        mHandler = handler;
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Changes reported for the raw SMS table are ignored; any other SMS URI triggers an inbox
        // read.
        if (uri.toString().equals("content://sms/raw")) {
            return;
        }
        Uri inbox = Uri.parse("content://sms/inbox");
        Cursor cursor = null;
        try {
            // 按date排序查询收件箱所有短信
            cursor = mContext.getContentResolver().query(inbox, null, null, null, "date desc");
            // Only the first row, the newest message by date, is examined.
            if (cursor != null && cursor.moveToFirst()) {
                // 获取短信内容
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String code = null;
                if (!TextUtils.isEmpty(body)) {
                    // 验证短信的验证码往往是6位数字，直接对内容进行6位数字的的匹配
                    Pattern continuousNumberPattern = Pattern.compile("(\\d{6,6})");
                    Matcher m = continuousNumberPattern.matcher(body);
                    while (m.find()) {
                        code = m.group(0);
                        break;
                    }
                }
                // Code stays null when the body is empty or holds no six consecutive digits; the
                // message is still sent, with a null obj.
                if (mHandler != null) {
                    mHandler.obtainMessage(MSG_RECEIVED_CODE, code).sendToTarget();
                }
            }
        } catch (SecurityException e) {

            LogUtil.e(getClass().getName()+ "获取短信权限失败", e);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the permission failure.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 注册短信变化监听
     */
    public void registerSMSObserver() {
        Uri uri_sms = Uri.parse("content://sms");
        if (mContext != null) {
            mContext.getContentResolver().registerContentObserver(uri_sms, true, this);
        }
    }

    /**
     * 反注册短信变化，必须要和registerSMSObserver成对出现
     */
    public void unregisterSMSObserver() {
        if (mContext != null) {
            mContext.getContentResolver().unregisterContentObserver(this);
        }
        // With mHandler cleared, any later onChange skips posting a result.
        if (mHandler != null) {
            mHandler = null;
        }
    }
}
