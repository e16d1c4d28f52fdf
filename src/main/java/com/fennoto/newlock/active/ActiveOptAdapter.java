/*
 * Binds each HomeButton to one row of item_image_title, putting its title in tv_title and its
 * drawable resource in img_iocn.
 */
package com.fennoto.newlock.active;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.home.HomeButton;

import java.util.List;

public class ActiveOptAdapter extends BaseQuickAdapter<HomeButton, BaseViewHolder> {
    public ActiveOptAdapter(List<HomeButton> data) {
        // Works on the caller's list; SelectActivity fills that list before it builds this
        // adapter.
        super(R.layout.item_image_title, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeButton item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setImageResource(R.id.img_iocn, item.getResId());
    }
}
