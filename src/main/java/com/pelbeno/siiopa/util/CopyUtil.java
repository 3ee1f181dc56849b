package com.pelbeno.siiopa.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization, so the whole object graph must be Serializable; shared
 * and circular references are kept as they were in the copy.
 */
public class CopyUtil {

    /**
     * Null gives null. Throws IllegalStateException when the object cannot be serialized.
     */
    public static Object deepCopy(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();

            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            Object copy = in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            throw new IllegalStateException("Could not copy " + object.getClass().getName(), e);
        }
    }
}
