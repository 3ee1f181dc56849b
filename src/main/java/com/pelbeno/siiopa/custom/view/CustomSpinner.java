/*
 * A numeric stepper widget: it inflates a layout with a caption label, an editable number field
 * and increment and decrement image buttons, and passes most public calls on to the inner field. A
 * tap moves the value by one. A long press starts a Handler loop that repeats the step every 50 ms
 * until the shared longPressed flag is cleared by a touch up or cancel, or by reaching a bound.
 * The field text is the only stored value, and it is re-parsed through POSUtil.parseInteger on
 * every read or step.
 */
package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.util.POSUtil;

public class CustomSpinner extends LinearLayout {

    private TextView lblSpinnerLabel;
    private String caption;
    private EditText tfValue;
    private boolean longPressed;
    /**
     * Upper bound for increments; the default 0, or any value below 1, means increments have no
     * upper limit.
     */
    private int maxValue;

    public CustomSpinner(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflated with no parent and then added by hand, so the layout becomes a single child of
        // this LinearLayout.
        final View view = inflate(getContext(), R.layout.custom_spinner, null);
        addView(view);
        tfValue = (EditText) view.findViewById(R.id.tfValue);
        tfValue.setTextSize(14.0f);
        lblSpinnerLabel = (TextView) view.findViewById(R.id.spinnerText);
        ImageButton btnValueIncrement = (ImageButton) view.findViewById(R.id.btnValueIncrement);
        btnValueIncrement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doIncreaseValue(v);
            }
        });

        btnValueIncrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // One flag serves both buttons. The repeating runnable stops rescheduling once
                // this is false, which happens on ACTION_UP, ACTION_CANCEL or when a bound is reached.
                longPressed = true;
                final Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!longPressed) {
                            return;
                        }
                        doIncreaseValue(null);
                        // Re-posts itself rather than looping, so holding the button for one
                        // second steps the value about 20 times.
                        h.postDelayed(this, 50);
                    }
                });
                return false;
            }
        });

        OnTouchListener mTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hands the event to the button's own handling first, so its click and long-click
                // detection still run even though this listener returns true.
                v.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (longPressed) {
                        longPressed = false;
                    }
                }
                return true;
            }
        };
        btnValueIncrement.setOnTouchListener(mTouchListener);

        ImageButton btnValueDecrement = (ImageButton) view.findViewById(R.id.btnValueDecrement);
        btnValueDecrement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                doDecreaseValue(v);
            }
        });

        btnValueDecrement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                final Handler h = new Handler();
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!longPressed) {
                            return;
                        }
                        doDecreaseValue(null);
                        h.postDelayed(this, 50);
                    }
                });
                return false;
            }
        });

        btnValueDecrement.setOnTouchListener(mTouchListener);

        // Reads the attributes specified in the AttributeSet
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.CustomSpinner);
            // Only the attributes actually set in the XML are visited, so a caption left out of
            // the layout leaves the label as inflated.
            int n = a.getIndexCount();

            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        caption = a.getString(attr);
                        setCaption(caption);
                        break;
                }
            }
            // TypedArray must be recycled once read; it is not used after this point.
            a.recycle();
        }
    }

    /**
     * The listener goes to the inner text field, so it fires on that field's focus changes rather
     * than this layout's.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        tfValue.setOnFocusChangeListener(l);
    }

    public void setCaption(String text) {
        lblSpinnerLabel.setText(text);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Parses the text at each call, so edits typed by hand are included without any listener.
     */
    public int getValue() {
        int value = POSUtil.parseInteger(tfValue.getText().toString());
        return value;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Applied to both this layout and the field, so keyboard focus cannot land on the field while
     * the widget is non-focusable.
     */
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        tfValue.setFocusable(focusable);
    }

    /**
     * Returns the text field's token instead of the layout's own.
     */
    public android.os.IBinder getWindowToken() {
        return tfValue.getWindowToken();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        tfValue.setOnClickListener(l);
    }

    public void doIncreaseValue(View v) {
        int value =
                POSUtil.parseInteger(tfValue.getText().toString());
        // With maxValue 5 and text "5", nothing changes and any long-press loop stops. With
        // maxValue 0, the text "5" becomes "6".
        if (maxValue > 0 && value >= maxValue) {
            if (longPressed) {
                try {
                    longPressed = false;
                } catch (Exception e) {
                    longPressed = false;
                }
            }
            return;
        }
        tfValue.setText(String.valueOf(value + 1));
    }

    public void doDecreaseValue(View v) {
        int value =
                POSUtil.parseInteger(tfValue.getText().toString());
        // The floor is 0: "0" stays "0", and a negative value is left as it is rather than
        // lowered.
        if (value <= 0) {
            if (longPressed) {
                try {
                    longPressed = false;
                } catch (Exception e) {
                    longPressed = false;
                }
            }
            return;
        }
        tfValue.setText(String.valueOf(value - 1));
    }

    public void setCursorVisible(boolean b) {
        tfValue.setCursorVisible(b);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        tfValue.addTextChangedListener(textWatcher);
    }

    public Editable getText() {
        return tfValue.getText();
    }

    public void setText(String string) {
        tfValue.setText(string);
        // Puts the cursor after the new text, so typing continues at the end.
        tfValue.setSelection(string.length());
    }

    public View getEditField() {
        return tfValue;
    }
}
