/*
 * Packaging unit identified by its code, with its dimension stored as the enum constant's name
 * string.
 */
package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.BasePackagingUnit;
import com.pelbeno.siiopa.util.StringUtils;

public class PackagingUnit extends BasePackagingUnit implements IUnit{

    public PackagingUnit() {
        super();
    }

    public PackagingUnit(String id) {
        super(id);
    }

    /**
     * `dim` must be non-null, because its `name()` is stored.
     */
    public void setPackagingDimension(PackagingDimension dim){
        setDimension(dim.name());
    }

    /**
     * Returns null for an empty value. Any text that is not a constant name makes `valueOf` throw
     * `IllegalArgumentException`.
     */
    public PackagingDimension getPackagingDimension(){
        String dimension = getDimension();
        if (StringUtils.isEmpty(dimension))
            return null;
        return PackagingDimension.valueOf(dimension);
    }

    @Override
    public String getUniqueCode() {
        return super.getCode();
    }
    @Override
    public String toString() {
        return super.getCode();
    }

    private static final long serialVersionUID = 1L;

}
