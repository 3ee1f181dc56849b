/*
 * Touch listener that intercepts every event and then does nothing with it, so a RecyclerView it
 * is added to does not react to touches.
 */
package com.pelbeno.siiopa.adapter.recycler;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerListener implements RecyclerView.OnItemTouchListener {
    // Intercepts every touch so the list items receive none.
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        return true;
    }


    /**
     * Left empty because events are consumed only to block them.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
