/*
 * Asks for a numeric PIN on an on-screen keypad and runs a SiiopaAction if the PIN maps to a user
 * with the required permission. Keypad buttons build the PIN through keyPressed, and the clear
 * button trims or empties it. OK calls doOk, which checks the PIN with hasAcessPermission and
 * either shows an error and stays open, or closes and calls execute. Cancel and back both close
 * with canceled set and call actionCanceled. The two static helpers choose the check: the action's
 * own permission, or manager-or-administrator permission.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelbeno.siiopa.Messages;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.action.SiiopaAction;
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.UserPermission;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.model.util.DataProvider;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.StringUtils;

public class SiiopaPasswordDialog extends Dialog {
    private Button btnDone;
    private SiiopaAction listener;
    private Activity activity;
    private TextView lblErrMsg;
    private User user;
    private EditText tfPassword;
    private boolean canceled = true;
    /**
     * When true, hasAcessPermission accepts manager or administrator permission and ignores the
     * action's own permission.
     */
    private boolean checkAdminOrManagerPermission = false;

    public SiiopaPasswordDialog(final Activity anActivity, SiiopaAction siiopaAction, boolean checkAdminOrManagerPermission) {
        super(anActivity);
        activity = anActivity;
        listener = siiopaAction;
        this.checkAdminOrManagerPermission = checkAdminOrManagerPermission;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_entry_view);
        setCancelable(false);

        tfPassword = (EditText) findViewById(R.id.tfPassword);
        // The field is display-only: disabled and unfocusable, so no soft keyboard opens and the
        // text changes only through the keypad and clear handlers.
        tfPassword.setFocusable(false);
        tfPassword.setEnabled(false);

        btnDone = (Button) findViewById(R.id.btnOk);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                close(true);
            }
        });

        lblErrMsg = (TextView) findViewById(R.id.errMsg);

        btnDone.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                doOk();
            }
        });
        btnDone.setFocusable(true);
        btnDone.requestFocus();
        btnDone.setPadding(0, 0, 0, 0);
        btnDone.setTop(0);

        GridLayout gridLayout = (GridLayout) findViewById(R.id.num_keypad);
        gridLayout.setColumnCount(3);

        // Every child of num_keypad is cast to Button, so the layout must hold only Buttons there;
        // each one routes to keyPressed.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            Button btnTag = (Button) gridLayout.getChildAt(i);

            btnTag.setTextColor(Color.BLACK);
            btnTag.setHeight(btnTag.getWidth());
            btnTag.setTypeface(btnTag.getTypeface(), Typeface.NORMAL);
            btnTag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SiiopaPasswordDialog.this.keyPressed(v);
                }
            });
        }

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        // Back and clear buttons are optional in the layout; a null lookup just skips wiring them.
        if (null != btnBack) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close(true);
                }
            });
        }
        final ImageButton clear = (ImageButton) findViewById(R.id.btnClearText);
        if (null != clear) {
            clear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditText tfPassword = (EditText) findViewById(R.id.tfPassword);
                    String str = tfPassword.getText().toString();
                    if (str.length() > 0) {
                        str = str.substring(0, str.length() - 1);
                    }
                    tfPassword.setText(str);
                }
            });
            // Returning true consumes the long press, so the single-character click handler does
            // not also fire on release.
            clear.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View arg0) {
                    EditText tfPassword = (EditText) findViewById(R.id.tfPassword);
                    tfPassword.setText("");
                    return true;
                }
            });
        }
        TextView titleView = (TextView) findViewById(R.id.lblTitle);
        titleView.setText(Messages.getString(anActivity, R.string.Please_Enter_Privileged_Pin));
    }

    /**
     * Digits are appended; a key whose label is not an integer is not appended and is then matched
     * against "C" (delete last) or "X" (clear). For example, with "12" shown, key "3" gives "123",
     * "C" gives "1" and "X" gives "". Any error text still showing is cleared on the first key.
     */
    public void keyPressed(View v) {
        if (StringUtils.isNotEmpty(lblErrMsg.getText().toString())) {
            lblErrMsg.setText("");
        }
        EditText tfPassword = (EditText) findViewById(R.id.tfPassword);
        final String str = tfPassword.getText().toString();
        String keyStr = ((Button) v).getText().toString();
        String value = str;
        try {
            // parseInt serves only as a digit test; a label that fails to parse leaves value
            // unchanged.
            Integer.parseInt(keyStr);
            value = str + keyStr;
        } catch (Exception e) {
        }

        if (keyStr.toUpperCase().equalsIgnoreCase("C")) {
            if (value.length() > 0) {
                value = value.substring(0, value.length() - 1);
            }
        } else if (keyStr.toUpperCase().equalsIgnoreCase("X")) {
            value = "";
        }

        tfPassword.setText(value);
    }

    private void doOk() {
        // A failed check keeps the dialog open with the error shown so the PIN can be re-entered.
        // On success the dialog is closed as not canceled before execute runs, so actionCanceled
        // is not called.
        if (!hasAcessPermission()) {
            lblErrMsg.setText(activity.getString(R.string.You_Have_No_Permission));
            return;
        }
        close(false);
        if (listener != null) {
            listener.execute();
        }
    }

    /**
     * The flag is set before dismiss, so isCanceled() already holds the outcome while the dialog
     * closes. Only a canceled close notifies the action.
     */
    private void close(boolean canceled) {
        setCanceled(canceled);
        if (canceled) {
            listener.actionCanceled();
        }
        dismiss();
    }

    /**
     * Resets user, then looks up the user whose stored secret key equals the PIN passed through
     * AESencrp.encrypt; an empty PIN fails without a lookup. The user field is left holding the
     * match, or null.
     */
    private boolean hasAcessPermission() {
        user = null;
        String password = tfPassword.getText().toString();
        if (password.isEmpty()) {
            return false;
        }

        try {
            password = AESencrp.encrypt(password);
        } catch (Exception ex) {
        }
        new DataProvider(activity);
        user = UserDAO.getInstance().findUserBySecretKey(password);

        if (checkAdminOrManagerPermission) {
            if (user != null && (user.hasPermission(UserPermission.PERFORM_MANAGER_TASK) || user.hasPermission(UserPermission.PERFORM_ADMINISTRATIVE_TASK))) {
                return true;
            }
            return false;

        } else {

            if (user != null && user.hasPermission(listener.getPermission())) {
                return true;
            }
        }
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public static void requestForPermission(final Activity activity, SiiopaAction userPermission) {
        SiiopaPasswordDialog dialog = new SiiopaPasswordDialog(activity, userPermission, false);
        dialog.show();
    }

    public static void requestForAdminOrManagerPermission(final Activity activity, SiiopaAction userPermission) {
        SiiopaPasswordDialog dialog = new SiiopaPasswordDialog(activity, userPermission, true);
        dialog.show();
    }
}
