/*
 * Single-method callback that receives the menu category being selected.
 */
package com.pelbeno.siiopa.ui.views.order;

import com.pelbeno.siiopa.model.MenuCategory;

public interface CategorySelectionListener {
	void categorySelected(MenuCategory category);
}
