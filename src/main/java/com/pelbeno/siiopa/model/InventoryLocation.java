/*
 * Inventory location model that exposes its id through IdContainer and prints as its name. Its
 * constructors take nothing, an id, or the id plus the required name, and each one delegates to
 * the base class.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BaseInventoryLocation;

public class InventoryLocation extends BaseInventoryLocation implements
        IdContainer {

    private static final long serialVersionUID = 1L;

    public InventoryLocation() {
        super();
    }

    /**
     * Constructor for primary key
     */
    public InventoryLocation(java.lang.String id) {
        super(id);
    }

    /**
     * Constructor for required fields
     */
    public InventoryLocation(java.lang.String id, java.lang.String name) {

        super(id, name);
    }

    @Override
    public String toString() {
        return getName();
    }

}
