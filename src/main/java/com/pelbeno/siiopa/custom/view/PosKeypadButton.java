/*
 * A text button styled as a keypad key. Each constructor calls init after the superclass
 * constructor, which sets the pos_button background, the posButtonTextColor text color, centered
 * gravity, 3 pixels of padding on the left and right with none at top and bottom, and the
 * largeText appearance.
 */
package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.pelbeno.siiopa.R;

public class PosKeypadButton extends AppCompatButton {
    public PosKeypadButton(Context context) {
        super(context);
        init(context);
        setLeft(3);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.pos_button);
        setTextColor(getResources().getColor(R.color.posButtonTextColor));
        setGravity(Gravity.CENTER);
        setPadding(3, 0, 3, 0);
        // Applied last, so a text color defined in the largeText style would replace the color set
        // above.
        setTextAppearance(context, R.style.largeText);

    }

    public PosKeypadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PosKeypadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

}
