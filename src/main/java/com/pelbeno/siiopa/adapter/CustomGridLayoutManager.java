/*
 * GridLayoutManager that only changes one behaviour: it reports that predictive item animations
 * are unsupported. All three constructors pass their arguments straight to the matching superclass
 * constructor.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returning false stops RecyclerView from running the predictive pre-layout pass for this
     * grid.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
