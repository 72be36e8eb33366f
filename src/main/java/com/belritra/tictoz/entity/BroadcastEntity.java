/*
 * A read-only, Gson-filled ad: its title, its image and the BehaviorBean a click follows. It has
 * no setters, so its values come only from parsing.
 */
package com.belritra.tictoz.entity;

/**
 * One ad of a banner: what it shows and what a click does.
 */
public class BroadcastEntity {
    private String title;
    private String image;
    private BehaviorBean behavior;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public BehaviorBean getBehavior() {
        return behavior;
    }
}
