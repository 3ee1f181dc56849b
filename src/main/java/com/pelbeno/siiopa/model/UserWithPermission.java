/*
 * Link pairing a user type with one permission. Apart from constructors and delegating accessors,
 * it defines only an ordering based on hash codes.
 */
package com.pelbeno.siiopa.model;

import androidx.annotation.NonNull;

import com.pelbeno.siiopa.model.base.BaseUserWithPermission;

public class UserWithPermission extends BaseUserWithPermission {

    public UserWithPermission() {
        super();
    }

    public UserWithPermission(int id) {
        super(id);
    }

    public UserWithPermission(UserType userType, UserPermission userPermission) {
        super(userType, userPermission);
    }

    @Override
    public UserType getUserType() {
        return super.getUserType();
    }

    @Override
    public void setUserType(UserType userType) {
        super.setUserType(userType);
    }

    @Override
    public UserPermission getUserPermission() {
        return super.getUserPermission();
    }

    @Override
    public void setUserPermission(UserPermission userPermission) {
        super.setUserPermission(userPermission);
    }


    /**
     * Orders by hash code, highest first. For example, if this has hash 5 and o has 9, the result
     * is 1, so this sorts after o. Different objects with equal hash codes compare as 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if (o.hashCode() > hashCode())
            return 1;
        else if (o.hashCode() < hashCode())
            return -1;
        return 0;
    }
}
