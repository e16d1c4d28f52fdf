package com.fennoto.newlock.blacklist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.http.bean.Blackkey;

import java.util.List;

public class BlackKeysAdapter extends BaseQuickAdapter<Blackkey, BaseViewHolder> {

    public BlackKeysAdapter(List<Blackkey> data) {
        super(R.layout.item_black_key, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Blackkey item) {
        // Uses KeysAdapter's shared formatter, so this must stay on the UI thread as well.
        helper.setText(R.id.tv_name, item.getKeyname() + " (" + item.getKeyno() + ")")
                .setText(R.id.tv_dept, item.getDept() == null ? "" : item.getDept().getDeptname())
                .setText(R.id.tv_user, item.getWorkername())
                .setText(R.id.tv_createtime, item.getCreatetime() == null ? "" : KeysAdapter.simpleDateFormat.format(item.getCreatetime()))
                .addOnClickListener(R.id.btn_recover);
    }
}
