/*
 * Gives a RecyclerView the stock linear layout, in any orientation and direction, changing only
 * its answer on predictive item animations.
 */
package com.pelbeno.siiopa.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager that, like CustomGridLayoutManager, turns off predictive item animations.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // False makes RecyclerView skip its pre-layout pass when items change.
        return false;
    }
}
