/*
 * A GridLayout that sets its column count from the width it is measured at. When a column width
 * attribute is set, it fits as many columns of that width as the padded width allows, never fewer
 * than one; otherwise it uses the columnCount attribute, which defaults to 10. Every constructor
 * goes through init, which reads both attributes before the first measure.
 */
package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.pelbeno.siiopa.R;

public class AutoGridLayout extends GridLayout {
    private int columnWidth;

    private int defaultColumnCount;

    public AutoGridLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AutoGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.AutoGridLayout, 0, defStyle);
        try {
            columnWidth = a.getDimensionPixelSize(0, 0);
            final int[] attrsArray = new int[] {
                    android.R.attr.columnCount
            };
            // The first TypedArray is recycled before a is reassigned, so the finally block
            // recycles only the second one.
            a.recycle();
            a = getContext().obtainStyledAttributes(attrs, attrsArray, 0, defStyle);
            defaultColumnCount = a.getInt(0, 10);
        } finally {
            a.recycle();
        }

        // Starts with one column until the first measure sets the real count.
        setColumnCount(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Calculate columnCount based on parent width and desired columnWidth
        if (columnWidth > 0 && parentWidth > 0) {
            // For example, width 1000, padding 20 on each side and columnWidth 240 give 960/240 =
            // 4 columns, and a width narrower than one column still yields 1.
            setColumnCount(Math.max(1,
                    (parentWidth - getPaddingRight() - getPaddingLeft()) / columnWidth));
        }
        else {
            setColumnCount(defaultColumnCount);
        }
    }

}
