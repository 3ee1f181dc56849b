/*
 * A numeric keypad activity that returns one number to the caller, as a Double under "value". The
 * intent can supply a title, a maximum length, a default value that the first key press replaces,
 * and a flag that allows a decimal point. keyPressed builds the text from the keypad buttons.
 * Before returning RESULT_OK, the done button checks the text with isValidNumber. When the title
 * matches the split-quantity string, it also checks the split-ticket subscription limit. Cancel
 * returns RESULT_CANCELED.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.StoreSubscriptionException;
import com.pelbeno.siiopa.activity.HomeViewActivity;
import com.pelbeno.siiopa.model.dao.TicketDAO;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.POSUtil;
import com.pelbeno.siiopa.util.StringUtils;

public class NumberSelectionDialog extends Activity {
    public static final int NUMBER_SELECTION = 101;
    public static final int SPLIT_NUMBER_SELECTION = 110;
    private EditText tfNumber;
    private Button btnDone;
    private Button btnCancel;
    private TextView lblErrMsg;
    /**
     * Labels are given in order to the keypad grid's children, so the grid must have at most
     * twelve buttons or the loop indexes past this array.
     */
    private String[] pModekeys = new String[]{"7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "X"};
    /**
     * True while the default value is preselected, so the next key press replaces it instead of
     * appending.
     */
    private boolean clearPreviousValue;
    private String title;
    boolean itemHasFractionalUnitEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_selection_view);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // Defaults to false, so the decimal-point key is refused unless the caller turns this on.
        itemHasFractionalUnitEnabled = intent.getBooleanExtra("itemHasFractionalUnitEnabled",false);
        TextView lblNumberTitle = (TextView) findViewById(R.id.lblNumberTitle);
        if (lblNumberTitle != null) {
            if (StringUtils.isNotEmpty(title)) {
                lblNumberTitle.setText(title);
            }
        }
        tfNumber = (EditText) findViewById(R.id.tfNumber);
        btnDone = (Button) findViewById(R.id.btnOk);
        lblErrMsg = (TextView) findViewById(R.id.errMsg);
        // A length of zero or less, including a missing extra, adds no length filter.
        int length = intent.getIntExtra("length", 0);
        if (length > 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(length);
            tfNumber.setFilters(filterArray);
        }
        String value = intent.getStringExtra("defaultValue");
        if (StringUtils.isNotEmpty(value)) {
            // The default is parsed and reformatted before display, then selected with
            // clearPreviousValue set, so the first key press overwrites it.
            Double aDouble = POSUtil.parseDouble(value);
            String number = NumberUtil.trimDecilamIfNotNeeded(aDouble);
            tfNumber.setText(number);
            tfNumber.requestFocus();
            tfNumber.selectAll();
            clearPreviousValue = true;
        }
        setFinishOnTouchOutside(false);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The error label is cleared again by the next key press.
                if (!isValidNumber()) {
                    lblErrMsg.setText("Invalid number.");
                    return;
                }
                Intent intent = new Intent(NumberSelectionDialog.this, HomeViewActivity.class);
                String number = tfNumber.getText().toString();
                Double aDouble = POSUtil.parseDouble(number);
                // Only this title triggers the split check. The value is rounded first, so 2.6 is
                // checked as 3.
                if(getString(R.string.Enter_Split_Quantity).equals(title)){
                    try {
                        TicketDAO.getInstance().checkSplitTicketSubscriptionPlanLimit((int) Math.round(aDouble));
                    } catch (StoreSubscriptionException exception) {
                        // On a limit error no result is set and the dialog stays open for another
                        // number.
                        PosMessageDialog.showError(NumberSelectionDialog.this, exception.getMessage());
                        return;
                    }
                }

                intent.putExtra("value",aDouble);
                setResult(Activity.RESULT_OK, intent);
                close();
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NumberSelectionDialog.this, HomeViewActivity.class);
                setResult(Activity.RESULT_CANCELED, intent);
                close();
            }
        });
        GridLayout gridLayout = (GridLayout) findViewById(R.id.num_keypad);
        // Three columns lay the twelve labels out as four rows: 7 8 9, 4 5 6, 1 2 3, then . 0 X.
        gridLayout.setColumnCount(3);
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            // 남은 자식들은 pModekeys로 이름을 정하고 이에 대한 화면 처리만 한다.
            Button b = (Button) gridLayout.getChildAt(i);
            b.setText(pModekeys[i]); // 텍스트 설정
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyPressed(v);
                }
            });
        }
    }

    /**
     * Each press rebuilds the whole text. The key is appended (or replaces a preselected default),
     * then the clear keys and leading-zero rules are applied, and the result is written back.
     * Example: text "0" then key "5" gives "05", which the zero strip turns into "5"; empty text
     * then "." gives ".", which becomes "0.".
     */
    public void keyPressed(View v) {
        if (StringUtils.isNotEmpty(lblErrMsg.getText().toString())) {
            lblErrMsg.setText("");
        }
        String previousText = tfNumber.getText().toString();
        Button pressedButton = (Button) v;
        String key = pressedButton.getText().toString();

        // Refused before anything is appended, so the text stays as it was.
        if(!itemHasFractionalUnitEnabled && key.equals(".")){
            Toast.makeText(this,R.string.fractional_unit_not_enable_msg,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (!clearPreviousValue) {
                String text = previousText;
                // A second decimal point is ignored, so "1.5" stays "1.5" when "." is pressed.
                if (previousText.contains(".") && key.equals(".")) {
                } else {
                    text = previousText + key;
                }
                previousText = text;
            } else {
                // the preselected default value is replaced by the first key press
                clearPreviousValue = false;
                previousText = key;
            }
        } catch (Exception e) {

        }

        // Runs after the append, so "X" clears everything, including the X just added.
        if (key.toUpperCase().equals("C")) {
            if (previousText.length() > 0) {
                previousText = previousText.substring(0, previousText.length() - 1);
            }
        } else if (key.toUpperCase().equals("X")) {
            previousText = "";
        }
        if (previousText.startsWith("0") && !previousText.equals("0")) {
            // The lookahead keeps a lone final zero: "007" becomes "7" and "00" becomes "0", while
            // "0.5" is stripped to ".5" and restored by the next step.
            previousText = previousText.replaceFirst("^0+(?!$)", "");
        }
        // Puts back a leading zero, so ".5" becomes "0.5".
        if (previousText.startsWith(".")) {
            previousText = "0" + previousText;
        }
        tfNumber.setText(previousText);
    }

    /**
     * Rejects empty text and a trailing decimal point. "3." splits into one piece and fails, while
     * "3.5" splits into two and goes on to the parse.
     */
    private boolean isValidNumber() {
        String text = tfNumber.getText().toString();
        if (text.isEmpty()) {
            return false;
        }
        if (text.contains(".")) {
            String[] split = text.split("\\.");
            if (split.length == 1) {
                return false;
            }
        }
        try {
            Double.parseDouble(text);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Sets no result itself; the done and cancel handlers call setResult before this.
     */
    public void close() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
