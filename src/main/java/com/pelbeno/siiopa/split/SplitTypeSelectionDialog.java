/*
 * Shows an untitled dialog with a transparent background that cannot be cancelled, offering split
 * equally, split manually or cancel, with the OK button hidden. A click on any of the three
 * buttons first dismisses the dialog and then passes the clicked view to the listener given to the
 * constructor.
 */
package com.pelbeno.siiopa.split;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.pelbeno.siiopa.R;

public class SplitTypeSelectionDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener listener;

    public Dialog d;
    public Button btnSplitEqually, btnSplitManually;
    public Button cancel;
    public Context c;

    public SplitTypeSelectionDialog(FragmentActivity a, View.OnClickListener listener) {
        super(a);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.split_type_selection_view);
        btnSplitEqually = (Button) findViewById(R.id.btnSplitEqually);
        btnSplitManually = (Button) findViewById(R.id.btnSplitManually);
        cancel = (Button) findViewById(R.id.btnCancel);
        Button button = (Button) findViewById(R.id.btnOk);
        button.setVisibility(View.GONE);

        btnSplitEqually.setOnClickListener(this);
        btnSplitManually.setOnClickListener(this);
        cancel.setOnClickListener(this);
        c = a;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so the listener can open the next screen.
        dismiss();
        listener.onClick(v);
    }
}
