/*
 * List item with a type code that also reports a span size.
 */
package com.fennoto.newlock.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface MultiItem extends MultiItemEntity {
    int getSpanSize();
}
