/*
 * Shows two tabs, one for item discounts and one for ticket discounts, each running its own
 * activity through an Intent. A tab change listener tints the selected tab's background with white
 * in MULTIPLY mode.
 */
package com.pelbeno.siiopa.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.pelbeno.siiopa.R;

public class DiscountTabViewActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.discount_tab_view);

        final TabHost tabHost = getTabHost();

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // getCurrentTab gives the index of the tab just chosen, which picks the matching
                // child of the tab widget.
                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
                        .getBackground()
                        .setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        });

        TabSpec itemDiscountSpec = tabHost.newTabSpec("Item Discount");


        itemDiscountSpec.setIndicator("Item Discount", getResources().getDrawable(R.color.white));
        Intent itemDiscountIntent = new Intent(this, DiscountOnItemSelectionActivity.class);
        itemDiscountSpec.setContent(itemDiscountIntent);
        TabSpec ticketDiscountSpec = tabHost.newTabSpec("Ticket Discount");
        ticketDiscountSpec.setIndicator("Ticket Discount", getResources().getDrawable(R.color.white));
        Intent ticketDiscountIntent = new Intent(this, DiscountOnTicketSelectionActivity.class);
        ticketDiscountSpec.setContent(ticketDiscountIntent);

        // The first tab added becomes the current tab, so item discounts show first.
        tabHost.addTab(itemDiscountSpec);
        tabHost.addTab(ticketDiscountSpec);
    }
}
