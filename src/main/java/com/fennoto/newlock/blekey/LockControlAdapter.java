/*
 * Binds each Status row to a list item, showing its name and its time formatted to the second.
 */
package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.blekey.bean.Status;

import java.text.SimpleDateFormat;
import java.util.List;

public class LockControlAdapter extends BaseQuickAdapter<Status,BaseViewHolder> {
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LockControlAdapter(List<Status> data) {
        super(R.layout.item_task_section, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Status item) {
        helper.setText(R.id.tv_dept,item.getName());
        helper.setText(R.id.tv_lock,simpleDateFormat.format(item.getTime()));
    }
}
