/*
 * Single-button error dialog without a title bar. Its close button dismisses it and then passes
 * the click to an optional listener. showErrorDialog creates, fills and shows one in a single
 * call.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;

public class SiiopaErrorDialog extends Dialog implements View.OnClickListener {

    public Context activity;
    public Button btnClose;
    private View.OnClickListener listener;
    private TextView lblMSG, lblErrorTitle;

    public SiiopaErrorDialog(Activity activity, View.OnClickListener listener) {
        // The cast selects the (listener, Context) constructor, so the Activity form delegates
        // rather than calling itself.
        this(listener, (Context) activity);
    }

    public SiiopaErrorDialog(View.OnClickListener listener, Context context) {
        super(context);
        this.activity = context;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.siiopa_error_dialog);
        // Back and outside touches do not close it, leaving btnClose as the way out.
        setCancelable(false);

        lblMSG = (TextView) findViewById(R.id.textMSG);
        lblErrorTitle = (TextView) findViewById(R.id.txtErrorTitle);

        btnClose = (Button) findViewById(R.id.btn_Close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dismisses before notifying the listener. With a null listener, the click only closes the
        // dialog.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setMsg(String msg) {
        lblMSG.setText(msg);
    }

    public void setErrorTitle(String msg) {
        lblErrorTitle.setText(msg);
    }

    public static void showErrorDialog(Activity activity, View.OnClickListener listener, String title, String message) {
        SiiopaErrorDialog cdd = new SiiopaErrorDialog(activity, listener);
        cdd.setErrorTitle(title);
        cdd.setMsg(message);
        cdd.show();
    }
}
