/*
 * An image button with the shared pos_button background and 5 pixels of padding on every side.
 * Each constructor runs init after the superclass constructor, so these settings take the place of
 * any background or padding from the XML.
 */
package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.pelbeno.siiopa.R;

public class PosImageButton extends AppCompatImageButton {
    private void init(Context context) {
        setBackgroundResource(R.drawable.pos_button);
        setPadding(5, 5, 5, 5);
    }

    public PosImageButton(Context context) {
        super(context);
        init(context);
    }

    public PosImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PosImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
