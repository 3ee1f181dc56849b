/*
 * Plain holder of a key label, a type code and a color resource id, where an unspecified type or
 * color defaults to 0.
 */
package com.pelbeno.siiopa.adapter.recycler;

import java.text.NumberFormat;
import java.util.Locale;

public class PosKey {

	public String text;
	public int type;
	public int colorResourceId;

	public PosKey( String text){
		this(text, 0, 0);
	}

	public PosKey(String text, int type) {
		this(text, type, 0);
	}

	/**
	 * Formats the integer with the default locale's grouping, so 1234 becomes "1,234" in an
	 * English locale.
	 */
	public PosKey(int text, int type, int colorResourceId) {
		this(NumberFormat.getInstance(Locale.getDefault()).format(text), type, colorResourceId);
	}

	public PosKey(String text, int type, int colorResourceId) {
		this.text = text;
		this.type = type;
		this.colorResourceId = colorResourceId;
	}
}
