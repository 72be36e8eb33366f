package com.belritra.tictoz.entity.user;

public class UserEntity {
    private String guid;
    private String name;
    private boolean pro;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public boolean isPro() {
        return pro;
    }
}
