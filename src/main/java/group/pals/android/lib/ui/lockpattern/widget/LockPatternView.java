/*
 * Draws a 3 by 3 grid of dots and turns touch gestures into an ordered list of cells. A listener
 * is told as the pattern starts, grows, is cleared and ends. The pattern list and the drawn matrix
 * hold the same cells in two forms and change only together, through resetPattern and addCell.
 * Touch handling fills them from gestures, w and c set them from code, and onDraw paints them in
 * the current display mode.
 */
package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots the user joins into a pattern (the lock-pattern library's view, written
 * from LockPatternHackActivity's calls: the library is on no registry).
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static class Cell implements Parcelable {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Numbers the cells 0 to 8 row by row, for example row 2, column 1 gives 7. hashCode uses
         * this number, so equal cells hash alike.
         */
        public int getId() {
            return row * 3 + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            return getId();
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Row is written before column. createFromParcel reads them back in the same order,
            // because Java evaluates constructor arguments left to right.
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel in) {
                return new Cell(in.readInt(), in.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    /** How the pattern is shown. */
    public enum b {
        Correct, Animate, Wrong
    }

    /** Told when a pattern starts, grows, is cleared and is finished. */
    public interface c {
        void a();

        void b(List<Cell> pattern);

        void c();

        void d(List<Cell> pattern);
    }

    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    /**
     * drawn[row][column] is true exactly when that cell is in pattern. It gives the quick
     * membership test that keeps a gesture from adding a cell twice.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private b displayMode = b.Correct;
    private c listener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    /**
     * True from the first dot hit in a gesture until the gesture ends; onDraw trails the line to
     * the finger only while it holds.
     */
    private boolean inProgress;
    /**
     * -1 means no finger is on the view; lifting the finger sets it back so the trailing line
     * stops.
     */
    private float touchX = -1, touchY = -1;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * May be null; every call site checks it before calling.
     */
    public void setOnPatternListener(c listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(b mode) {
        displayMode = mode;
        invalidate();
    }

    public b getDisplayMode() {
        return displayMode;
    }

    /** The pattern drawn so far (a copy). */
    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    /** Shows the given pattern in the given mode. */
    public void w(b mode, List<Cell> cells) {
        // Each cell's row and column must be 0 to 2, since they index drawn. No listener is called
        // and inProgress is untouched, so no trailing line is drawn.
        resetPattern();
        for (Cell cell : cells) {
            addCell(cell);
        }
        setDisplayMode(mode);
    }

    /** Clears the pattern. */
    public void c() {
        // Unlike a touch, this clear tells the listener nothing.
        resetPattern();
        displayMode = b.Correct;
        invalidate();
    }

    private void resetPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
    }

    private void addCell(Cell cell) {
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    private float cellWidth() {
        // For example, a 330 px wide view with 15 px padding on each side gives 100 px per column,
        // and centerX(1) is 15 + 100 + 50 = 165.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /** The cell whose dot (the middle 70% of its square) lies under x, y, or null. */
    private Cell hitCell(float x, float y) {
        float w = cellWidth(), h = cellHeight();
        // Before layout the size is zero, so nothing can be hit.
        if (w <= 0 || h <= 0) return null;
        // The int cast truncates toward zero, so a point half a column left of the grid lands in
        // column 0. The distance test below then rejects it, because it lies more than half a cell
        // from that dot's centre.
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2) return null;
        // A touch more than 0.35 of a cell from the centre misses, for example 40 px off in a 100
        // px cell. This lets the finger cross the gaps between dots without picking cells.
        if (Math.abs(x - centerX(column)) > w * 0.35f || Math.abs(y - centerY(row)) > h * 0.35f) return null;
        return new Cell(row, column);
    }

    /** Adds the touched cell, with any cell it jumps over on the way from the last one. */
    private boolean detectAndAddHit(float x, float y) {
        Cell cell = hitCell(x, y);
        // A cell already joined is skipped, so a gesture adds each cell at most once.
        if (cell == null || drawn[cell.row][cell.column]) return false;
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            // Holds only for a straight jump of two rows and/or two columns, for example (0,0) to
            // (2,2) adds (1,1), and (0,0) to (0,2) adds (0,1). A move of one row and two columns
            // passes no middle cell and adds none.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
                Cell middle = new Cell(last.row + dr / 2, last.column + dc / 2);
                // A middle cell already joined is not added again, but the jump itself is still
                // allowed.
                if (!drawn[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores touches and returns false, leaving them to other views.
        if (!isEnabled()) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Every press starts a fresh pattern in Correct mode, whatever was shown before, for
            // example a Wrong result.
            resetPattern();
            displayMode = b.Correct;
            if (detectAndAddHit(x, y)) {
                inProgress = true;
                if (listener != null) {
                    listener.a();
                    listener.b(getPattern());
                }
            } else if (listener != null) {
                // A press that misses every dot still tells the listener the pattern is cleared.
                listener.c();
            }
            touchX = x;
            touchY = y;
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Historical points are handled first and in order, so a fast swipe that crossed a dot
            // between two events still picks it up.
            for (int i = 0; i < event.getHistorySize(); i++) {
                moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            moveTo(x, y);
            invalidate();
            return true;
        case MotionEvent.ACTION_UP:
            // Lifting the finger drops the trailing line. A lift with an empty pattern tells the
            // listener nothing.
            touchX = touchY = -1;
            if (!pattern.isEmpty()) {
                inProgress = false;
                if (listener != null) listener.d(getPattern());
            }
            invalidate();
            return true;
        case MotionEvent.ACTION_CANCEL:
            // Only a gesture that had hit a dot is thrown away and reported as cleared.
            if (inProgress) {
                inProgress = false;
                resetPattern();
                if (listener != null) listener.c();
            }
            invalidate();
            return true;
        }
        return false;
    }

    private void moveTo(float x, float y) {
        int before = pattern.size();
        if (detectAndAddHit(x, y)) {
            // A gesture that began between dots starts its pattern at the first hit here. In both
            // paths, listener.a therefore comes before the first listener.b.
            if (before == 0) {
                inProgress = true;
                if (listener != null) listener.a();
            }
            if (listener != null) listener.b(getPattern());
        }
        touchX = x;
        touchY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, 100 px cells give dots with a 12 px radius and a path 7.2 px wide.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        // Stealth mode hides the path and the joined dots' colour, but a Wrong result is always
        // shown.
        boolean showPath = !inStealthMode || displayMode == b.Wrong;
        int pathColor = displayMode == b.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
        if (showPath && !pattern.isEmpty()) {
            pathPaint.setColor(pathColor);
            pathPaint.setStrokeWidth(radius * 0.6f);
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1), z = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(z.column), centerY(z.row), pathPaint);
            }
            Cell last = pattern.get(pattern.size() - 1);
            // The line to the finger is drawn only while a gesture runs and a touch point is
            // known.
            if (inProgress && touchX >= 0) {
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Dots that are not joined, or hidden by stealth mode, are grey.
                dotPaint.setColor(showPath && drawn[row][column] ? pathColor : Color.GRAY);
                canvas.drawCircle(centerX(column), centerY(row), radius, dotPaint);
            }
        }
    }
}
