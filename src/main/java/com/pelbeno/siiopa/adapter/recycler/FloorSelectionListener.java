/*
 * Receives the ShopFloor whose toggle button was tapped in FloorViewAdapter.
 */
package com.pelbeno.siiopa.adapter.recycler;

import com.pelbeno.siiopa.model.ShopFloor;

public interface FloorSelectionListener {
    void floorSelected(ShopFloor shopFloor);
}
