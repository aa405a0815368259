/*
 * Connects a TextureRenderer to the recorder's frame-processor hook. It registers itself with the
 * recorder when one is given, ignores per-frame byte callbacks, and passes render and release
 * calls to the renderer. Those calls issue GLES calls, so they need a current GL context on the
 * calling thread.
 */
package com.netease.mkey.facedetect.render;

import android.content.Context;

import com.netease.glav.record.MediaRecord;
import com.netease.glav.record.cameraview.Frame;
import com.netease.glav.record.cameraview.FrameProcessor;

public class FrameRenderProcessor implements FrameProcessor {

    private TextureRenderer renderer;

    public FrameRenderProcessor(Context context, MediaRecord recorder){
        renderer = new TextureRenderer(context);
        if(recorder!=null){
            recorder.addFrameProcessor(this);
        }

    }

    @Override
    public void process(Frame frame, byte[] originData, long timestamp) {

    }

    public void releaseFramebuffers(){
        if (renderer != null) {
            renderer.release();
        }
    }

    /**
     * Returns the id of the offscreen texture just drawn, or -1 when width or height is not
     * positive. inverse is passed on as the mirror flag.
     */
    public int render(int textureId, int width, int height, int rotation, boolean inverse){
        return renderer.process2(textureId, width, height, rotation, inverse);
    }
}
