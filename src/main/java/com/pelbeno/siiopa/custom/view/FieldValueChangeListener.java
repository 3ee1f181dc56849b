/*
 * Callback that receives a changed value as an untyped object.
 */
package com.pelbeno.siiopa.custom.view;

public interface FieldValueChangeListener {

    public void valueChanged(Object object);

}
