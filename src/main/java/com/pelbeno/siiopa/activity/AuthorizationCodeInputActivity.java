/*
 * Runs a dialog-style screen that asks for an authorization code and a card type, then hands both
 * back to the caller as an activity result. Callers start it through showInputDialog, which packs
 * the title, caption and optional info text into the intent. onCreate reads those extras, sets up
 * the input field and wires four radio buttons. onCheckedChanged keeps the radio buttons mutually
 * exclusive and stores the chosen card's enum name in selectedCardType. OK returns the typed text
 * and that name; Cancel and Back return a cancelled result with no data.
 */
package com.pelbeno.siiopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.model.CardType;
import com.pelbeno.siiopa.util.StringUtils;

public class AuthorizationCodeInputActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Extra key for the field's input kind, which takes one of the three codes below; the
     * showInputDialog helpers never set it, so they get INPUT_TEXT.
     */
    public static final String INPUT_TYPE = "inputType";
    public static final int INPUT_TEXT = 31;
    public static final int INPUT_NUMBER = 32;
    public static final int INPUT_PASSWORD = 33;

    public static final String DIALOG_TITLE = "dialogTitle";
    public static final String CAPTION = "lblTitlePaneText";

    private Button btnOk, btnCancel;
    private TextView lblTitle;
    private TextView lblInfo;
    private EditText tfInput;
    private AppCompatRadioButton visaCard;
    private AppCompatRadioButton amexCard;
    private AppCompatRadioButton discoverCard;
    private AppCompatRadioButton masterCard;
    /**
     * Name of the CardType constant whose button is checked; it is set once onCreate checks Visa.
     */
    private String selectedCardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization_code_input_dialog);

        // Touching outside the dialog does not close it, so only OK, Cancel or Back can end it.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();

        String dialogTitle = intent.getStringExtra(DIALOG_TITLE);
        lblTitle = (TextView) findViewById(R.id.dialogTitle);
        if(StringUtils.isNotEmpty(dialogTitle)) {
            lblTitle.setText(dialogTitle);
        }

        tfInput = (EditText) findViewById(R.id.textInput);

        lblInfo = (TextView) findViewById(R.id.lblInfo);
        String infoText = intent.getStringExtra("info");
        if (StringUtils.isNotBlank(infoText)) {
            // The info text is parsed as HTML, so it may carry markup; any text containing
            // "Warning" is also shown in red.
            lblInfo.setText(Html.fromHtml(infoText));
            if (infoText.contains("Warning")) {
                lblInfo.setTextColor(Color.RED);
            }
        }

        intent.getStringExtra(CAPTION);

        // INPUT_TEXT, and any code other than the two below, leaves the field's input type as the
        // layout defines it.
        int inputType = intent.getIntExtra(INPUT_TYPE, INPUT_TEXT);
        if (inputType == INPUT_NUMBER) {
            tfInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == INPUT_PASSWORD) {
            tfInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        }

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh intent carries the result: "value" holds the typed text (possibly empty)
                // and "cardType" holds the enum name, such as "VISA".
                Intent intent = new Intent();
                intent.putExtra("value", tfInput.getText().toString());
                intent.putExtra("cardType", selectedCardType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                cancel();
            }
        });
        visaCard = (AppCompatRadioButton) findViewById(R.id.cardTypeVisa);
        masterCard = (AppCompatRadioButton) findViewById(R.id.cardTypeMaster);
        discoverCard = (AppCompatRadioButton) findViewById(R.id.cardTypeDiscover);
        amexCard = (AppCompatRadioButton) findViewById(R.id.cardTypeAmex);
        // The listeners must be attached before Visa is checked, so that the check below runs
        // onCheckedChanged and sets selectedCardType to VISA rather than leaving it null.
        visaCard.setOnCheckedChangeListener(this);
        masterCard.setOnCheckedChangeListener(this);
        discoverCard.setOnCheckedChangeListener(this);
        amexCard.setOnCheckedChangeListener(this);
        visaCard.setChecked(true);
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Launches the dialog without info text; the result comes back to the caller's
     * onActivityResult under requestCode.
     */
    public static void showInputDialog(Activity activity, String title, String caption, int requestCode) {
        showInputDialog(activity, title, caption, null, requestCode);
    }

    public static void showInputDialog(Activity activity, String title, String caption, String info, int requestCode) {
        Intent intent = new Intent(activity, AuthorizationCodeInputActivity.class);
        intent.putExtra(DIALOG_TITLE, title);
        intent.putExtra(CAPTION, caption);
        // The info extra is added only when given, so the dialog keeps the layout's default info
        // text.
        if(info != null) {
            intent.putExtra("info", info);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            if(buttonView.getId() == R.id.cardTypeAmex){
                visaCard.setChecked(false);
                masterCard.setChecked(false);
                discoverCard.setChecked(false);
                selectedCardType = CardType.AMERICAN_EXPRESS.name();
            }
            else
            if(buttonView.getId() == R.id.cardTypeVisa){
                masterCard.setChecked(false);
                discoverCard.setChecked(false);
                amexCard.setChecked(false);
                selectedCardType = CardType.VISA.name();
            }
            else
            if(buttonView.getId() == R.id.cardTypeMaster){
                visaCard.setChecked(false);
                discoverCard.setChecked(false);
                amexCard.setChecked(false);
                selectedCardType = CardType.MASTER_CARD.name();
            }
            else{
                masterCard.setChecked(false);
                amexCard.setChecked(false);
                visaCard.setChecked(false);
                selectedCardType = CardType.DISCOVER.name();
            }
        }
    }
}
