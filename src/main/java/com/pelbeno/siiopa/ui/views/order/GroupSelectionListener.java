/*
 * Single-method callback that receives the menu group being selected.
 */
package com.pelbeno.siiopa.ui.views.order;

import com.pelbeno.siiopa.model.MenuGroup;

public interface GroupSelectionListener {

	void groupSelected(MenuGroup group);

}
