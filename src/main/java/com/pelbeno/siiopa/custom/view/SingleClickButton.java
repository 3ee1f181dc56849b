/*
 * A button that can drop rapid repeat taps. When singleClickable is on, a click that comes less
 * than 1000 ms after the last accepted one is ignored; accepted clicks go to the listener given
 * through setSingleClickListener. The XML constructor reads the singleClickable flag from the
 * styled attributes and registers the button as its own click listener.
 */
package com.pelbeno.siiopa.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.pelbeno.siiopa.R;

public class SingleClickButton extends AppCompatButton implements View.OnClickListener {

  private boolean isSingleClickable = false;
  /**
   * Measured with SystemClock.elapsedRealtime, so changes to the wall clock do not affect the
   * interval.
   */
  private long LastClickTime = 0;
  private singleClickListener event;


  public SingleClickButton(Context context) {
    super(context);
  }


  public SingleClickButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    init(context, attrs);
    setOnClickListener(this);
  }

  private void init(Context context, AttributeSet attrs) {
    // Reading values from the XML layout
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SingleClickButton);
    boolean singleClickable;
    try {
      singleClickable = typedArray.getBoolean(0, false);

    } finally {
      typedArray.recycle();
    }
    setSingleClickable(singleClickable);
  }

  @Override
  public void onClick(View view) {
    if (isSingleClickable) {
      // If the last accepted click was at 5000 ms, a tap at 5600 is dropped. A tap at 6000 is
      // accepted and becomes the new reference time.
      if (SystemClock.elapsedRealtime() - LastClickTime < 1000) {
        return;
      }
      // Only accepted clicks reset the reference time, so a steady burst of fast taps lets one
      // click through about every second.
      LastClickTime = SystemClock.elapsedRealtime();
    }
    event.onClick(view);
  }

  public void setSingleClickListener(singleClickListener event) {
    this.event = event;
  }

  public void setSingleClickable(boolean singleClickable) {
    isSingleClickable = singleClickable;
  }


  public interface singleClickListener {

    void onClick(View view);

  }

}
