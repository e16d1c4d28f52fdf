package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydatadetail;

import java.util.List;

/**
 * Task sections of TasksActivity2/3: a header per task (subject, worker; download and times buttons)
 * and a row per lock (the times button shows that lock's ranges).
 */
public class TasksAdapter2 extends BaseSectionQuickAdapter<TaskSection, BaseViewHolder> {

    public TasksAdapter2(int layoutResId, int sectionHeadResId, List<TaskSection> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TaskSection item) {
        Keydata keydata = item.getKeydata();
        helper.setText(R.id.tv_subject, keydata.getSubject());
        helper.setText(R.id.tv_worker, keydata.getWorkername());
        helper.addOnClickListener(R.id.img_down, R.id.img_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskSection item) {
        Keydatadetail detail = (Keydatadetail) item.t;
        helper.setText(R.id.tv_dept, detail.getLockname().equalsIgnoreCase("*") ? mContext.getString(R.string.all) : detail.getLockname());
        helper.setText(R.id.tv_lock, detail.getLockno());
        helper.addOnClickListener(R.id.imageView2);
    }
}
