/*
 * Collects one line of text in a non-cancelable dialog with OK and Cancel buttons. Either button
 * reports the current text through InputListerner.dataInputted. The canceled flag starts true and
 * is cleared only by OK, so the listener can tell which button was pressed. The dialog never
 * dismisses itself, so closing it is left to the listener.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.ui.dialog.InputListerner;

public class SiiopaInputDialog extends Dialog implements android.view.View.OnClickListener {

    public Button btn_ok;
    public Button btnCancel;
    private EditText inputBox;
    private InputListerner listener;
    private TextView lblTitle;
    private Activity activity;
    private boolean canceled = true;

    public SiiopaInputDialog(Activity anActivity, InputListerner aListener) {
        super(anActivity);
        activity = anActivity;
        listener = aListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.siiopa_input_dialog);
        setCancelable(false);
        inputBox = findViewById(R.id.inputBox);
        lblTitle = findViewById(R.id.txtTitle);

        btn_ok = findViewById(R.id.btn_ok);
        btnCancel = findViewById(R.id.btn_Cancel);
        btnCancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    public void onClick(View v) {
        // The flag is cleared before the callback, so isCanceled() is already false inside
        // dataInputted. Cancel leaves it true.
        if (v == btn_ok) {
            setCanceled(false);
        }
        if (listener != null) {
            listener.dataInputted(this, getValue());
        }
    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }

    public String getValue() {
        return inputBox.getText().toString();
    }

    public void setAmount(double amount) {
        // Zero shows an empty box rather than "0.0". Other values go through String.valueOf, so
        // 12.5 shows "12.5" and 5 shows "5.0".
        if (amount == 0) {
            inputBox.setText("");
        } else {
            inputBox.setText(String.valueOf(amount));

        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
