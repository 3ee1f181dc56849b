package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseMenuModifier;

import java.util.List;

public class MenuModifier extends BaseMenuModifier {
	private static final long serialVersionUID = 1L;

	/**
	 * The item's modifier group the modifier was picked from; set by the screen that shows it.
	 */
	private MenuItemModifierSpec menuItemModifierGroup;

	public MenuModifier() {
		super();
	}

	public MenuModifier(String id) {
		super(id);
	}

	public MenuItemModifierSpec getMenuItemModifierGroup() {
		return menuItemModifierGroup;
	}

	public void setMenuItemModifierGroup(MenuItemModifierSpec menuItemModifierGroup) {
		this.menuItemModifierGroup = menuItemModifierGroup;
	}

	/**
	 * The price listed for the multiplier in the multiplier price list; the plain price when the
	 * multiplier is null or has no entry there.
	 */
	public Double getPriceForMultiplier(Multiplier multiplier) {
		List<ModifierMultiplierPrice> prices = getMultiplierPriceList();
		if (multiplier != null && multiplier.getId() != null && prices != null) {
			for (ModifierMultiplierPrice multiplierPrice : prices) {
				if (multiplier.getId().equals(multiplierPrice.getMultiplierId())) {
					return multiplierPrice.getPrice();
				}
			}
		}
		return getPrice();
	}

}
