/*
 * A Gson-filled banner: the place it belongs to (broadcastRect.bar) and its list of ads. It
 * extends BaseMultiEntity so it can be a row of a mixed list.
 */
package com.belritra.tictoz.entity;

import java.util.List;

/**
 * An ad place ("bar") of the web API with its broadcasts.
 */
public class BannerEntity extends BaseMultiEntity {
    private BroadcastRect broadcastRect;
    private List<BroadcastEntity> broadcasts;

    public List<BroadcastEntity> getBroadcasts() {
        return broadcasts;
    }

    public BroadcastRect getBroadcastRect() {
        return broadcastRect;
    }

    /**
     * Holds only the place name, mirroring the nesting of the reply.
     */
    public static class BroadcastRect {
        private String bar;

        public String getBar() {
            return bar;
        }
    }
}
