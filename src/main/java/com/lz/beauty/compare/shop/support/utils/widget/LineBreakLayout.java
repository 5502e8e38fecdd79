/*
 * Measures and places visible children in rows, starting a new row when the next child would pass
 * the content width. onMeasure and onLayout apply the same wrap rule, so positions match the
 * measured size. A fixed 8dp gap separates children in a row and rows from each other, and child
 * margins are not applied.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** 自动换行布局：子 View 从左到右排列，一行放不下时换到下一行 */
public class LineBreakLayout extends ViewGroup {
    private final int gap;

    public LineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit, every child stays on one row.
        int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineH = 0, w = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test lets a child wider than the row start its own row instead of wrapping
            // before it. Example with max 100 and gap 8: widths 40, 40, 40 give x = 48, then 88 ≤
            // 100 fits, then 96 + 40 > 100 wraps.
            if (x > 0 && x + child.getMeasuredWidth() > max) {
                x = 0;
                y += lineH + gap;
                lineH = 0;
            }
            x += child.getMeasuredWidth() + gap;
            lineH = Math.max(lineH, child.getMeasuredHeight());
            // x carries a trailing gap, so the widest row is measured without it.
            w = Math.max(w, x - gap);
        }
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int max = r - l - getPaddingRight(), x = getPaddingLeft(), y = getPaddingTop(), lineH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            // Starting x at the left padding and taking max as the right edge minus the right
            // padding gives the same test as onMeasure.
            if (x > getPaddingLeft() && x + cw > max) {
                x = getPaddingLeft();
                y += lineH + gap;
                lineH = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + gap;
            lineH = Math.max(lineH, ch);
        }
    }
}
