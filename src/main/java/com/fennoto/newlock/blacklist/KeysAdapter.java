/*
 * Binds each KeyInfo to an item_key row: key name, department name, worker name and update time.
 * It also registers btn_rm, so a tap on it reaches the activity's child-click listener. A single
 * static formatter is shared by all instances.
 */
package com.fennoto.newlock.blacklist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.http.bean.KeyInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class KeysAdapter extends BaseQuickAdapter<KeyInfo, BaseViewHolder> {

    static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public KeysAdapter(List<KeyInfo> data) {
        super(R.layout.item_key, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, KeyInfo item) {
        helper.setText(R.id.tv_name, item.getKeyname());
        helper.setText(R.id.tv_dept, item.getDept().getDeptname());
        helper.setText(R.id.tv_user, item.getWorkername());
        helper.setText(R.id.tv_createtime, simpleDateFormat.format(item.getUpdatetime()));
        helper.addOnClickListener(R.id.btn_rm);
    }
}
