/*
 * Draws a column of letters, each in an equal share of the view's height, and maps touches to
 * them. A touch that moves onto a new letter marks it, tells the listener and shows it in the
 * bound TextView. Lifting or cancelling hides that TextView but keeps the mark. selected is the
 * shared state that onDraw reads and the touch and update methods change.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a bank list: touching a letter jumps the list there and shows the letter
 * large; the letter of the part in view is marked.
 */
public class SidebarView extends View {
    public interface OnLetterClickedListener {
        void onLetterClicked(String letter);
    }

    private String[] letters = new String[0];
    private int selected = -1;
    private TextView textView;
    private OnLetterClickedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SidebarView(Context context) {
        super(context);
    }

    public SidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnLetterClickedListener(OnLetterClickedListener listener) {
        this.listener = listener;
    }

    public void updateArrLetters(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        // New letters clear the mark, since the old index may point somewhere else.
        selected = -1;
        invalidate();
    }

    public void setSelected(String letter) {
        selected = -1;
        for (int i = 0; i < letters.length; i++) {
            // A letter that appears twice marks its last place; no match leaves nothing marked.
            if (letters[i].equals(letter)) {
                selected = i;
            }
        }
        invalidate();
    }

    public void reset() {
        selected = -1;
        if (textView != null) {
            textView.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Example: 26 letters on a 520-pixel view give cells of 20 pixels and text of at most 16
        // pixels.
        float cell = (float) getHeight() / letters.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#FF2F6FD6") : Color.parseColor("#FF666666"));
            // The baseline sits 20% of a cell above the cell's bottom, which keeps the glyph
            // inside the cell.
            canvas.drawText(letters[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0 || getHeight() == 0) {
            return false;
        }
        // Example: a touch at y 130 of 520 with 26 letters gives 6.5, which is cut to 6; the clamp
        // keeps touches above or below the view on the first or last letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        index = Math.max(0, Math.min(letters.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (textView != null) {
                    textView.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Only a change of letter reports, so dragging within one letter fires the
                // listener once.
                if (index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onLetterClicked(letters[index]);
                    }
                    if (textView != null) {
                        textView.setText(letters[index]);
                        textView.setVisibility(VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Touches are always consumed once letters exist, so the view keeps receiving the move
        // events of a drag.
        return true;
    }
}
