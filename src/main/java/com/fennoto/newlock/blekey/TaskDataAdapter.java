/*
 * Binds each Keydata to an item_task_data row showing its subject, its date range and its daily
 * time range.
 */
package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.model.Keydata;

import java.text.SimpleDateFormat;
import java.util.List;

public class TaskDataAdapter extends BaseQuickAdapter<Keydata, BaseViewHolder> {
    /**
     * Shared by all rows; each range is shown as two formatted values joined by a tilde, such as
     * 08:00:00~18:00:00 for the times.
     */
    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss");

    public TaskDataAdapter(List<Keydata> data) {
        super(R.layout.item_task_data, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Keydata item) {
        helper.setText(R.id.tv_subject, item.getSubject());
        helper.setText(R.id.tv_date, String.format("%s~%s",sfDate.format(item.getBegindate()) ,sfDate.format(item.getEnddate())));
        helper.setText(R.id.tv_time, String.format("%s~%s", sfTime.format(item.getBegintime()),sfTime.format(item.getEndtime())));
    }

}
