/*
 * Shows a modal message box with no window title bar, carrying a title, a message and one OK
 * button. The static SiiopaInfoDialog helper builds, fills and shows it in one call.
 * setCancelable(false) blocks back-press and outside-touch dismissal, so OK is the only way out.
 * Its click first dismisses the dialog and then forwards the same click to the caller's listener.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeno.siiopa.R;

public class SiiopaInfoDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    private TextView lblMSG;
    private TextView lblTitle;
    public Button btnOk;
    private View.OnClickListener listener;

    public SiiopaInfoDialog(Activity anActivity, View.OnClickListener aListener) {
        super(anActivity);
        this.activity = anActivity;
        this.listener = aListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.siiopa_info_dialog);
        setCancelable(false);

        lblMSG = (TextView) findViewById(R.id.textMSG);
        lblTitle = (TextView) findViewById(R.id.txtTitle);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes before the callback, so a listener that opens another dialog does so after
        // this one is gone. With a null listener the click just closes the dialog.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public void setMsg(String msg) {
        lblMSG.setText(msg);
    }

    public void setTitle(String title) {
        lblTitle.setText(title);
    }

    public void setOKBtn(String text) {
        btnOk.setText(text);
    }

    public static void SiiopaInfoDialog(Activity anActivity, View.OnClickListener aListener, String aTitle, String msg) {
        SiiopaInfoDialog siiopaInfoDialog = new SiiopaInfoDialog(anActivity, aListener);
        siiopaInfoDialog.setTitle(aTitle);
        siiopaInfoDialog.setMsg(msg);
        siiopaInfoDialog.show();
    }
}
