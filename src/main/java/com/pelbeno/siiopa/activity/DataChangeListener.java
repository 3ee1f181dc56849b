/*
 * Callbacks for item updates, additions, removals and data changes, plus a selection-enabled
 * query.
 */
package com.pelbeno.siiopa.activity;

import android.view.View;

public interface DataChangeListener {
	
	public void updateItem(Object model);
	
	public void dataChanged();
	
	public void dataAdded(View view);
	
	public void dataRemoved(Object model);
	
	public boolean isEnableSelection();

}
