// Stand-in for the Tencent Cloud AI components' album picker (no registry serves it): it opens the
// system's image picker and hands back the picked image as Base64 (or its address only), or a cancel.
package com.tencent.could.component.common.ai.clipphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ClipPhotoHolder {
    private static final int REQUEST_ALBUM = 0x0cc1;
    private ClipPhotoEventListener listener;
    private boolean returnOnlyUri;
    public int compressLevel, upperLimitKb;
    public Point compressImageSize;

    public void setClipPhotoEventListener(ClipPhotoEventListener listener) {
        this.listener = listener;
    }

    public void setCompressLevel(int level) {
        compressLevel = level;
    }

    public void setCompressImageSize(Point size) {
        compressImageSize = size;
    }

    public void setReturnOnlyUri(boolean onlyUri) {
        returnOnlyUri = onlyUri;
    }

    public void startSelectAlbum(Activity activity, boolean clip) {
        startSelectAlbum(activity, clip, 0);
    }

    public void startSelectAlbum(Activity activity, boolean clip, int upperLimitKb) {
        this.upperLimitKb = upperLimitKb;
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            listener.onCancel();
            return;
        }
        if (returnOnlyUri) {
            listener.onSuccess(data.getData().toString());
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            listener.onSuccess(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            listener.onCancel();
        }
    }

    public void release() {
        listener = null;
    }
}
