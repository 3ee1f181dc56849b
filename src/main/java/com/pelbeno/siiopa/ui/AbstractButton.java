/*
 * Button subclass with Swing-style helpers: a boolean visibility toggle and click-listener
 * registration.
 */
package com.pelbeno.siiopa.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class AbstractButton extends Button {

	public AbstractButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AbstractButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractButton(Context context) {
		super(context);
	}

	/**
	 * false maps to GONE rather than INVISIBLE, so the hidden button also gives up its layout
	 * space.
	 */
	public void setVisible(boolean visible) {
		super.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * l must also implement View.OnClickListener, or the cast throws ClassCastException.
	 */
	public void addActionListener(View l){
		super.setOnClickListener(((View.OnClickListener)l));
		
	}	
	
	private void setBackground(Color background) {
	}

}
