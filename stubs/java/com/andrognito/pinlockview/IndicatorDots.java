// Stand-in for the com.andrognito.pinlockview library, written for this project from its callers
// (the library is not served by any registry); this is not the library's code.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of one circle per PIN digit, filled for the digits entered so far. */
public class IndicatorDots extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDot;
    private int mPinLength = 4;
    private int mFilled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    /**
     * Only the super constructor sees attrs, and the dot is a fixed 14 dp grey circle, while the
     * library's IndicatorDots reads dot size, spacing and fill drawables from its XML attributes.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mDot = 14 * density;
        mPaint.setColor(0xFF424242);
        mPaint.setStrokeWidth(2 * density);
    }

    /** Called by PinLockView with the PIN length and the number of digits entered. */
    void update(int pinLength, int filled) {
        if (pinLength != mPinLength) {
            mPinLength = pinLength;
            requestLayout();
        }
        mFilled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (mPinLength * mDot * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) (mDot * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = (float) getWidth() / Math.max(mPinLength, 1);
        float radius = Math.min(mDot, step) / 2 - mPaint.getStrokeWidth();
        for (int i = 0; i < mPinLength; i++) {
            mPaint.setStyle(i < mFilled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle((i + 0.5f) * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
