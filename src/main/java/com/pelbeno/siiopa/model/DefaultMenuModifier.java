/*
 * Adds to the base default-modifier record an in-memory enable flag, which reads as false while
 * unset, and takes its id from the linked modifier, or an empty string when there is none.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseDefaultMenuModifier;

public class DefaultMenuModifier extends BaseDefaultMenuModifier {
	private static final long serialVersionUID = 1L;

	private Boolean enable;

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public Boolean isEnable() {
		return enable == null ? false : enable;
	}

	public String getId() {
		MenuModifier modifier = getModifier();
		if (modifier == null) {
			return "";
		}
		return modifier.getId();
	}

}
