/*
 * Stores the view type that BaseQuickAdapter multi-type adapters read through getItemType to pick
 * a row layout.
 */
package com.belritra.tictoz.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of a list with several kinds of rows.
 */
public class BaseMultiEntity implements MultiItemEntity {
    private int itemType;

    /**
     * The no-argument form leaves the type at 0 and lets Gson build subclasses; setItemType sets
     * the type afterwards.
     */
    public BaseMultiEntity() {
    }

    public BaseMultiEntity(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
