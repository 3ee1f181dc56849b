/*
 * Wraps a reference to one MenuModifier, readable through getModifier. It has no id, and no equals
 * or hashCode of its own.
 */
package com.pelbeno.siiopa.model.base;

import com.pelbeno.siiopa.model.MenuModifier;

public abstract class BaseDefaultMenuModifier extends AbstractModel implements java.io.Serializable {

	public static String REF = "DefaultMenuModifier";

	// constructors
	public BaseDefaultMenuModifier () {
		initialize();
	}

	protected void initialize () {}

	protected MenuModifier modifier;

	public MenuModifier getModifier () {
		return modifier;
	}

	public String toString () {
		return super.toString();
	}

}
