// Stand-in for the Tencent OCR SDK (no registry serves it): starts the camera page's preview once its
// texture view has a surface.
package com.tencent.ocr.sdk.holder;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.tencent.ocr.sdk.fragment.BaseFragment;

public class CameraSurfaceListener implements TextureView.SurfaceTextureListener {
    private final BaseFragment fragment;

    public CameraSurfaceListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        fragment.startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
