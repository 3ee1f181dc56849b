/*
 * Callback that receives the menu item tapped inside a combo group, together with that group.
 */
package com.pelbeno.siiopa.combo;

import com.pelbeno.siiopa.model.ComboGroup;
import com.pelbeno.siiopa.model.MenuItem;

public interface ComboGroupItemSelectionListener {
    public void itemSelected(MenuItem item, ComboGroup comboGroup);

}
