/*
 * Draws a 3x3 dot grid and turns a single touch drag into an ordered list of distinct cells. Touch
 * down clears the old pattern and starts a drag. Each later event adds the dot under the finger if
 * that dot is still free. Release builds the numeric string and calls the listener, and cancel
 * discards everything. mPattern keeps the order, mChosen mirrors it per cell for duplicate checks
 * and drawing, and clearPattern resets both along with the display mode.
 */
package com.elsazo.antitheftsecurityalarm.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. Dragging over the dots chooses each dot once, in order; on release the
 * listener gets the cells and their numbers as a string (1-9 row by row, e.g. top row = "123").
 */
public class MaterialLockView extends View {

    /** Colour of the chosen dots and the path. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /** One dot of the grid. */
    public static class Cell {
        /**
         * Row and column run from 0 to 2; the package-private constructor means cells are created
         * only within this package.
         */
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /** Callers override onPatternDetected; this default does nothing. */
    public static class OnPatternListener {
        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private static final int COLOR_DOT = 0xFF9E9E9E;
    private static final int COLOR_CORRECT = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;

    private final List<Cell> mPattern = new ArrayList<>();
    /**
     * Must always agree with mPattern: a cell is true exactly when it is in the list.
     */
    private final boolean[][] mChosen = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    /**
     * True between touch down and release; while it is set, onDraw adds a line from the last dot
     * to the finger.
     */
    private boolean mDragging;
    private float mTouchX, mTouchY;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        mChosen[0] = new boolean[3];
        mChosen[1] = new boolean[3];
        mChosen[2] = new boolean[3];
        // Any Wrong colouring set by a caller ends when the pattern is cleared, and that includes
        // the next touch down.
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square of at most 240dp, unless the spec fixes a side exactly.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        // Example at density 2 under AT_MOST 400 by 800: a size of 480 resolves to 400 wide and
        // 480 high. The non-exact sides then shrink to the smaller value, giving 400 by 400.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            w = Math.min(w, h);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            h = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    private float cellWidth() {
        // Before layout getWidth is 0, so the measured size is used instead.
        return (getWidth() > 0 ? getWidth() : getMeasuredWidth()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() > 0 ? getHeight() : getMeasuredHeight()) / 3f;
    }

    private float centerX(int column) {
        return (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return (row + 0.5f) * cellHeight();
    }

    /** Adds the dot under (x, y), if any and not chosen yet. */
    private void hitCell(float x, float y) {
        // The hit radius is 35% of the smaller cell side, so with 160px cells a touch within 56px
        // of a centre counts.
        float radius = 0.35f * Math.min(cellWidth(), cellHeight());
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (!mChosen[row][column] && dx * dx + dy * dy <= radius * radius) {
                    mChosen[row][column] = true;
                    mPattern.add(new Cell(row, column));
                    // At most one dot is added per call, and the first free match in row order
                    // wins.
                    return;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Stored before the switch so that the trailing line in onDraw follows the latest point.
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                mDragging = true;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once it has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                hitCell(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                hitCell(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                hitCell(mTouchX, mTouchY);
                mDragging = false;
                // A release with no dot touched calls no listener.
                if (!mPattern.isEmpty() && mListener != null) {
                    StringBuilder simple = new StringBuilder();
                    for (Cell cell : mPattern) {
                        // Row-major numbering: row 1, column 2 gives 1*3 + 2 + 1 = 6.
                        simple.append(cell.row * 3 + cell.column + 1);
                    }
                    // The listener gets a copy, so it may call clearPattern without emptying the
                    // list it received; the invalidate below then redraws the result.
                    mListener.onPatternDetected(new ArrayList<>(mPattern), simple.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                clearPattern();
                break;
            default:
                // Other actions, such as extra pointers, are not handled and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // The dot radius is 10% of the smaller cell side, and 1.5 times that when chosen. With
        // 160px cells that gives 16px and 24px.
        float dot = 0.1f * Math.min(cellWidth(), cellHeight());

        mPathPaint.setColor(color);
        // Lines are drawn first so that the dots painted afterwards cover their ends.
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPathPaint);
        }
        if (mDragging && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mTouchX, mTouchY, mPathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean chosen = mChosen[row][column];
                mDotPaint.setColor(chosen ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), chosen ? dot * 1.5f : dot, mDotPaint);
            }
        }
    }
}
