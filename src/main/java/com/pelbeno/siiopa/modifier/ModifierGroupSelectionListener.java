/*
 * Callback told which modifier group's spec the user picked.
 */
package com.pelbeno.siiopa.modifier;

import com.pelbeno.siiopa.model.MenuItemModifierSpec;

public interface ModifierGroupSelectionListener {

    void modifierGroupSelected(MenuItemModifierSpec modifierSpec);

}
