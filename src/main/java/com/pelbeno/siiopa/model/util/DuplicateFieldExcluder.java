/*
 * A Gson exclusion strategy that drops any field named "hashCode" from every class and never
 * excludes a whole class.
 */
package com.pelbeno.siiopa.model.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class DuplicateFieldExcluder implements ExclusionStrategy {

	public boolean shouldSkipField(FieldAttributes fa) {
		if(fa.getName().equals("hashCode"))
			return true;
		return false;
	}

	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}
}
