/*
 * Chooses a camera preview size from the sizes a device offers and derives a video bit rate from
 * it. Both public pickers first keep only portrait sizes with each side at least 720.
 * getPreviewSize sorts them ascending and scans them against per-quality bounds held in the static
 * fields. getStreamSizeApproachScreen picks the size whose aspect ratio is closest to the
 * screen's. Either returns null when nothing qualifies, and getVideoBitRate turns the chosen size,
 * or null, into a bit rate.
 */
package com.netease.glav.record;

import com.netease.glav.record.cameraview.Size;

import app.screen.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GLGetPreviewParaUtil {
    /**
     * Returned by getVideoBitRate for a null size; not final, so any caller can reassign it.
     */
    public static int NORMAL_VIDEOBITRATE = 4608000;

    private static class GetPreviewSize {
        public GetPreviewSize(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        public int mWidth;

        public int mHeight;
    }

    /**
     * Returns the last size of the leading run that lies within minSize and maxSize on both sides,
     * and the first size outside the bounds stops the scan. Example with bounds 540x960..720x1280
     * and sorted [720x960, 720x1280, 1080x1920]: the first two fit, 1080x1920 breaks, so the
     * result is 720x1280. If the first size is below minSize, the result is null.
     */
    private static Size getBetweenSize(GetPreviewSize minSize, GetPreviewSize maxSize, List<Size> list) {
        Size size = null;

        if (null == list || minSize == null || maxSize == null) {
            return size;
        }

        for (int i = 0; i < list.size(); i++) {
            Size tmpSize = list.get(i);

            if (isAllSizeSame(minSize, maxSize, tmpSize)) {
                size = tmpSize;
                break;
            }

            if (isSizeBiggerOrSmaller(minSize, tmpSize, true) == true
                    && isSizeBiggerOrSmaller(maxSize, tmpSize, false) == true) {
                size = tmpSize;
                continue;
            }

            break;
        }

        return size;
    }

    /**
     * Returns a new list of sizes with width at most height and both sides at least 720. For
     * example, 720x1280 stays, while 1280x720 and 480x640 are dropped; a null list comes back as
     * null.
     */
    private static List<Size> getHeightMoreThanWidthAndRemoveSmall(List<Size> list) {
        if (null == list) {
            return list;
        }

        List<Size> atalist = new ArrayList<Size>();

        for (int i = 0; i < list.size(); i++) {
            Size size = list.get(i);

                    if ((size.getWidth() <= size.getHeight()) && (size.getWidth() >= 720) && (size.getHeight() >= 720)) {
                atalist.add(size);
            }
        }

        return atalist;

    }

    public static Size getPreviewSize(GLVideoQuality quality, List<Size> list) {
        Size result = null;

        if (null == list || list.size() == 0) {
            return result;
        }

        List<Size> atalist = getHeightMoreThanWidthAndRemoveSmall(list);

        if (null == atalist || atalist.size() == 0) {
            return result;
        }

        try {

            // Ascending order by width, then height, makes the scan's last fitting size the
            // largest of the fitting prefix. A failed sort is only logged.
            Collections.sort(atalist, new Comparator<Size>() {
                @Override
                public int compare(Size o1, Size o2) {
                    try {
                        int resvalue = o1.getWidth() - o2.getWidth();
                        if (0 == resvalue) {
                            resvalue = o1.getHeight() - o2.getHeight();
                        }
                        return resvalue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        GetPreviewSize minSize = null;
        GetPreviewSize maxSize = null;
        // A null quality falls through to the HIGH bounds.
        if (quality == GLVideoQuality.LOW) {
            minSize = mZeroQualitySize;
            maxSize = mLowQualitySize;
        } else if (quality == GLVideoQuality.MEDIUM) {
            minSize = mLowQualitySize;
            maxSize = mMediumQualitySize;
        } else if (quality == GLVideoQuality.HIGH) {
            minSize = mMediumQualitySize;
            maxSize = mHighQualitySize;
        } else {
            minSize = mMediumQualitySize;
            maxSize = mHighQualitySize;
        }

        result = getBetweenSize(minSize, maxSize, atalist);

        // The retry lowers the floor to 0x0 and keeps the ceiling, so a list whose smallest size
        // fell below minSize can still match.
        if (result == null) {
            GetPreviewSize secondMinSize = mZeroQualitySize;
            GetPreviewSize secondMaxSize = maxSize;
            result = getBetweenSize(secondMinSize, secondMaxSize, atalist);
        }

        return result;
    }

    //获得流的宽高跟屏幕宽高差值最小的尺寸，并且宽高比大的作为高
    public static Size getStreamSizeApproachScreen(List<Size> list) {
        Size result = null;

        if (null == list || list.size() == 0) {
            return result;
        }

        List<Size> atalist = getHeightMoreThanWidthAndRemoveSmall(list);
        if (null == atalist || atalist.size() == 0) {
            return result;
        }

        try {
            // The target is screen height over width, e.g. 2340/1080 ≈ 2.167; each size is
            // compared as long side over short side.
            float phoneRatio = (float) ScreenUtil.screenHeight / (float) ScreenUtil.screenWidth;

            List<Float> tempScale = new ArrayList<>();
            HashMap<Float, Size> prevSize = new HashMap<>();
            for (int i = 0; i < atalist.size(); i++) {
                Size tmpsize = atalist.get(i);
                float h = (float) tmpsize.getHeight();
                float w = (float) tmpsize.getWidth();
                if (h < w) {
                    h = h + w;
                    w = h - w;
                    h = h - w;
                }

                // For example, 720x1280 gives |1.778 - 2.167| ≈ 0.389 and 1080x2340 gives 0, so
                // 1080x2340 wins. Sizes with equal distance share a map key, and the later size
                // replaces the earlier one.
                float streamRadio = Math.abs((h / w) - phoneRatio);
                prevSize.put(streamRadio, tmpsize);
                tempScale.add(streamRadio);
            }
            // The filtered list is non-empty here, so min succeeds. Any exception in this block is
            // logged and null is returned.
            float minValue = Collections.min(tempScale);
            return prevSize.get(minValue);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static List<Size> getWidthMoreThanHeight(List<Size> list) {
        if (null == list) {
            return list;
        }

        List<Size> atalist = new ArrayList<Size>();

        for (int i = 0; i < list.size(); i++) {
            Size size = list.get(i);

            if (size.getWidth() >= size.getHeight()) {
                atalist.add(size);
            }
        }

        return atalist;

    }

    private static boolean isAllSizeSame(GetPreviewSize minSize, GetPreviewSize maxSize, Size size) {

        boolean boo = false;

        if (minSize == null || maxSize == null || size == null) {
            return boo;
        }

        if (minSize.mWidth == maxSize.mWidth && minSize.mHeight == maxSize.mHeight && maxSize.mWidth ==
                size.getWidth() && maxSize.mHeight == size.getHeight()) {
            boo = true;
        }

        return boo;
    }

    /**
     * With biggerOrSmaller true, the method checks that size2 is at least size1 in both width and
     * height; with false, at most. Null arguments give false.
     */
    private static boolean isSizeBiggerOrSmaller(GetPreviewSize size1, Size size2, boolean biggerOrSmaller) {
        boolean boo = false;

        if (size1 == null || size2 == null) {
            return boo;
        }

        if (biggerOrSmaller) {
            if (size2.getWidth() >= size1.mWidth && size2.getHeight() >= size1.mHeight) {
                boo = true;
            }
        } else {
            if (size2.getWidth() <= size1.mWidth && size2.getHeight() <= size1.mHeight) {
                boo = true;
            }
        }

        return boo;
    }

    /**
     * Bounds are width x height in portrait order. LOW spans zero to low, MEDIUM spans low to
     * medium, and HIGH spans medium to high.
     */
    private static GetPreviewSize mZeroQualitySize = new GetPreviewSize(0, 0);

    private static GetPreviewSize mLowQualitySize = new GetPreviewSize(480, 640);

    private static GetPreviewSize mMediumQualitySize = new GetPreviewSize(540, 960);

    private static GetPreviewSize mHighQualitySize = new GetPreviewSize(720, 1280);

    /**
     * The rate is width*height*90/20, i.e. 4.5 per pixel: 720x1280 gives 921600*90/20 = 4147200.
     * The arithmetic is int, so it overflows once width*height passes about 23.8 million.
     */
    public static int getVideoBitRate(Size size) {
        if (null == size) {
            return NORMAL_VIDEOBITRATE;
        }
        return (size.getWidth() * size.getHeight() * 15 * 6) / 20;
    }

}
