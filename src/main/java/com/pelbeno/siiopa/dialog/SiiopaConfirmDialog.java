/*
 * Reusable yes/no/cancel dialog without a title bar. Each button dismisses it and then forwards
 * the clicked view to one caller-supplied listener, which tells the buttons apart by view or text.
 * The setters relabel or hide the buttons before show().
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;

public class SiiopaConfirmDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Button btnYes, btnNo;
    public Button btnCancel;
    private View.OnClickListener listener;
    private TextView lblMSG, lblTitle;

    /**
     * The layout is inflated here, so the setters work as soon as construction returns.
     */
    public SiiopaConfirmDialog(Activity activity, View.OnClickListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.siiopa_confirm_dialog);
        // Back and outside touches do not dismiss it.
        setCancelable(false);

        lblMSG = (TextView) findViewById(R.id.textMSG);
        lblTitle = (TextView) findViewById(R.id.txtTitle);

        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);
        btnCancel = findViewById(R.id.btn_Cancel);

        btnCancel.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dismisses first, then passes the clicked button to the listener. With a null listener, a
        // click only closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setMsg(String msg) {
        lblMSG.setText(msg);
    }

    public void setTitle(String msg) {
        lblTitle.setText(msg);
    }

    public void setYesBtn(String msg) {
        btnYes.setText(msg);
    }

    public void setNoBtn(String msg) {
        btnNo.setText(msg);
    }

    /**
     * Overloads setNoBtn by argument type: a String relabels the No button, and a boolean shows or
     * hides it.
     */
    public void setNoBtn(boolean isNeeded) {
        btnNo.setVisibility(isNeeded ? View.VISIBLE : View.GONE);
    }

    public void setCancelBtn(boolean isNeeded) {
        btnCancel.setVisibility(isNeeded ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the button labels at the layout's defaults and sets only the title and message.
     */
    public static void showConfirmDialog(Activity activity, View.OnClickListener listener,
                                         String title, String message) {
        SiiopaConfirmDialog cdd = new SiiopaConfirmDialog(activity, listener);
        cdd.setTitle(title);
        cdd.setMsg(message);
        cdd.show();
    }
}
