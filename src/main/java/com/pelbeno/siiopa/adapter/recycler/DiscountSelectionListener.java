/*
 * Receives the Discount whose button was tapped in a discount adapter.
 */
package com.pelbeno.siiopa.adapter.recycler;

import com.pelbeno.siiopa.model.Discount;

public interface DiscountSelectionListener {

    void discountSelected(Discount discount);
}
