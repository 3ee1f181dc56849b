/*
 * Abstract callback that subclasses implement to load list items.
 */
package com.pelbeno.siiopa.adapter.recycler;

public abstract class PaginationListener {
    public abstract void loadItems();
}
