/*
 * Kinds of measure a packaging unit can belong to.
 */
package com.pelbeno.siiopa.model;

public enum PackagingDimension {

    Quantity, Weight, Length, Volume;

    /**
     * Gives the constant name, matching what `valueOf` parses back.
     */
    @Override
    public String toString() {
        return name();
    }

}
