/*
 * Lays out a toggle button in the bottom-right corner and fans the other children out on a quarter
 * circle around the toggle's centre. The constructor adds the toggle, and inflation appends the
 * XML items after it. onFinishInflate hides the items. Each tap on the toggle flips mOpen, sets
 * the items' visibility and notifies the StateChangeListener. onMeasure reserves room for the
 * radius plus half sizes, and onLayout places everything from the view's actual bottom-right edge.
 */
package com.elsazo.antitheftsecurityalarm.materialarcmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A menu whose items are the children declared in XML. Its own toggle button sits in the
 * bottom-right corner; open, the items stand on a quarter circle of the set radius around the
 * toggle (from left to up), closed they are hidden.
 */
public class ArcMenu extends FrameLayout {

    private final Button mToggle;
    /**
     * The default radius is 80dp converted to pixels; setRadius takes pixels.
     */
    private float mRadius;
    /**
     * Starts false, which matches the items being hidden after onFinishInflate.
     */
    private boolean mOpen;
    private StateChangeListener mStateChangeListener;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 80 * getResources().getDisplayMetrics().density;
        mToggle = new Button(context);
        mToggle.setText("Menu");
        mToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children come after the toggle; hide them and keep the toggle last (on top).
        showItems(false);
        bringChildToFront(mToggle);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
    }

    public void setStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    private void toggle() {
        mOpen = !mOpen;
        showItems(mOpen);
        if (mStateChangeListener != null) {
            if (mOpen) {
                mStateChangeListener.onMenuOpened();
            } else {
                mStateChangeListener.onMenuClosed();
            }
        }
    }

    /**
     * Hidden items use GONE, yet onMeasure and onLayout still size and place every item, because
     * measureChild ignores visibility.
     */
    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mToggle) {
                getChildAt(i).setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with no limit, so each one reports its preferred size whatever
        // space the parent offers.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int itemW = 0, itemH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, unspecified, unspecified);
            if (child != mToggle) {
                itemW = Math.max(itemW, child.getMeasuredWidth());
                itemH = Math.max(itemH, child.getMeasuredHeight());
            }
        }
        // Room for the radius, half the toggle on one side and half an item on the other.
        int w = (int) Math.ceil(mRadius + (mToggle.getMeasuredWidth() + itemW) / 2f)
                + getPaddingLeft() + getPaddingRight();
        // Example: a 160px radius, a toggle 100px wide and items 60px wide give a width of
        // ceil(160 + 80) = 240 plus padding. The height follows the same rule.
        int h = (int) Math.ceil(mRadius + (mToggle.getMeasuredHeight() + itemH) / 2f)
                + getPaddingTop() + getPaddingBottom();
        // If the spec forces a different size, layout still anchors everything at the bottom-right
        // edge.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int r = right - left - getPaddingRight();
        int b = bottom - top - getPaddingBottom();
        int tw = mToggle.getMeasuredWidth();
        int th = mToggle.getMeasuredHeight();
        mToggle.layout(r - tw, b - th, r, b);
        float cx = r - tw / 2f;
        float cy = b - th / 2f;

        // The count excludes the toggle. With no items, the loop only skips the toggle.
        int count = getChildCount() - 1;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mToggle) {
                continue;
            }
            // Evenly from 180 degrees (left) to 270 degrees (up); one item goes at 225.
            double angle = Math.toRadians(count == 1 ? 225 : 180 + 90.0 * index / (count - 1));
            // Screen y grows downward, so the sine of 270 degrees (-1) puts an item straight above
            // the toggle. With three items the angles are 180, 225 and 270, and each item is
            // centred on its point.
            int x = Math.round((float) (cx + mRadius * Math.cos(angle)) - child.getMeasuredWidth() / 2f);
            int y = Math.round((float) (cy + mRadius * Math.sin(angle)) - child.getMeasuredHeight() / 2f);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            index++;
        }
    }
}
