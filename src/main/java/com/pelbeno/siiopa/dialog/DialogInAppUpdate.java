/*
 * Shows a landscape update prompt with two buttons. "Not now" just closes the dialog; "update now"
 * first runs the caller's click listener and then closes it. The layout, window settings and
 * listeners are all set up in the constructor.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;

public class DialogInAppUpdate extends Dialog {

    private Button btnNotNow;
    private Button btnUpdateNow;
    private View.OnClickListener updateListner;
    private unlockScreen unlockScreen;

    public interface unlockScreen {
        void screenOrientationUnlock();
    }

    public DialogInAppUpdate(@NonNull Context context, View.OnClickListener onClickListener) {
        super(context);
        updateListner = onClickListener;
        setContentView(R.layout.layout_in_app_update);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        // Sensor landscape keeps the dialog in landscape but lets it turn between the two
        // landscape sides.
        getWindow().getAttributes().screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        initWidget();
    }

    private void initWidget() {
        // Stores 1 under the "Dialog" key each time the widgets are set up, which happens once per
        // constructed dialog.
        AppConfig.putInt("Dialog",1);
        btnNotNow = findViewById(R.id.btn_not_now);
        btnUpdateNow = findViewById(R.id.btn_update_now);

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener receives the update button as its view and runs before the
                // dialog is dismissed.
                updateListner.onClick(v);
                dismiss();
            }
        });
    }
}
