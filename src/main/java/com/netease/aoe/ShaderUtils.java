/*
 * Java-side helpers of the face engine: rotating NV21 camera frames by 90 or 270 degrees, building
 * GLES 2.0 shader programs and uploading pictures from assets or files as 2D textures. The GL
 * helpers need a current GL context on the calling thread, and they report failure by returning 0
 * for a program or -1 for a texture instead of throwing.
 */
package com.netease.aoe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Frame and shader helpers of the face engine's Java side.
 */
public class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    /** Rotates an NV21 frame of width x height by 90 degrees clockwise. */
    public static byte[] NV21_rotate_to_90(byte[] src, int width, int height) {
        // The output has the input's length; src has to hold width*height luma bytes followed by
        // width*height/2 interleaved VU bytes.
        byte[] dst = new byte[src.length];
        int i = 0;
        // Walks source columns left to right and, in each, rows bottom to top: a 4x2 luma of rows
        // a b c d and e f g h comes out as e a f b g c h d, an image 2 wide and 4 tall.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[i++] = src[y * width + x];
            }
        }
        int frame = width * height;
        // Chroma has half the rows, and each VU pair spans two columns, so x steps by 2 and each
        // pair is copied whole with V before U.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                dst[i++] = src[frame + y * width + x];
                dst[i++] = src[frame + y * width + x + 1];
            }
        }
        return dst;
    }

    /** Rotates an NV21 frame of width x height by 270 degrees clockwise. */
    public static byte[] NV21_rotate_to_270(byte[] src, int width, int height) {
        byte[] dst = new byte[src.length];
        int i = 0;
        // Mirror of the 90-degree walk, columns from the right and rows from the top: the same 4x2
        // luma comes out as d h c g b f a e.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                dst[i++] = src[y * width + x];
            }
        }
        int frame = width * height;
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                dst[i++] = src[frame + y * width + x];
                dst[i++] = src[frame + y * width + x + 1];
            }
        }
        return dst;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The info log is read before the shader is deleted; 0 is the failure mark createProgram
        // tests for.
        if (compiled[0] == 0) {
            Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links a GL program; 0 when either shader or the link fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** Loads a picture of the assets into a new 2D texture; -1 when it cannot be read. */
    public static long createTextureFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // decodeStream gives null for data it cannot decode, which createTexture turns into
            // -1, the same as a failed open.
            return createTexture(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Log.e(TAG, "texture " + name + ": " + e);
            return -1;
        }
    }

    /** Loads a picture file into a new 2D texture, scaled to width x height when both are set; -1 when it cannot be read. */
    public static long createTextureFromFile(File file, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The picture is only scaled when both sizes are positive; a missing or undecodable file
        // gives a null bitmap and so -1.
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return createTexture(bitmap);
    }

    private static long createTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps plus edge clamping keeps textures whose sides are not
        // powers of two usable under GLES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return textures[0];
    }
}
