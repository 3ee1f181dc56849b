/*
 * Identifies a user from a numeric PIN typed on the same keypad layout as SiiopaPasswordDialog and
 * hands the matching User to a UserSelectionListener. Keypad and clear buttons edit the PIN field.
 * OK runs doPerfomOk, which looks the PIN up and either shows an incorrect-PIN message and stays
 * open, or dismisses and reports the user. Cancel and back only dismiss, with no callback. No
 * permission is checked here, only that some user owns the PIN.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.pelbeno.siiopa.model.User;
import com.pelbeno.siiopa.model.dao.UserDAO;
import com.pelbeno.siiopa.util.AESencrp;
import com.pelbeno.siiopa.util.StringUtils;

public class SiiopaUserPasswordInputDialog extends Dialog {
    public static final int CHECK_USER = 19;
    public static final int MANAGER_ADMIN_PERMISSION_REQUEST = 20;
    public static final int INPUT_PASSWORD = 21;
    private Button btnDone;
    private TextView lblErrMsg;
    private User user;
    private EditText tfPassword;
    private UserSelectionListener listener;

    public SiiopaUserPasswordInputDialog(final Context anActivity, UserSelectionListener siiopaAction) {
        super(anActivity);
        listener = siiopaAction;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_entry_view);
        setCancelable(false);

        tfPassword = (EditText) findViewById(R.id.tfPassword);
        // Disabled and unfocusable, so the PIN changes only through the keypad and clear handlers,
        // never through a soft keyboard.
        tfPassword.setFocusable(false);
        tfPassword.setEnabled(false);

        btnDone = (Button) findViewById(R.id.btnOk);

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                close();
            }
        });

        lblErrMsg = (TextView) findViewById(R.id.errMsg);

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doPerfomOk();
            }
        });
        btnDone.setFocusable(true);
        btnDone.requestFocus();
        btnDone.setPadding(0, 0, 0, 0);
        btnDone.setTop(0);

        GridLayout gridLayout = (GridLayout) findViewById(R.id.num_keypad);
        gridLayout.setColumnCount(3);

        // Each keypad child is cast to Button and routed to keyPressed; a child that is not a
        // Button would throw here.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            Button btnTag = (Button) gridLayout.getChildAt(i);

            btnTag.setTextColor(Color.BLACK);
            btnTag.setHeight(btnTag.getWidth());
            btnTag.setTypeface(btnTag.getTypeface(), Typeface.NORMAL);
            btnTag.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SiiopaUserPasswordInputDialog.this.keyPressed(v);
                }
            });
        }

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        // Back and clear are optional in the layout and are wired only if found.
        if (null != btnBack) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close();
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
            // Returning true consumes the long press, so the tap handler does not also remove a
            // character.
            clear.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View arg0) {
                    EditText tfPassword = (EditText) findViewById(R.id.tfPassword);
                    tfPassword.setText("");
                    return true;
                }
            });
        }
        TextView lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(Messages.getString(getContext(), R.string.Please_Enter_Pin));
    }

    /**
     * Appends digit keys and treats the non-digit labels "C" as delete-last and "X" as clear. For
     * example, "45" becomes "457", "4" or "" for keys "7", "C" and "X". An error message that is
     * showing is cleared on the next key.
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

    /**
     * An empty PIN returns silently with no message. Otherwise the PIN is passed through
     * AESencrp.encrypt and matched against stored secret keys; no match shows the incorrect-PIN
     * text and keeps the dialog open for another try.
     */
    private void doPerfomOk() {
        user = null;
        String password = tfPassword.getText().toString();
        if (password.isEmpty()) {
            return;
        }
        try {
            password = AESencrp.encrypt(password);
        } catch (Exception ex) {
        }
        user = UserDAO.getInstance().findUserBySecretKey(password);

        if (user == null) {
            lblErrMsg.setText(getContext().getString(R.string.Incorrent_Pin));
            return;
        }
        // Dismiss runs before the callback, so the listener can open its next screen with this
        // dialog already gone.
        dismiss();
        listener.userSelected(user);
    }

    public void close() {
        dismiss();
    }

    /**
     * Builds and shows the dialog. The result arrives only through listener.userSelected, which is
     * never called on cancel.
     */
    public static void show(Context context, UserSelectionListener listener) {
        SiiopaUserPasswordInputDialog dialog = new SiiopaUserPasswordInputDialog(context, listener);
        dialog.show();
    }

    /**
     * Called once, with a non-null User, when a PIN matches.
     */
    public interface UserSelectionListener {
        void userSelected(User user);
    }
}
