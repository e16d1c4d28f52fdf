/*
 * Binds a list of TaskSection items to two layouts. Header sections show a Keydata task, and the
 * other items each show one Keydatadetail lock. convertHead joins every time range into one line
 * and registers the delete button for click handling. convert fills in the department and lock
 * name.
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

/**
 * The worker's own requests: a header per request (subject, dates, every time range, delete
 * button) followed by its locks.
 */
public class TaskAdapter extends BaseSectionQuickAdapter<TaskSection, BaseViewHolder> {

    /**
     * One pair of formatters per adapter instance. SimpleDateFormat keeps internal state, so these
     * must not be used from several threads at once.
     */
    private SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sfTime = new SimpleDateFormat("HH:mm");

    public TaskAdapter(List<TaskSection> data) {
        super(R.layout.item_task_section, R.layout.item_task_request, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, TaskSection item) {
        Keydata k = item.getKeydata();
        StringBuilder times = new StringBuilder();
        // A null list leaves the times line empty. Ranges are joined with two spaces, for example
        // 08:00~12:00  13:30~17:00.
        if (k.getTimerangelist() != null) {
            for (Timerange t : k.getTimerangelist()) {
                if (times.length() > 0) times.append("  ");
                times.append(sfTime.format(t.getBegintime())).append('~').append(sfTime.format(t.getEndtime()));
            }
        }
        // Requires begindate and enddate to be set, since formatting a null Date throws. The
        // delete button's clicks go to the adapter's child-click listener.
        helper.setText(R.id.tv_subject, k.getSubject())
                .setText(R.id.tv_dates, sfDate.format(k.getBegindate()) + "~" + sfDate.format(k.getEnddate()))
                .setText(R.id.tv_times, times)
                .addOnClickListener(R.id.btn_del);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskSection item) {
        // Non-header items are expected to carry a Keydatadetail; any other type fails this cast.
        Keydatadetail k = (Keydatadetail) item.t;
        helper.setText(R.id.tv_dept, k.getDeptname());
        // A lock name of "*" shows the all string resource instead of the raw name.
        helper.setText(R.id.tv_lock, "*".equals(k.getLockname()) ? mContext.getString(R.string.all) : k.getLockname());
    }
}
