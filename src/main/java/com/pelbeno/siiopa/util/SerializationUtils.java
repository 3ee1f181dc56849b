/*
 * Delegates cloning to CopyUtil.deepCopy and returns its result.
 */
package com.pelbeno.siiopa.util;

public class SerializationUtils {

    public static Object clone(Object object) {
        return CopyUtil.deepCopy(object);
    }

}
