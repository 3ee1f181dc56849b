/*
 * Single-method callback that receives the menu item being selected.
 */
package com.pelbeno.siiopa.ui.views.order;

import com.pelbeno.siiopa.model.MenuItem;

public interface ItemSelectionListener {
	void itemSelected(MenuItem menuItem);
}
