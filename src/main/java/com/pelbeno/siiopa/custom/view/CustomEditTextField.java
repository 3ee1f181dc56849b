package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field whose maximum length can be set in code.
 */
public class CustomEditTextField extends AppCompatEditText {

    public CustomEditTextField(Context context) {
        super(context);
    }

    public CustomEditTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caps typed text at this many characters, replacing any filters set before.
     */
    public void setLength(int length) {
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
    }
}
