/*
 * Binds each Status to a row of item_task_status, showing name, work name, message and time. The
 * row icon comes from comparing the name, ignoring case, with two fixed strings. The first gives
 * the key icon, the second the closed-Bluetooth icon, and any other name gives the red lock icon.
 */
package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.blekey.bean.Status;

import java.text.SimpleDateFormat;
import java.util.List;

public class LockStatusAdapter extends BaseQuickAdapter<Status,BaseViewHolder> {

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public LockStatusAdapter(List<Status> statuses) {
        super(R.layout.item_task_status, statuses);
    }

    @Override
    protected void convert(BaseViewHolder helper, Status item) {
        helper.setText(R.id.tv_lock, item.getName());
        helper.setText(R.id.tv_guard, item.getWorkname());
        helper.setText(R.id.tv_status, item.getMsg());
        helper.setText(R.id.tv_time, simpleDateFormat.format(item.getTime()));

        // The match is on literal text, so a name built from a string resource gets the key icon
        // only when its text equals this one.
        if (item.getName().equalsIgnoreCase("连接钥匙成功")){
            helper.setImageResource(R.id.imageView2, R.drawable.key_128px);
        }else if(item.getName().equalsIgnoreCase("蓝牙已断开")){
            helper.setImageResource(R.id.imageView2, R.drawable.ble_closed);
        }else {
            helper.setImageResource(R.id.imageView2, R.drawable.lock_red);
        }
    }
}
