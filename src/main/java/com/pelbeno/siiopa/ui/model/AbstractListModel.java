/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.pelbeno.siiopa.ui.model;

public class AbstractListModel {
}
