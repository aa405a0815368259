/*
 * An ImageView that clips its drawing to a rounded rectangle with a separate radius per corner,
 * read in pixels from XML attributes or set for all corners at once in dp through setRadius. The
 * radii fill an eight-value array; onMeasure rebuilds the clip path at the measured size and
 * onDraw clips with it before drawing the image. When every radius is zero no path exists and
 * drawing is not clipped. A software layer is used below API 16, and on API 24 when the
 * epaysdk_software_n attribute is true.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.util.UiUtil;

@SuppressLint("AppCompatCustomView")
public class RoundCornerImage extends ImageView {

    /**
     * 四个角的圆角半径（px）
     */
    private int leftTop, rightTop, rightBottom, leftBottom;
    /**
     * Null while all radii are zero; onDraw and onMeasure then skip clipping.
     */
    private Path path;
    /**
     * x and y radius pairs in the order top-left, top-right, bottom-right, bottom-left, the layout
     * Path.addRoundRect expects.
     */
    private float[] radiusArray = {0, 0, 0, 0, 0, 0, 0, 0};

    public RoundCornerImage(Context context) {
        super(context);
        // This constructor reads no attributes, so all radii stay 0 and nothing is clipped until
        // setRadius is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public RoundCornerImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.epaysdk_RoundCornerImage);
        leftTop = a.getDimensionPixelSize(R.styleable.epaysdk_RoundCornerImage_epaysdk_lt, 0);
        rightTop = a.getDimensionPixelSize(R.styleable.epaysdk_RoundCornerImage_epaysdk_rt, 0);
        rightBottom = a.getDimensionPixelSize(R.styleable.epaysdk_RoundCornerImage_epaysdk_rb, 0);
        leftBottom = a.getDimensionPixelSize(R.styleable.epaysdk_RoundCornerImage_epaysdk_lb, 0);

        // software flag
        boolean software_n = a.getBoolean(R.styleable.epaysdk_RoundCornerImage_epaysdk_software_n, false);

        initRadiusArray();
        a.recycle();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
                || (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && software_n)) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Once created the path is kept, even if the radii later all become zero.
     */
    private void initRadiusArray() {
        if (leftTop != 0 || leftBottom != 0 ||
                rightBottom != 0 || rightTop != 0) {
            path = new Path();
        }
        radiusArray[1] = radiusArray[0] = leftTop;
        radiusArray[3] = radiusArray[2] = rightTop;
        radiusArray[5] = radiusArray[4] = rightBottom;
        radiusArray[7] = radiusArray[6] = leftBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (path != null) {
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt on each measure so the clip follows the size: 200 by 100 with 20px on every
        // corner gives a 200x100 rectangle with 20px round corners.
        if (path != null) {
            path.reset();
            int specWidth = MeasureSpec.getSize(getMeasuredWidth());
            int specHeight = MeasureSpec.getSize(getMeasuredHeight());
            path.addRoundRect(new RectF(0, 0, specWidth, specHeight), radiusArray, Path.Direction.CW);
        }
    }

    /**
     * Converts dp to px for all four corners; the path only reflects the new radii after the next
     * onMeasure, and this method requests no layout itself.
     */
    public void setRadius(int dpValue) {
        leftBottom = rightBottom = rightTop = leftTop = UiUtil.dp2px(getContext(), dpValue);
        initRadiusArray();
    }
}
