/*
 * Collects a quantity and a reason for voiding or returning a ticket item, then hands both back to
 * the calling activity as its result. onCreate reads the maximum quantity, the item id and the
 * type label from the launching intent, and wires the plus and minus buttons and an on-screen
 * keypad to the quantity field. onResume reloads the reason list from VoidReasonDAO each time the
 * screen comes forward. Adding a reason starts a text-input activity; onActivityResult saves the
 * typed reason and remembers it, so the reload in the following onResume can select it. done
 * validates the quantity and the reason, then returns them with RESULT_OK.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.activity.InputActivity;
import com.pelbeno.siiopa.model.GlobalIdGenerator;
import com.pelbeno.siiopa.model.VoidReason;
import com.pelbeno.siiopa.model.dao.VoidReasonDAO;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.NumberUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VoidReasonSelectionDialog extends Activity {

	private Button btnDone;
	private Spinner cbVoidReasons;
	private String dialogTypeMsg;
	private Switch chkItemWasted;
	private TextView lblErrMsg;

	private EditText tfNumber;
    /**
     * Captions laid onto the keypad grid's buttons in child order, three per row, and "X" clears
     * the field. The grid must hold at most twelve buttons, or the lookup in onCreate runs past
     * this array.
     */
    private String[] pModekeys = { "7", "8", "9", "4", "5", "6", "1", "2", "3", ".", "0", "X" };
    /**
     * Stays true until the first keypad press, so that press replaces the preselected default
     * instead of appending to it.
     */
    private boolean clearPreviousValue;
    /**
     * Upper bound for the quantity, taken from the "defaultValue" extra and 1 when that extra is
     * absent; done rejects any larger entry.
     */
    double defaultValue;
    private String ticketItemId;
    private Button btnCancel;
    private List<VoidReason> voidReasons;
    /**
     * Reason to select after the spinner is rebuilt: either the reason just added, or the one that
     * was selected when the input activity was cancelled.
     */
    private VoidReason selectedVoidReason;
	
	public static final int VOID_REASON_SELECTION = 118;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_reason_selection_view);

		// Keeps a touch outside the dialog window from finishing the activity without a result.
		setFinishOnTouchOutside(false);

		Intent intent = getIntent();
		defaultValue = intent.getDoubleExtra("defaultValue", 1);
		ticketItemId = intent.getStringExtra("ticketItem");
		dialogTypeMsg = intent.getStringExtra("type");

		TextView title = findViewById(R.id.lblTitle);
		// The "type" extra is the void or return label that prefixes the title and the reason
		// label. It must be present, because onCreate later calls equalsIgnoreCase on it.
		title.setText(dialogTypeMsg + " " + intent.getStringExtra("title"));

		TextView reasonLabel = (TextView) findViewById(R.id.lblReasonText);
		reasonLabel.setText(dialogTypeMsg + " " + this.getString(R.string.Reason).toLowerCase());
		cbVoidReasons = (Spinner) findViewById(R.id.cbVoidReasons);

		tfNumber = (EditText) this.findViewById(R.id.tfNumber);
		// Shown without needless decimals, so a default of 2.0 appears as "2".
		tfNumber.setText(NumberUtil.trimDecilamIfNotNeeded(defaultValue));
		tfNumber.requestFocus();
        tfNumber.selectAll();

		clearPreviousValue=true;

		chkItemWasted = (Switch)this.findViewById(R.id.itemWasted);
		
		btnDone = (Button) this.findViewById(R.id.btnOk);
		lblErrMsg = (TextView)findViewById(R.id.errMsg);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

		btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cancel path sets RESULT_CANCELED with an empty intent, so the caller
                // receives no quantity and no reason.
                setResult(RESULT_CANCELED, intent);
                close();
            }
        });

		ImageButton btnIncs = (ImageButton) this.findViewById(R.id.btnIncrementQuantity);
        btnIncs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doIncreaseItemQuantity();
            }
        });

		ImageButton btnDecs = (ImageButton) this.findViewById(R.id.btnDecrementQuantity);
        btnDecs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doDecreaseItemQuantity();
            }
        });

		String caption;
		// Only a type equal to the Return string, ignoring case, gets the return-reason caption;
		// any other type gets the void-reason caption.
		if (intent.getStringExtra("type").equalsIgnoreCase(getString(R.string.Return))) {
			caption = getString(R.string.Enter_Return_Reason);
		} else {
			caption = getString(R.string.Enter_Void_Reason);
		}
		
		ImageButton btnAddNew = (ImageButton) findViewById(R.id.btnAddNewVoidReason);
		String finalCaption = caption;
		btnAddNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the text input with request code 90. onActivityResult does not check the
				// request code, so any result that comes back is treated as the answer to this
				// prompt.
				InputActivity.showInputDialog(VoidReasonSelectionDialog.this, getString(R.string.New_Void_Reason),
						finalCaption, InputActivity.INPUT_TEXT, 90);
			}
		});

		GridLayout grid = (GridLayout) findViewById(R.id.num_keypad);
		grid.setColumnCount(3);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each grid child is cast to Button and labelled from pModekeys by its position.
			Button b = (Button) grid.getChildAt(i);
			b.setText(pModekeys[i]);
			b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							keyPressed(v);
						}
					});
		}

	}
	// End onCreate()

	private void doDecreaseItemQuantity() {
		double currentQuantity = 0;
		try {
			// An empty field is first set to "1", and the check below then leaves it at 1. Text
			// that cannot be parsed leaves currentQuantity at 0, and the method returns without a
			// change.
			if(StringUtils.isEmpty(tfNumber.getText().toString())) {
				tfNumber.setText("1");
			}
			currentQuantity = Double.parseDouble(tfNumber.getText().toString());
		} catch (Exception e) {
		}

		// Values at or below 1 stay as they are, while values above 1 drop by one, so 3 becomes 2
		// and 1.5 becomes 0.5.
		if (currentQuantity <= 1) {
			return;
		}

		tfNumber.setText(NumberUtil.trimDecilamIfNotNeeded(currentQuantity - 1));
	}

	private void doIncreaseItemQuantity() {
		double currentQuantity = 0;
		try {
			// Empty or unparsable text counts as 0, so pressing plus gives "1"; a value of "2.5"
			// becomes "3.5".
			currentQuantity = Double.parseDouble(tfNumber.getText().toString());
		} catch (Exception e) {
		}

		currentQuantity = currentQuantity + 1;
		tfNumber.setText(NumberUtil.trimDecilamIfNotNeeded(currentQuantity));
	}

	private void done() {

		// Checks run in this order: number format, not above defaultValue, not zero, then a
		// non-empty reason. The first check that fails shows a message and leaves the dialog open.
		if (!isValidNumber()) {
			showError(getString(R.string.Invalid_Number));
			tfNumber.requestFocus();
			return;
		}

		Double number = Double.parseDouble(tfNumber.getText().toString());

		// With defaultValue 3, an entry of 4 is rejected and an entry of 3 is accepted.
		if (number > defaultValue ){
			String resource = dialogTypeMsg.equalsIgnoreCase(getString(R.string.Return)) ? "purchase" : "item";
			PosMessageDialog.showError(this, dialogTypeMsg +" quantity cannot be gather than " + resource + " quantity");
			return;
		}
		if (number == 0){
			PosMessageDialog.showError(this,getString(R.string.Quantity_Invalid_Msg));
			tfNumber.requestFocus();
			return;
		}

		tfNumber.setError(null);
		
		Intent intent = new Intent();
		intent.putExtra("value", number);
		intent.putExtra("itemWasted", chkItemWasted.isChecked());

		// With an empty reason list the selected item is null, so reason stays empty and the error
		// dialog below stops completion.
		Object selectedItem = cbVoidReasons.getSelectedItem();

		String reason = "";
		if (selectedItem instanceof VoidReason) {
			reason = ((VoidReason) selectedItem).getReasonText();
		}

		if (StringUtils.isEmpty(reason)) {
			SiiopaErrorDialog.showErrorDialog(this, null, getString(R.string.Error), dialogTypeMsg + " " + getString(R.string.Reason_Cannot_Be_Empty));
			return;
		}

		intent.putExtra("voidReason", reason);
		// The item id passed in is echoed back unchanged, so the caller can match the result to
		// its item.
		intent.putExtra("ticketItem", ticketItemId);
		
		this.setResult(RESULT_OK, intent);

		close();
	}

	private void showError(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	private void populateVoidReasons() {
		// A null result from the DAO becomes an empty list, so the adapter always receives a list.
		voidReasons = VoidReasonDAO.getInstance().findAllVoidReasons();
		if (voidReasons == null)
			voidReasons = new ArrayList<>();

		ArrayAdapter<VoidReason> voidReasonsModel = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				voidReasons);
		voidReasonsModel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbVoidReasons.setAdapter(voidReasonsModel);

		if (selectedVoidReason != null) {
			// indexOf uses VoidReason's equals, so a newly saved reason is found only if the
			// reloaded list holds an object equal to it.
			cbVoidReasons.setSelection(voidReasons.indexOf(selectedVoidReason));
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared first, so a choice from an earlier round is never restored by mistake.
		selectedVoidReason = null;

		// On cancel, the current spinner choice is kept, so the reload in onResume keeps showing
		// it.
		if (resultCode == Activity.RESULT_CANCELED) {
			Object selectedItem = cbVoidReasons.getSelectedItem();

			if (selectedItem instanceof VoidReason) {
				selectedVoidReason = (VoidReason) selectedItem;
			}

			return;
		}

		// The "value" extra holds the typed text. If it is empty, nothing is added and
		// selectedVoidReason stays null.
		String newReason = data.getStringExtra("value");
		if (StringUtils.isNotEmpty(newReason)) {

			selectedVoidReason = new VoidReason();
			// The new reason gets a global id and is saved at once. A SQLException only shows a
			// toast, and the reason is still kept as selectedVoidReason.
			selectedVoidReason.setId(GlobalIdGenerator.generateGlobalId());
			selectedVoidReason.setReasonText(newReason);

			try {
				VoidReasonDAO.getInstance().saveOrUpdateVoidReason(selectedVoidReason);
			} catch (SQLException e) {
				Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}

		}
	}

	public void keyPressed(View v) {
		// Any key press clears the inline error text.
		if(StringUtils.isNotEmpty(lblErrMsg.getText().toString())) {
			lblErrMsg.setText("");
		}
		String current = tfNumber.getText().toString();
		String key = ((Button) v).getText().toString();

		try {
			// If the default is "2", pressing 5 first gives "5", and pressing 0 after that gives
			// "50".
			if (!clearPreviousValue) {
				current += key;
			} else {
				current = key;
				clearPreviousValue = false;
			}
		} catch (Exception e) {
		}

		// backspace
		if (key.toUpperCase().equals("C")) {
			if (current.length() > 0) {
				current = current.substring(0, current.length() - 1);
			}
		}
		else if (key.toUpperCase().equals("X")) {
			// Clears the whole field, including the "X" that was just appended.
			current = "";
		}

		// A leading dot gets a zero, so pressing "." then "5" gives "0.5".
		if(current.startsWith(".")){
			current = "0" + current;
		}

		tfNumber.setText(current);
	}
	
	private boolean isValidNumber() {
	

		 String value = tfNumber.getText().toString();
		 
		 // Empty text is invalid. Text that ends in a dot, such as "3.", splits into a single part
		 // and is rejected here, even though Double.parseDouble would accept it.
		 if(value.isEmpty()){
				 return false;
			 }
		 else if(value.contains(".") && value.split("\\.").length==1) {
			 	
			 	return false;
		 	}
		
		try {
			Double.parseDouble(value);
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	public void close() {
		// Only finishes the activity, so the result has to be set before this call.
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload happens on resume so that a reason added through the input activity shows in
		// the spinner when control returns here.
		populateVoidReasons();
	}
}
