/*
 * Static colour helpers for Android views. They scale a colour's HSV brightness, build a linear
 * ARGB gradient between two colours, and tint images, progress bars and view backgrounds through
 * colour filters. Colours are packed 0xAARRGGBB ints throughout, and the tint helpers act on the
 * view or drawable passed in rather than returning a result.
 */
package com.netease.mkey.widget;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * 一些与色彩相关的实用方法。
 */
public class ColorUtils {

    /**
     * 调整色彩的明度。
     *
     * @param color      用颜色常量（即0xaarrggbb）表示的颜色。
     * @param brightness 要进行亮度调整的比例。
     * @return 亮度经过调整后的颜色值。
     */
    public static int adjustBrightness(int color, float brightness) {
        float[] hsv = new float[3];

        // 将色彩从ARGB模型转换到HSV模型
        Color.colorToHSV(color, hsv);

        // 调整明度分量
        hsv[2] *= brightness;
        // The clamp keeps V within 0..1; e.g. V 0.8 with brightness 1.5 gives 1.2, stored as 1.
        // Alpha is not carried through hsv, so HSVToColor returns a fully opaque colour.
        if (hsv[2] > 1f) hsv[2] = 1f;
        if (hsv[2] < 0f) hsv[2] = 0f;

        // 将结果色彩从HSV转换回ARGB模型
        return Color.HSVToColor(hsv);
    }

    /**
     * 生成颜色插值数组。
     *
     * @param start  起始颜色。
     * @param end    结束颜色。
     * @param number 要生成的插值的数量。
     * @return 与指定的颜色数量相同的插值色彩数组。
     */
    public static int[] interpolateColors(int start, int end, int number) {
        int[] result = new int[number];

        // 提取出所有组成颜色的ARGB分量
        int startA = Color.alpha(start);
        int startR = Color.red(start);
        int startG = Color.green(start);
        int startB = Color.blue(start);

        int endA = Color.alpha(end);
        int endR = Color.red(end);
        int endG = Color.green(end);
        int endB = Color.blue(end);

        // 每一种分量都从起始插值到结束
        float deltaA = (float) (endA - startA) / (float) number;
        float deltaR = (float) (endR - startR) / (float) number;
        float deltaG = (float) (endG - startG) / (float) number;
        float deltaB = (float) (endB - startB) / (float) number;

        // 起始颜色是第一个插值
        result[0] = start;
        // Only indices 1 to number - 2 are computed, and the (int) casts truncate toward zero. The
        // two ends are set to start and end exactly. number must be at least 1; with 1, the single
        // entry is overwritten by end.
        for (int i = 1; i < (number - 1); ++i) {
            // 相加颜色
            result[i] = Color.argb((int) (deltaA * i) + startA,
                    (int) (deltaR * i) + startR, (int) (deltaG * i) + startG,
                    (int) (deltaB * i) + startB);
        }

        // 结束颜色是最后一个插值
        result[number - 1] = end;
        return result;
    }

    /**
     * 给指定ImageView追加颜色。
     *
     * @param imageView 要进行颜色追加的图片控件。
     * @param color     要追加的颜色。
     */
    public static void setImageTint(ImageView imageView, int color) {
        // SRC_IN keeps the image's alpha shape and replaces its colours with color.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 为指定ImageView设置颜色矩阵。
     *
     * @param imageView   要设置颜色矩阵的图片控件。
     * @param colorMatrix 要设置的颜色矩阵。
     */
    public static void setImageColorMatrix(ImageView imageView, ColorMatrix colorMatrix) {
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    @SuppressWarnings("deprecation")
    public static void setProgressBarColors(ProgressBar progressBar,
                                            int backgroundColor, int progressColor) {
        // Only a LayerDrawable is tinted; any other kind of progress drawable is left unchanged.
        Drawable drawable = progressBar.getProgressDrawable();

        if (drawable == null) return;

        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); ++i) {
                // Layers are matched by the standard background and progress ids, so any other
                // layer, such as secondary progress, keeps its colours.
                if (layerDrawable.getId(i) == android.R.id.background) {
                    // Tint background layer
                    layerDrawable.getDrawable(i).setColorFilter(backgroundColor,
                            PorterDuff.Mode.SRC_IN);
                } else if (layerDrawable.getId(i) == android.R.id.progress) {
                    // Tint progress bar layer
                    layerDrawable.getDrawable(i).setColorFilter(progressColor,
                            PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundTint(View view, int color) {
        // Requires the view to have a background drawable, because getBackground is used without a
        // null check.
        view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

}
