/*
 * Callbacks from a modifier picker: a modifier chosen with a multiplier, a group finished or
 * cleared, the whole selection finished, and a chosen modifier removed.
 */
package com.pelbeno.siiopa.modifier;

import com.pelbeno.siiopa.model.MenuItemModifierSpec;
import com.pelbeno.siiopa.model.MenuModifier;
import com.pelbeno.siiopa.model.Multiplier;
import com.pelbeno.siiopa.model.TicketItemModifier;

public interface ModifierSelectionListener {

	void modifierSelected(MenuModifier modifier, Multiplier multiplier);
	
	void modifierGroupSelectionDone(MenuItemModifierSpec modifierSpec);
	
	void clearModifiers(MenuItemModifierSpec modifierSpec);
	
	void finishModifierSelection();

	void modifierRemoved(TicketItemModifier modifier);
}
