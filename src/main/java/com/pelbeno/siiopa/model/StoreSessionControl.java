/*
 * Model class that adds only the two constructors to BaseStoreSessionControl and inherits
 * everything else from it.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseStoreSessionControl;

public class StoreSessionControl extends BaseStoreSessionControl {
	private static final long serialVersionUID = 1L;
	
    public StoreSessionControl() {
    }

    public StoreSessionControl(String id) {
		super(id);
    }
}
