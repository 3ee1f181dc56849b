/*
 * Callback that receives a changed color as a single int value.
 */
package com.pelbeno.siiopa.ui.dialog;

public interface OnColorChangedListener {
    void colorChanged(int color);
}
