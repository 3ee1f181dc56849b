/*
 * Actions the order screen's navigation asks its host activity to perform.
 */
package com.pelbeno.siiopa.order;

public interface OrderNavigationActionListener {

    void goToHomeView();

    void resetView();

    void clearOrder();

    void reloadData();
}
