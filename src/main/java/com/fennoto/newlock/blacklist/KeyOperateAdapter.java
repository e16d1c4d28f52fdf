/*
 * Binds each Status to one item_task_section row, with its name in tv_dept and its time, formatted
 * as year-month-day hours:minutes:seconds in 24-hour form, in tv_lock.
 */
package com.fennoto.newlock.blacklist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.blekey.bean.Status;

import java.text.SimpleDateFormat;
import java.util.List;

public class KeyOperateAdapter extends BaseQuickAdapter<Status, BaseViewHolder> {

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public KeyOperateAdapter(List<Status> data) {
        super(R.layout.item_task_section, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Status item) {
        helper.setText(R.id.tv_dept, item.getName());
        helper.setText(R.id.tv_lock, simpleDateFormat.format(item.getTime()));
    }
}
