/*
 * A two-state switch drawn from a track drawable and a thumb drawable, where the thumb can be
 * tapped, dragged or flung between off and on. One float, thumbPosition, runs from 0 (off) to 1
 * (on) and drives everything: setThumbPosition blends the track color and invalidates, draw()
 * turns the position into bounds for the thumb, indicators and track before super.draw calls
 * onDraw, and onTouchEvent moves it while dragging. onMeasure sets the switch size and thumb width
 * and onLayout places the switch rectangle, both needed before draw() and hitThumb give meaningful
 * results. setChecked animates the thumb to the new end when the view has a window and snaps it
 * there otherwise.
 */
package com.netease.mkey.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;

import androidx.appcompat.widget.ViewUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.netease.mkey.R;
import com.netease.mkey.StyleableIds;

import androidx.core.view.ViewCompat;
import androidx.core.view.MotionEventCompat;

public class DragSwitch extends CompoundButton {

    /**
     * Length of the thumb slide animation in milliseconds.
     */
    private static final int THUMB_ANIMATION_DURATION = 250;
    /**
     * Touch modes: idle until a press lands on the thumb, down until the finger moves past the
     * touch slop, then dragging until up or cancel.
     */
    private static final int TOUCH_MODE_DOWN = 1;
    private static final int TOUCH_MODE_DRAGGING = 2;
    private static final int TOUCH_MODE_IDLE = 0;
    /**
     * The running slide animation, or null; each animateThumbTo replaces it, and
     * cancelThumbAnimation and jumpDrawablesToCurrentState clear it.
     */
    private Animation thumbAnimation;
    private Drawable thumbDrawable;
    private int thumbInset;
    /**
     * Fraction of the thumb's travel, 0 at the off end and 1 at the on end; getTargetCheckedState
     * reads values above 0.5 as on.
     */
    private float thumbPosition;
    /**
     * Set to the measured height in onMeasure, so before padding and insets the thumb is as wide
     * as the switch is tall.
     */
    private int thumbWidth;
    private Drawable thumbOnIndicator;
    private Drawable thumbOffIndicator;
    private int trackOnColor;
    private int trackOffColor;
    private Drawable trackOnIndicator;
    private Drawable trackOffIndicator;
    private Drawable trackDrawable;
    private ColorStateList textColors;
    private int thumbTextPadding;
    private int switchPadding;
    private TransformationMethod transformationMethod;
    private String trackText;
    private int trackTextOnColor;
    private int trackTextOffColor;
    private int trackTextSize;
    private CharSequence textOff;
    private CharSequence textOn;
    /**
     * Label layouts built lazily in onMeasure; setTextOn and setTextOff reset them to null so the
     * next measure rebuilds them.
     */
    private Layout onLayout;
    private Layout offLayout;
    /**
     * onTextPaint draws and measures the thumb labels; offTextPaint only draws trackText at
     * trackTextSize.
     */
    private TextPaint onTextPaint;
    private TextPaint offTextPaint;
    private boolean showText;
    /**
     * Obtained once in the constructor and fed every touch event; stopDrag reads the release
     * velocity from it.
     */
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    /**
     * Finger position at the last reference point of a press or drag; during a drag only the x is
     * updated, and only when the thumb actually moves.
     */
    private float lastTouchX;
    private float lastTouchY;
    private int touchMode;
    private int touchSlop;
    /**
     * Switch rectangle: width and height come from onMeasure, the edges from onLayout, and draw()
     * and hitThumb read the edges.
     */
    private int switchHeight;
    private int switchBottom;
    private int switchRight;
    private int switchLeft;
    private int switchTop;
    private int switchWidth;
    private int indicatorInset;
    /**
     * Scratch rectangle shared by hitThumb, getThumbScrollRange, onDraw, onLayout and draw; each
     * fills it with some drawable's padding, so its contents hold only until the next such call.
     */
    private final Rect tempRect;

    /**
     * Takes its default style from the switchStyle theme attribute.
     */
    public DragSwitch(Context context, AttributeSet att) {
        this(context, att, R.attr.switchStyle);
    }

    /**
     * Slides from wherever the thumb is now rather than from the opposite end, so a released drag
     * finishes smoothly; start and distance are captured once, e.g. from 0.7 toward on the
     * distance is 0.3.
     */
    private void animateThumbTo(boolean to) {
        final float start = thumbPosition;
        final float distance = (to ? 1f : 0f) - thumbPosition;

        thumbAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // interpolatedTime runs from 0 to 1, so from 0.7 toward on a frame at t = 0.5 sets
                // 0.85; each frame recolors the track and invalidates.
                setThumbPosition(start + interpolatedTime * distance);
            }
        };
        thumbAnimation.setDuration(THUMB_ANIMATION_DURATION);
        // Frames are computed as this view draws; clearAnimation in cancelThumbAnimation stops
        // them.
        startAnimation(thumbAnimation);
    }

    /**
     * Keeps a dragged thumb position inside 0..1.
     */
    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Blends trackOffColor toward trackOnColor per ARGB channel in proportion to thumbPosition, so
     * the track color follows the thumb during drags and animations.
     */
    private int calculateTrackColor() {
        int offA = Color.alpha(trackOffColor);
        int offR = Color.red(trackOffColor);
        int offG = Color.green(trackOffColor);
        int offB = Color.blue(trackOffColor);

        int onA = Color.alpha(trackOnColor);
        int onR = Color.red(trackOnColor);
        int onG = Color.green(trackOnColor);
        int onB = Color.blue(trackOnColor);

        // Each channel is off + (on − off) × position truncated toward zero; with the defaults,
        // red at 0.5 is 119 + (int)(68 − 119) × 0.5 = 119 + (int)(−25.5) = 94.
        return Color.argb(offA + (int) ((onA - offA) * thumbPosition),
                offR + (int) ((onR - offR) * thumbPosition),
                offG + (int) ((onG - offG) * thumbPosition),
                offB + (int) ((onB - offB) * thumbPosition));
    }

    /**
     * Stops any running slide so a snap in setChecked is not overwritten by later animation
     * frames.
     */
    private void cancelThumbAnimation() {
        if (thumbAnimation != null) {
            clearAnimation();
            thumbAnimation = null;
        }
    }

    /**
     * Sends an ACTION_CANCEL copy to CompoundButton's handler so the finishing up of a drag is not
     * also taken as a click, which would toggle the state a second time; the copy is recycled
     * after use.
     */
    private void cancelTouch(MotionEvent event) {
        MotionEvent canceled = MotionEvent.obtain(event);
        canceled.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(canceled);
        canceled.recycle();
    }

    /**
     * Hit box around the thumb at its current position: with switchLeft 200, offset 0, slop 8,
     * thumbWidth 40 and no padding it accepts x in (192, 240) and y within slop of the switch's
     * top and bottom.
     */
    private boolean hitThumb(float x, float y) {
        int thumbOffset = getThumbOffset();
        int timbTop = switchTop;
        thumbDrawable.getPadding(tempRect);
        int thumbLeft = switchLeft + thumbOffset - touchSlop;
        int thumbRight = thumbLeft + thumbWidth + tempRect.left + tempRect.right + touchSlop;
        int thumbBottom = switchBottom + touchSlop;
        return x > thumbLeft && x < thumbRight && y > timbTop - touchSlop && y < thumbBottom;
    }

    /**
     * Exactly 0.5 counts as off.
     */
    private boolean getTargetCheckedState() {
        return thumbPosition > 0.5f;
    }

    /**
     * @return Horizontal offset of the thumb from the start of the track.
     */
    private int getThumbOffset() {
        float position;
        if (ViewUtils.isLayoutRtl(this)) {
            position = 1f - thumbPosition;
        } else {
            position = thumbPosition;
        }
        // Adds 0.5 to round to the nearest pixel: position 0.3 over a 50 px range gives 15.5,
        // truncated to 15; in RTL the position is mirrored, so 0.7 gives 35.
        return (int) (position * getThumbScrollRange() + 0.5f);
    }

    /**
     * @return Distance the thumb can travel inside the track.
     */
    private int getThumbScrollRange() {
        // With no track drawable the range is 0, and onTouchEvent then treats any drag step as a
        // full move to one end.
        if (trackDrawable != null) {
            Rect padding = tempRect;
            trackDrawable.getPadding(padding);
            // Example: switch 100 wide, thumb 40 wide, track padding 2 on each side leaves 56 px
            // of travel.
            return switchWidth - thumbWidth - padding.left - padding.right;
        }
        return 0;
    }

    /**
     * Applies the all-caps transformation, if any, before measuring, and sizes the layout to the
     * ceiling of the text's desired width so the label stays on one line; both labels use
     * onTextPaint.
     */
    private Layout makeTextLayout(CharSequence text) {
        if (transformationMethod != null) {
            text = transformationMethod.getTransformation(text, this);
        }
        return new StaticLayout(text,
                onTextPaint,
                (int) Math.ceil(Layout.getDesiredWidth(text, onTextPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    /**
     * Ends a drag: only an ACTION_UP on an enabled view commits a new state, while a cancel or a
     * disabled view keeps isChecked(), and setChecked then animates the thumb back.
     */
    private void stopDrag(MotionEvent event) {
        touchMode = TOUCH_MODE_IDLE;
        boolean commitChange = event.getAction() == MotionEvent.ACTION_UP && isEnabled();
        final boolean newState;
        if (commitChange) {
            // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
            velocityTracker.computeCurrentVelocity(1000);
            float xVelocity = velocityTracker.getXVelocity();
            if (Math.abs(xVelocity) > minFlingVelocity) {
                if (ViewUtils.isLayoutRtl(this)) {
                    // In RTL the on end is at the left, so a leftward fling turns the switch on.
                    newState = xVelocity < 0;
                } else {
                    newState = xVelocity > 0;
                }
            } else {
                // A slow release picks the nearer end, e.g. a thumb at 0.6 goes on.
                newState = getTargetCheckedState();
            }
        } else {
            newState = isChecked();
        }
        // The view is attached here, so setChecked animates from the released position to the
        // chosen end.
        setChecked(newState);
        cancelTouch(event);
    }

    /**
     * Every position change goes through here so the track tint and the drawn thumb stay in step
     * with thumbPosition.
     */
    private void setThumbPosition(float position) {
        thumbPosition = position;
        if (trackDrawable != null) {
            // SRC mode replaces the track's colors with the blended color.
            trackDrawable.setColorFilter(calculateTrackColor(), PorterDuff.Mode.SRC);
        }
        invalidate();
    }

    public DragSwitch(Context context, AttributeSet att, int defStyleAttr) {
        super(context, att, defStyleAttr);

        tempRect = new Rect();
        velocityTracker = VelocityTracker.obtain();
        onTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        offTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        onTextPaint.density = getResources().getDisplayMetrics().density;
        offTextPaint.density = onTextPaint.density;

        // Values are read by index into StyleableIds.dragSwitchAttrs, each with the fallback given
        // when the attribute is unset.
        TypedArray standoutAttributes = context.getTheme().obtainStyledAttributes(att, StyleableIds.dragSwitchAttrs, defStyleAttr, 0);
        trackOnColor = standoutAttributes.getColor(15, 0xff44ca36);
        trackOffColor = standoutAttributes.getColor(13, 0xff777777);
        thumbDrawable = standoutAttributes.getDrawable(7);
        trackDrawable = standoutAttributes.getDrawable(12);
        trackOffIndicator = standoutAttributes.getDrawable(16);
        trackOnIndicator = standoutAttributes.getDrawable(14);
        thumbOnIndicator = standoutAttributes.getDrawable(9);
        thumbOffIndicator = standoutAttributes.getDrawable(8);
        trackText = standoutAttributes.getString(18);
        trackTextOnColor = standoutAttributes.getColor(20, 0);
        trackTextOffColor = standoutAttributes.getColor(19, 0);
        // The fallback is used as a raw pixel count, 10 px, without density scaling.
        trackTextSize = standoutAttributes.getDimensionPixelSize(21, 10);
        offTextPaint.setTextSize(trackTextSize);

        textOn = standoutAttributes.getText(6);
        textOff = standoutAttributes.getText(5);

        // Empty labels replace missing ones so makeTextLayout and the accessibility code always
        // get non-null text from construction.
        if (textOn == null) {
            textOn = "";
        }

        if (textOff == null) {
            textOff = "";
        }

        showText = standoutAttributes.getBoolean(0, true);

        thumbTextPadding = standoutAttributes.getDimensionPixelSize(11, 0);
        switchPadding = standoutAttributes.getDimensionPixelSize(1, 0);
        thumbInset = standoutAttributes.getDimensionPixelSize(17, 0);
        indicatorInset = standoutAttributes.getDimensionPixelSize(10, 0);

        int appearenceId = standoutAttributes.getResourceId(3, 0);
        if (appearenceId != 0) {
            // Sets the label text size, colors and caps transformation; without an appearance
            // textColors stays null and onDraw keeps the label paint's current color.
            applyTextAppearance(context, appearenceId);
        }
        standoutAttributes.recycle();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        refreshDrawableState();
        // No window exists during construction, so this snaps thumbPosition to 0 or 1 and applies
        // the initial track tint.
        setChecked(isChecked());
    }

    /**
     * Reserves room for the switch beside the button text: in RTL the switch sits at the left, so
     * the left padding grows; in LTR the base value is returned.
     */
    @Override
    public int getCompoundPaddingLeft() {
        if (!ViewUtils.isLayoutRtl(this)) {
            return super.getCompoundPaddingLeft();
        }
        // Example: base 8, switchWidth 120 and switchPadding 16 with non-empty text give 144; with
        // empty text the gap is left out, giving 128.
        int padding = super.getCompoundPaddingLeft() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    @Override
    public int getCompoundPaddingRight() {
        if (ViewUtils.isLayoutRtl(this)) {
            return super.getCompoundPaddingRight();
        }
        // Mirror of the left case: in LTR the switch sits at the right edge, so the right padding
        // grows by its width and, when there is text, the gap.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    public boolean getShowText() {
        return showText;
    }

    public int getSwitchPadding() {
        return switchPadding;
    }

    /**
     * <p>Returns the text displayed when the button is in the off state.</p>
     *
     * @return The text, or null
     *
     * @see {@link #setTextOff(CharSequence)}
     */
    public CharSequence getTextOff() {
        return textOff;
    }

    /**
     * <p>Returns the text displayed when the button is in the on state.</p>
     *
     * @return The text, or null
     *
     * @see {@link #setTextOn(CharSequence)}
     */
    public CharSequence getTextOn() {
        return textOn;
    }

    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    public int getThumbTextPadding() {
        return thumbTextPadding;
    }

    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    /**
     * <p>Applies the specified text appearance resource to elements of the
     * switch widget.</p>
     *
     * @param context       The application's context.
     * @param resId         The text appearance resource id.
     */
    public void applyTextAppearance(Context context, int resId) {
        // Attribute indices follow TEXT_APPEARANCE_ATTRS: 0 text color, 1 text size, 2 all caps.
        TypedArray textAppearance = context.obtainStyledAttributes(resId, TEXT_APPEARANCE_ATTRS);
        ColorStateList textColor = textAppearance.getColorStateList(0);
        if (textColor != null) {
            textColors = textColor;
        } else {
            // Falls back to the button's own text colors when the appearance gives none.
            textColors = getTextColors();
        }

        int textSize = textAppearance.getDimensionPixelSize(1, 0);
        // A size of 0 means unset; a new size triggers a relayout.
        if (textSize != 0 && textSize != onTextPaint.getTextSize()) {
            onTextPaint.setTextSize(textSize);
            requestLayout();
        }

        boolean allCaps = textAppearance.getBoolean(2, false);
        if (allCaps) {
            // Any appearance without all caps clears an earlier transformation.
            transformationMethod = new androidx.appcompat.text.AllCapsTransformationMethod(getContext());
        } else {
            transformationMethod = null;
        }
        textAppearance.recycle();
    }

    /**
     * Finishes state transitions on thumb and track without animation; on older platforms it does
     * nothing, not even the superclass call.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.jumpDrawablesToCurrentState();
            if (thumbDrawable != null) {
                thumbDrawable.jumpToCurrentState();
            }
            if (trackDrawable != null) {
                trackDrawable.jumpToCurrentState();
            }
            // Only a slide that has started and not ended is discarded.
            if (thumbAnimation != null && thumbAnimation.hasStarted() && !thumbAnimation.hasEnded()) {
                clearAnimation();
                thumbAnimation = null;
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Paint order sets stacking: track, track indicators and track text first, then thumb, thumb
     * indicator and label on top; all bounds were set in draw() just before.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Rect tempRect = this.tempRect;
        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null) {
            // The track padding defines the inner vertical span used below to center the label.
            trackDrawable.getPadding(tempRect);
        } else {
            tempRect.setEmpty();
        }

        final int switchTop = this.switchTop;
        final int switchInnerTop = switchTop + tempRect.top;
        final int switchBottom = this.switchBottom;
        final int switchInnerBottom = switchBottom - tempRect.bottom;
        final Drawable thumbDrawable = this.thumbDrawable;

        if (trackDrawable != null) {
            trackDrawable.draw(canvas);
        }
        if (trackOnIndicator != null) {
            trackOnIndicator.draw(canvas);
        }
        if (trackOffIndicator != null) {
            trackOffIndicator.draw(canvas);
        }

        if (trackText != null) {
            // Baseline offset that centers the text vertically: with ascent −8 and descent 2,
            // spacing is 5 and offset 3, so text drawn at center + 3 spans center − 5 to center +
            // 5.
            final float trackTextSpacing = (offTextPaint.descent() - offTextPaint.ascent()) / 2;
            final float trackTextDescent = offTextPaint.descent();
            final float offset = trackTextSpacing - trackTextDescent;
            final float trackTextWidth = offTextPaint.measureText(trackText);
            final float trackTextOffset = (float) trackTextWidth / 2;
            // The track text color follows isChecked(), not the thumb position, so it changes only
            // when the state commits.
            offTextPaint.setColor(isChecked() ? trackTextOnColor : trackTextOffColor);
            canvas.drawText(trackText, getWidth() / 2 - trackTextOffset, getHeight() / 2 + offset, offTextPaint);
        }

        // Saved so the label's translate below is undone afterwards.
        final int saveCount = canvas.save();

        if (thumbDrawable != null) {
            thumbDrawable.draw(canvas);
        }
        // Both thumb indicators share the bounds set in draw(); the checked state decides which
        // one shows.
        if (thumbOnIndicator != null && isChecked()) {
            thumbOnIndicator.draw(canvas);
        }
        if (thumbOffIndicator != null && !isChecked()) {
            thumbOffIndicator.draw(canvas);
        }

        // Unlike the indicators, the label follows the thumb position and so flips as a drag
        // crosses the middle.
        final Layout switchText = getTargetCheckedState() ? onLayout : offLayout;
        if (switchText != null) {
            final int[] drawableState = getDrawableState();
            if (textColors != null) {
                onTextPaint.setColor(textColors.getColorForState(drawableState, 0));
            }
            onTextPaint.drawableState = drawableState;
            final int cX;
            if (thumbDrawable != null) {
                final Rect bounds = thumbDrawable.getBounds();
                // Left plus right is twice the thumb's center x and is halved in the translate;
                // with no thumb the label centers on the view width.
                cX = bounds.left + bounds.right;
            } else {
                cX = getWidth();
            }
            // Example: thumb bounds 80..120 give cX 200, so a 20 px wide label starts at 100 − 10
            // = 90; the vertical center comes from the track's inner top and bottom.
            canvas.translate((cX / 2) - (switchText.getWidth() / 2), ((switchInnerTop + switchInnerBottom) / 2) - (switchText.getHeight() / 2));
            switchText.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Reports this class's name as the event source.
     */
    @Override
    @TargetApi(14)
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(DragSwitch.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Below Ice Cream Sandwich nothing is filled in, not even by the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName(DragSwitch.class.getName());
            CharSequence switchText = isChecked() ? textOn : textOff;
            if (!TextUtils.isEmpty(switchText)) {
                CharSequence oldText = info.getText();
                // State text is appended after any existing text with a space, e.g. "Sound"
                // becomes "Sound ON"; with no existing text it stands alone.
                if (TextUtils.isEmpty(oldText)) {
                    info.setText(switchText);
                } else {
                    StringBuilder newText = new StringBuilder();
                    newText.append(oldText).append(' ').append(switchText);
                    info.setText(newText);
                }
            }
        }
    }

    /**
     * Places the switch rectangle inside the view's padding; draw() and hitThumb rely on the
     * stored edges.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int switchRight;
        int switchLeft;

        int switchTop;
        int switchBottom;

        final int switchWidth = this.switchWidth;
        final int switchHeight = this.switchHeight;

        final Rect tempRect = this.tempRect;
        final Drawable thumbDrawable = this.thumbDrawable;
        final Drawable trackDrawable = this.trackDrawable;

        if (thumbDrawable != null) {
            if (trackDrawable != null) {
                trackDrawable.getPadding(tempRect);
            } else {
                tempRect.setEmpty();
            }
        }

        // RTL places the switch at the left padding edge, LTR at the right padding edge.
        if (ViewUtils.isLayoutRtl(this)) {
            switchLeft = getPaddingLeft();
            switchRight = switchLeft + switchWidth;
        } else {
            switchRight = getWidth() - getPaddingRight();
            switchLeft = switchRight - switchWidth;
        }

        // Any vertical gravity other than center or bottom falls through to top alignment.
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                // Example: no padding, view height 60 and switch height 40 give top 30 − 20 = 10
                // and bottom 50.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        // Stored only after all cases are computed, so draw() never sees a half-updated rectangle.
        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layouts are built only while showText is true; onDraw draws a label whenever its layout
        // exists.
        if (showText) {
            if (onLayout == null) {
                onLayout = makeTextLayout(textOn);
            }
            if (offLayout == null) {
                offLayout = makeTextLayout(textOff);
            }
        }

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // The switch takes the full spec size, e.g. a 120×48 spec gives a 120×48 switch and a 48
        // px wide thumb.
        switchWidth = width;
        switchHeight = height;

        thumbWidth = height;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Raises the measured height to the spec height when the button's own measure comes out
        // shorter.
        if (getMeasuredHeight() < height) {
            setMeasuredDimension(ViewCompat.getMeasuredWidthAndState(this), height);
        }
    }

    @Override
    @TargetApi(14)
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // Adds the on or off label matching the current state to the event text.
        CharSequence text = isChecked() ? textOn : textOff;
        if (text != null) {
            event.getText().add(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the velocity tracker, including ones that never start a drag.
        velocityTracker.addMovement(event);

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Only a press on the thumb of an enabled switch arms a drag; other presses are
                // left to CompoundButton's click handling through the super call below.
                if (isEnabled() && hitThumb(x, y)) {
                    touchMode = TOUCH_MODE_DOWN;
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                switch (touchMode) {
                    case TOUCH_MODE_IDLE:
                        // Don't move since touchMode is IDLE
                        break;

                    case TOUCH_MODE_DOWN:
                        x = event.getX();
                        y = event.getY();
                        // Movement past the slop on either axis turns the press into a drag.
                        if (Math.abs(x - lastTouchX) > touchSlop || Math.abs(y - lastTouchY) > touchSlop) {
                            touchMode = TOUCH_MODE_DRAGGING;
                            // Stops parent views such as scroll containers from taking the rest of
                            // the gesture.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // Resetting the reference here keeps the thumb from jumping by the
                            // slop distance when the drag starts.
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        break;

                    case TOUCH_MODE_DRAGGING:
                        x = event.getX();
                        // Despite its name this holds the thumb's scroll range, not the switch
                        // width.
                        final int switchWidth = getThumbScrollRange();
                        final float deltaX = x - lastTouchX;
                        float extraX = 0;
                        if (switchWidth != 0) {
                            // Converts pixels to a position fraction: a 14 px move over a 56 px
                            // range adds 0.25.
                            extraX = deltaX / switchWidth;
                        } else {
                            // With no range a single step moves the position a full unit, which
                            // clamp turns into one end or the other.
                            extraX = deltaX > 0 ? 1 : -1;
                        }
                        if (ViewUtils.isLayoutRtl(this)) {
                            // In RTL moving right goes toward off, so the step is negated.
                            extraX = -extraX;
                        }
                        final float newPosition = clamp(thumbPosition + extraX, 0, 1);
                        // lastTouchX moves only when the thumb moves; a finger that overshoots a
                        // clamped end must come back past that point before the thumb moves again,
                        // keeping the thumb under the finger.
                        if (newPosition != thumbPosition) {
                            lastTouchX = x;
                            setThumbPosition(newPosition);
                        }
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a drag returns without passing the original event to the superclass;
                // cancelTouch gives it a cancel instead, so no click follows.
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    stopDrag(event);
                    return true;
                } else {
                    // Without a drag the gesture ends here and the tracker is cleared; the event
                    // still reaches the superclass, so a tap toggles through CompoundButton.
                    touchMode = TOUCH_MODE_IDLE;
                    velocityTracker.clear();
                }
                break;
        }
        // Every path reports the event as handled.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void setChecked(boolean b) {
        super.setChecked(b);
        // The state is read back from the superclass rather than taken from the argument.
        boolean newState = isChecked();
        // A window token means the view is attached and can animate; without one the thumb snaps
        // to its end and any running slide is dropped first.
        if (getWindowToken() != null) {
            animateThumbTo(newState);
        } else {
            cancelThumbAnimation();
            setThumbPosition(newState ? 1 : 0);
        }
    }

    /**
     * Only a change triggers a relayout; existing label layouts are not dropped here.
     */
    public void setShowText(boolean showText) {
        if (this.showText != showText) {
            this.showText = showText;
            requestLayout();
        }
    }

    public void setSwitchPadding(int switchPadding) {
        // The padding feeds getCompoundPaddingLeft and getCompoundPaddingRight, hence the
        // relayout.
        this.switchPadding = switchPadding;
        requestLayout();
    }

    public void setSwitchTypeface(Typeface typeface) {
        // Only the label paint changes; the track text paint keeps its typeface.
        if (onTextPaint.getTypeface() != typeface) {
            onTextPaint.setTypeface(typeface);
            requestLayout();
            invalidate();
        }
    }

    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        // Dropping the cached layout makes the next onMeasure rebuild it from the new text.
        offLayout = null;
        requestLayout();
    }

    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        onLayout = null;
        requestLayout();
    }

    public void setThumbDrawable(Drawable thumb) {
        // The new drawable gets its bounds in the next draw().
        thumbDrawable = thumb;
        requestLayout();
    }

    public void setThumbOffIndicator(Drawable d) {
        thumbOffIndicator = d;
        requestLayout();
    }

    public void setThumbOnIndicator(Drawable d) {
        thumbOnIndicator = d;
        requestLayout();
    }

    /**
     * Loads the drawable through the context's resources and installs it via setThumbDrawable.
     */
    public void setThumbResource(int resId) {
        Resources res = getResources();
        Drawable thumb = res.getDrawable(resId);
        setThumbDrawable(thumb);
    }

    public void setThumbTextPadding(int thumbTextPadding) {
        this.thumbTextPadding = thumbTextPadding;
        requestLayout();
    }

    public void setTrackDrawable(Drawable track) {
        trackDrawable = track;
        requestLayout();
    }

    public void setTrackOffColor(int trackColor) {
        // No redraw is requested; the new color appears at the next setThumbPosition.
        trackOffColor = trackColor;
    }

    public void setTrackOnColor(int trackColor) {
        trackOnColor = trackColor;
    }

    public void setTrackResource(int resId) {
        Resources res = getResources();
        Drawable track = res.getDrawable(resId);
        setTrackDrawable(track);
    }

    public void setTrackText(String text) {
        // Only a redraw is needed because the track text takes no layout space; null hides it.
        trackText = text;
        invalidate();
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a toggle while attached animates the thumb.
        setChecked(!isChecked());
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets the thumb and track drawables invalidate and animate through this view.
        return super.verifyDrawable(who) || who == thumbDrawable || who == trackDrawable;
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        if (thumbDrawable != null) {
            // Passes touch hotspots to thumb and track, e.g. for ripple effects.
            DrawableCompat.setHotspot(thumbDrawable, x, y);
        }

        if (trackDrawable != null) {
            DrawableCompat.setHotspot(trackDrawable, x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Pushes the current states, including checked from onCreateDrawableState, into thumb and
        // track so their state-dependent images update.
        int[] myDrawableState = getDrawableState();

        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }

        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }

        invalidate();
    }

    /**
     * Recomputes all drawable bounds from thumbPosition on every frame, then calls super.draw,
     * which reaches onDraw with the bounds in place.
     */
    @Override
    public void draw(Canvas canvas) {
        final Rect tempRect = this.tempRect;

        final int switchLeft = this.switchLeft;
        final int switchTop = this.switchTop;
        final int switchRight = this.switchRight;
        final int switchBottom = this.switchBottom;

        // The thumb's left edge before padding: switch left plus the position offset plus the
        // track's left padding.
        int thumbInitialLeft = switchLeft + getThumbOffset();

        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null) {
            trackDrawable.getPadding(tempRect);
            thumbInitialLeft += tempRect.left;
            trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        }

        Drawable thumbDrawable = this.thumbDrawable;
        final int switchSize = switchBottom - switchTop;
        if (thumbDrawable != null) {
            thumbDrawable.getPadding(tempRect);

            // The thumb drawable's padding widens its bounds past thumbWidth and thumbInset
            // shrinks them: initial left 210, thumbWidth 40, padding 3 each side and inset 4 give
            // 211..249.
            final int thumbLeft = thumbInitialLeft - tempRect.left + thumbInset;
            final int thumbRight = thumbInitialLeft + thumbWidth + tempRect.right - thumbInset;

            final int thumbTop = switchTop + thumbInset;
            // Vertically the thumb fills the switch height minus thumbInset top and bottom.
            final int thumbBottom = switchBottom - thumbInset;

            thumbDrawable.setBounds(thumbLeft, thumbTop, thumbRight, thumbBottom);

            Drawable indicator;

            indicator = thumbOffIndicator;
            if (indicator != null) {
                // Both thumb indicators get the thumb bounds shrunk by indicatorInset on every
                // side.
                indicator.setBounds(thumbLeft + indicatorInset, thumbTop + indicatorInset,
                        thumbRight - indicatorInset, thumbBottom - indicatorInset);
            }
            indicator = thumbOnIndicator;
            if (indicator != null) {
                indicator.setBounds(thumbLeft + indicatorInset, thumbTop + indicatorInset,
                        thumbRight - indicatorInset, thumbBottom - indicatorInset);
            }

            Drawable background = getBackground();
            if (background != null) {
                // Limits the background's hotspot to the thumb's column, so touch feedback shows
                // around the thumb.
                DrawableCompat.setHotspotBounds(background, thumbLeft, switchTop, thumbRight, switchBottom);
            }
        }

        // Track indicators are inset by a quarter of the track height and keep their aspect ratio
        int inset = switchSize >> 2;
        // Example: a 40 px tall switch gives inset 10 and a 20 px tall indicator; an intrinsic
        // 24×16 image has ratio 1.5 and is drawn 30 px wide.
        Drawable indicator;

        indicator = trackOnIndicator;
        if (indicator != null) {
            double ratio = (double) indicator.getIntrinsicWidth() / indicator.getIntrinsicHeight();
            // The on indicator hangs from the switch's left edge.
            trackOnIndicator.setBounds(switchLeft + inset, switchTop + inset,
                    (int)(switchLeft + inset + (switchSize - (inset << 1)) * ratio), switchBottom - inset);
        }
        indicator = trackOffIndicator;
        if (indicator != null) {
            double ratio = (double) indicator.getIntrinsicWidth() / indicator.getIntrinsicHeight();
            // The off indicator is measured back from the switch's right edge.
            trackOffIndicator.setBounds((int)(switchRight - inset - (switchSize - (inset << 1)) * ratio), switchTop + inset,
                    switchRight - inset, switchBottom - inset);
        }

        super.draw(canvas);
    }

    /**
     * Order matters: applyTextAppearance reads these by index 0, 1 and 2.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = {
            android.R.attr.textColor,
            android.R.attr.textSize,
            android.R.attr.textAllCaps
    };
    /**
     * Merged by onCreateDrawableState into the slot it reserves.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
}
