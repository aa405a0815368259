package com.netease.glav.opengl;

/**
 * Vertex and texture coordinates of a full-screen quad drawn as a triangle strip.
 */
public class TextureRotationUtil {
    public static final float[] VertexData = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TextureVertexData = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
}
