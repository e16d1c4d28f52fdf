/*
 * Renders audit requests as a sectioned list. Each section head shows one key request's date
 * range, first time range and applicant, with approve and reject buttons. Each row below a head
 * shows one unlock entry's department and lock. Clicks on the two buttons reach the activity's
 * item-child listener, which reads the section at that position.
 */
package com.fennoto.newlock.task;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.blekey.TaskSection;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydatadetail;
import com.fennoto.newlock.model.Timerange;

import java.text.SimpleDateFormat;
import java.util.List;

public class AuditAdapter extends BaseSectionQuickAdapter<TaskSection, BaseViewHolder> {

    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm:ss");


    public AuditAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TaskSection item) {

        Keydata k = item.getKeydata();
        // Assumes the request has at least one time range, and displays only the first one.
        Timerange t = k.getTimerangelist().get(0);
        // Produces text such as "2024-01-01~2024-01-31" from the request's begin and end dates.
        String dates = String.format("%s~%s"
                , sfDate.format(k.getBegindate())
                , sfDate.format(k.getEnddate()));
        String times =String.format("%s~%s", sfTime.format(t.getBegintime()), sfTime.format(t.getEndtime()));
        helper.setText(R.id.tv_dates, dates)
                .setText(R.id.tv_times, times)
                .setText(R.id.tv_worker, "申请人:"+item.getKeydata().getWorkername())
                .addOnClickListener(R.id.btn_ok)
                .addOnClickListener(R.id.btn_reject);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskSection item) {
        // Detail rows carry a Keydatadetail in the section's t field, as built by getTaskSection.
        Keydatadetail k = (Keydatadetail) item.t;

        helper.setText(R.id.tv_dept, k.getDeptname());

        // A lock name of "*" is replaced by the localized "all" string instead of showing the raw
        // wildcard.
        helper.setText(R.id.tv_lock, k.getLockname().equalsIgnoreCase("*")? mContext.getString(R.string.all):k.getLockname());
    }
}
