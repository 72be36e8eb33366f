/*
 * A user's name and Pro flag, filled by Gson and read through getters only.
 */
package com.belritra.tictoz.entity.user;

public class UserEntity {
    private String name;
    private boolean pro;

    public String getName() {
        return name;
    }

    public boolean isPro() {
        return pro;
    }
}
