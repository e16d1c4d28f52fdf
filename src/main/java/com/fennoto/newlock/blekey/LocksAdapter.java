/*
 * Binds each lock entry to a row of item_task_section, showing its lock name and lock number; a
 * lock name of "*" is shown as the string resource all instead.
 */
package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.model.Keydatadetail;

import java.util.List;

public class LocksAdapter extends BaseQuickAdapter<Keydatadetail, BaseViewHolder> {
    public LocksAdapter(List<Keydatadetail> data) {
        super(R.layout.item_task_section, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Keydatadetail item) {
        helper.setText(R.id.tv_dept, item.getLockname().equalsIgnoreCase("*") ? mContext.getString(R.string.all) : item.getLockname());
        helper.setText(R.id.tv_lock, item.getLockno());
    }
}
