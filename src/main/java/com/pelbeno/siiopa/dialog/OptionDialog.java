/*
 * A dialog showing a message, two option buttons and a cancel button. All three buttons go to one
 * caller-supplied click listener, which tells them apart by the clicked view. Back and outside
 * touches cannot cancel it. disposeBeforeTask decides whether the dialog is dismissed before the
 * listener runs or shortly after it.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.util.StringUtils;

public class OptionDialog extends Dialog implements View.OnClickListener {
    public Context c;
    public Dialog d;
    public Button option1, option2, cancel;
    private View.OnClickListener listener;
    private String msg;
    private TextView lblMsg;
    private boolean disposeBeforeTask;

    /**
     * Defaults to dismissing before the listener runs.
     */
    public OptionDialog(String msg, Activity a, View.OnClickListener listener) {
        this(msg, a, listener, true);
    }

    public OptionDialog(String msg, Activity a, View.OnClickListener listener, boolean disposeBeforeTask) {
        super(a);
        this.msg = msg;
        this.disposeBeforeTask = disposeBeforeTask;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setCancelable(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option_dialog);
        option1 = (Button) findViewById(R.id.btnOption1);
        option2 = (Button) findViewById(R.id.btnOption2);
        cancel = (Button) findViewById(R.id.btnCancel);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        lblMsg.setText(msg);
        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        cancel.setOnClickListener(this);

        c = a;

        this.listener = listener;
    }

    public void setOption1(String text) {
        option1.setText(text);
    }

    public void setOption2(String text) {
        option2.setText(text);
        // An empty label hides the second option, leaving one choice plus cancel.
        option2.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : View.GONE); //set visibility
    }

    public void setCancelText(String text) {
        cancel.setText(text);
    }

    @Override
    public void onClick(View v) {
        // With disposeBeforeTask false, the dialog stays up while the listener runs and is
        // dismissed from a Handler 10 ms later.
        if (disposeBeforeTask)
            dismiss();
        listener.onClick(v);
        if (!disposeBeforeTask) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismiss();
                }
            }, 10);
        }
    }
}
