package com.chad.library.adapter.base.entity;

/**
 * Stands in for BRVAH 2.x MultiItemEntity: a row that tells its view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
