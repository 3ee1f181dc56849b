/*
 * A Gson exclusion strategy that drops whole classes and chosen fields from serialization. There
 * are two modes. The class-plus-names constructor skips that class, every field declared in it and
 * every field whose name is listed. The varargs constructor skips each listed class. In both
 * modes, any field named hashCode is skipped.
 */
package com.pelbeno.siiopa.model.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class JsonBeanFieldExcluder implements ExclusionStrategy {

    /**
     * Filled only by the varargs constructor; with the other constructor it stays empty, and c
     * stays null in varargs mode.
     */
    private List<Class<?>> classes = new ArrayList<Class<?>>();

    private Class<?> c;

    private String[] fieldNames;

    /**
     * The declared checked exceptions are never thrown by this body, but callers must still handle
     * them.
     */
    public JsonBeanFieldExcluder(Class<?> c, String... fieldNames) throws SecurityException, NoSuchFieldException, ClassNotFoundException {
        this.c = c;
        this.fieldNames = fieldNames;
    }

    public JsonBeanFieldExcluder(Class<?>... cs) throws SecurityException, NoSuchFieldException, ClassNotFoundException {
        for (Class<?> class1 : cs) {
            classes.add(class1);
        }
    }

    public boolean shouldSkipClass(Class<?> c) {

        if (classes != null && classes.contains(c))
            return true;
        if (this.c == c)
            return true;

        return false;
    }

    public boolean shouldSkipField(FieldAttributes f) {
        String name = f.getName();
        boolean fieldInSuperclass = isFieldInSuperclass(f.getDeclaringClass(), name);
        // Skip when the field's type is a skipped class, the field is named hashCode, it is
        // declared in c, or its name is listed. For example, new JsonBeanFieldExcluder(Foo.class,
        // "id") skips every Foo field plus a field id in any other class.
        return shouldSkipClass(f.getDeclaredClass()) || fieldInSuperclass || f.getDeclaringClass() == c
                || (fieldNames != null && escapeField(f.getName()));
    }

    /**
     * Looks only at the name; the class argument plays no part, so hashCode is matched in every
     * class.
     */
    private boolean isFieldInSuperclass(Class<?> subclass, String fieldName) {
        if (fieldName.equals("hashCode"))
            return true;
        return false;
    }

    private Field getField(Class<?> theClass, String fieldName) {
        try {
            return theClass.getDeclaredField(fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Id" does not match a listed "id".
     */
    private boolean escapeField(String fieldName) {
        boolean contains;
        if (fieldName.equals("hashCode"))
            return true;
        for (String field : fieldNames) {
            contains = fieldName.equals(field);
            if (contains)
                return true;
        }

        return false;
    }

}
