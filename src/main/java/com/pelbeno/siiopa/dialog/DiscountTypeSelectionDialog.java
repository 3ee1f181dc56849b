/*
 * Activity shown as a dialog that asks whether a discount applies to one item or to the whole
 * order, and returns the choice to its caller. Each choice button sets RESULT_OK with a
 * "discountType" extra of "item" or "order" and then finishes. Cancel finishes without setting a
 * result, so the caller receives the default cancelled result.
 */
package com.pelbeno.siiopa.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.order.TicketView;

public class DiscountTypeSelectionDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_type_selection_view);
        setTitle("DISCOUNT");
        // Touches outside the window do not close it, so the buttons or Back are the only ways
        // out.
        setFinishOnTouchOutside(false);

        Button btnDiscountOnItem = (Button) findViewById(R.id.btnApplyDiscountOnItem);
        btnDiscountOnItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The intent names TicketView, but as a result intent only its extras reach the
                // caller through onActivityResult.
                Intent intent = new Intent(DiscountTypeSelectionDialog.this, TicketView.class);
                intent.putExtra("discountType", "item");
                setResult(RESULT_OK, intent);
                close();
            }
        });

        Button btnDiscountOnOrder = (Button) findViewById(R.id.btnApplyDiscountOnOrder);
        btnDiscountOnOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiscountTypeSelectionDialog.this, TicketView.class);
                intent.putExtra("discountType", "order");
                setResult(RESULT_OK, intent);
                close();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    /**
     * Shared exit for all three buttons. Any result has already been set before this is called.
     */
    public void close() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
