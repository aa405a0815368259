/*
 * Copies an external OES texture, such as a camera frame, into offscreen RGBA textures,
 * alternating between two so the previous frame stays available next to the current one. process2
 * drives the work. It calls configure to store the size, then lazily creates the shader program,
 * the framebuffer/texture pair and the vertex buffers. It then advances the ring index, draws a
 * full-screen triangle strip into that slot's framebuffer and returns the slot's texture id. Every
 * method that touches GLES20 needs a current GL context on the calling thread, and release must
 * run on that thread before the context goes away.
 */
package com.netease.mkey.facedetect.render;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.netease.aoe.ShaderUtils;
import com.netease.glav.opengl.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRenderer {

    /**
     * The last configured output size, rotation and mirror flag. width and height are already
     * swapped according to rotation.
     */
    private int width = 0;
    private int height = 0;
    private int rotation = 0;
    private boolean mirrored = false;

    /**
     * Set by configure when the output size changes, and consumed by createFramebuffers, which
     * rebuilds the textures at the new size.
     */
    private boolean sizeChanged = false;

    /**
     * Parallel arrays with textureCount entries; slot i renders into textureIds[i] through
     * framebufferIds[i]. Both are null before the first draw and after a release.
     */
    protected int[] framebufferIds = null;
    protected int[] textureIds = null;

    /**
     * 0 means no program has been created yet; the attribute and uniform locations below are only
     * valid while programId is positive.
     */
    private int programId = 0;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;

    private FloatBuffer vertexBuffer = null;
    private FloatBuffer texCoordBuffer = null;

    private float[] pendingVertexData = null;
    private float[] pendingTexCoordData = null;

    /**
     * A ring of two slots. currentIndex is -1 until the first frame, then goes 0, 1, 0, 1 and so
     * on.
     */
    private int textureCount = 2;
    private int currentIndex = -1;
    /**
     * Becomes true once the second frame has been drawn, meaning the other slot holds a real
     * earlier frame.
     */
    private boolean hasHistory = false;

    /**
     * The same array is overwritten and returned by every getOutputTextures call, so callers that
     * keep the values must copy them.
     */
    private int[] outputTextures = new int[]{-1, -1};

    private String fragmentShaderSource =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n" +
                    "uniform samplerExternalOES sTexture;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
                    "}";
    private String vertexShaderSource =
            "attribute vec4 aPosition;\n" +
                    "precision mediump float;\n" +
                    "attribute vec2 aTexCoord;\n" +
                    "varying vec2 vTexCoord;\n" +
                    "void main() {\n" +
                    "    vTexCoord = aTexCoord;\n" +
                    "    gl_Position = aPosition;\n" +
                    "}";

    public TextureRenderer(Context context) {

    }

    /**
     * Rebuilds the framebuffers when the size changed, and creates them when none exist. On later
     * frames of the same size it does nothing.
     */
    private void createFramebuffers(){
        if(sizeChanged){
            releaseFramebuffers();
        }
        if(framebufferIds == null){
            framebufferIds = new int[textureCount];
            textureIds = new int[textureCount];
            GLES20.glGenFramebuffers(textureCount, framebufferIds, 0);
            GLES20.glGenTextures(textureCount, textureIds, 0);
            for(int i=0;i<textureCount;i++){
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
                // Passing null data allocates width x height RGBA storage without uploading any
                // pixels.
                GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        width,
                        height,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null
                );
                // Linear filtering plus clamp-to-edge wrapping; GLES 2.0 needs clamp-to-edge for
                // textures whose sides are not powers of two.
                GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR
                );
                GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR
                );
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE
                );
                GLES20.glTexParameteri(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE
                );
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[i]);
                // Attaches the texture as the colour target, so drawing while this framebuffer is
                // bound fills textureIds[i].
                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        textureIds[i],
                        0
                );
                // Unbinds both objects, so GL calls made later outside this class do not change
                // them.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    /**
     * Compiles the shader pair once and caches the attribute and uniform locations that process2
     * uses every frame.
     */
    private void createProgram(){
        if(programId<=0){
            programId = ShaderUtils.createProgram(vertexShaderSource, fragmentShaderSource);
            positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoord");
            textureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
        }
    }

    /**
     * Allocates direct buffers in native byte order, 4 bytes per float, because
     * glVertexAttribPointer reads client arrays from native memory. They are filled once from
     * TextureRotationUtil.
     */
    private void updateBuffers(){
        if(vertexBuffer == null){
            float[] vertexData = TextureRotationUtil.VertexData;
            vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            vertexBuffer.put(vertexData).position(0);
        }
        if(texCoordBuffer == null){
            float[] texCoordData = TextureRotationUtil.TextureVertexData;
            texCoordBuffer = ByteBuffer.allocateDirect(texCoordData.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            texCoordBuffer.put(texCoordData).position(0);
        }
        // Each pending array, when set, is copied in once and then nulled, so the copy happens on
        // only one frame.
        if(pendingVertexData != null && texCoordBuffer != null){
            texCoordBuffer.clear();
            texCoordBuffer.put(pendingVertexData).position(0);
            pendingVertexData = null;
        }
        if(pendingTexCoordData != null && vertexBuffer != null){
            vertexBuffer.clear();
            vertexBuffer.put(pendingTexCoordData).position(0);
            pendingTexCoordData = null;
        }
    }

    /**
     * Deletes both arrays of GL objects and nulls them, so the next process2 rebuilds them.
     * Clearing sizeChanged prevents a second delete.
     */
    public void releaseFramebuffers(){
        if(textureIds!=null){
            GLES20.glDeleteTextures(textureCount, textureIds, 0);
            textureIds = null;
        }
        if(framebufferIds!=null){
            GLES20.glDeleteFramebuffers(textureCount, framebufferIds, 0);
            framebufferIds = null;
        }
        sizeChanged = false;
    }

    public void releaseProgram(){
        if(programId > 0){
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }

    // 纹理轮流使用：[0] 为上一帧纹理（尚无时为 -1），[1] 为当前帧纹理
    public int[] getOutputTextures(){
        outputTextures[0] = hasHistory ? textureIds[(currentIndex + 1) % textureCount] : -1;
        outputTextures[1] = currentIndex>=0 ? textureIds[currentIndex] : -1;
        return outputTextures;
    }

    /**
     * Frees the framebuffers, textures and program. A later process2 recreates all of them.
     */
    public void release(){
        releaseFramebuffers();
        releaseProgram();
    }

    /**
     * Draws textureId into the next ring slot and returns that slot's texture id, or -1 when the
     * configured size is not positive.
     */
    public int process2(int textureId, int width, int height, int rotation, boolean mirrored){
        configure(width, height, rotation, mirrored);

        // Returns before any GL object is created or the ring index moves, so an invalid size
        // leaves the renderer untouched.
        if(this.width<=0 || this.height<=0){
            return -1;
        }

        createProgram();
        createFramebuffers();
        updateBuffers();

        // Advances the ring first, so the slot written now is the one getOutputTextures reports as
        // the current frame.
        currentIndex = (currentIndex + 1) % textureCount;

        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[currentIndex]);
        GLES20.glUseProgram(programId);
        GLES20.glEnableVertexAttribArray(positionLocation);
        vertexBuffer.position(0);
        // Two floats per vertex, tightly packed (stride 0), read from position 0 of each buffer.
        GLES20.glVertexAttribPointer(
                positionLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                vertexBuffer
        );
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(
                texCoordLocation,
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                texCoordBuffer
        );
        // With -1 no external texture is bound, yet the quad is still drawn.
        if(textureId!=-1){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }
        // Four vertices in a triangle strip cover the whole viewport with one quad.
        GLES20.glDrawArrays(
                GLES20.GL_TRIANGLE_STRIP,
                0,
                4
        );
        // Resets attribute, texture, framebuffer and program bindings so other GL users on the
        // same context start from a clean state.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        // The second frame lands in slot 1; from then on the other slot always holds the previous
        // frame.
        if(!hasHistory && currentIndex>=1){
            hasHistory = true;
        }

        int[] outTextures = getOutputTextures();
        return outTextures[1];
    }

    /**
     * When rotation is 1 the size is kept as given; for any other value width and height are
     * swapped. For example, 640x480 with rotation 0 becomes width 480 and height 640. A change of
     * rotation or mirror flag alone updates those fields but does not mark the framebuffers for
     * rebuild.
     */
    public void configure(int width, int height, int rotation, boolean mirrored){
        boolean swap = rotation == 1;
        int w = swap ? width : height;
        int h = swap ? height : width;
        if(this.width != w || this.height != h || this.rotation != rotation || this.mirrored != mirrored){
            // Compares the old width and height against the new ones.
            this.sizeChanged = this.width != w || this.height != h;
            this.width = w;
            this.height = h;
            this.rotation = rotation;
            this.mirrored = mirrored;
        }
    }
}
