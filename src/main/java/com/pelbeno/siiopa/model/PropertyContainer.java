/*
 * Interface whose implementers hand out a Gson JsonObject as their property store.
 */
package com.pelbeno.siiopa.model;

import com.google.gson.JsonObject;

public interface PropertyContainer {
	JsonObject getPropertyStore();
}
