/*
 * Binds a mixed list of home buttons and lock records, choosing each row's layout by the item's
 * type code. Type 0 rows show a button's icon, title and badge. Type 1 rows show a lock name and
 * its time, formatted as "yyyy-MM-dd HH:mm:ss".
 */
package com.fennoto.newlock.home;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fennoto.c.R;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private int taskBadge = 0;
    private SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public HomeAdapter(List data) {
        super(data);
        // These codes must match what each item's getItemType returns, because convert casts the
        // item by view type and a mismatch throws ClassCastException.
        addItemType(0,R.layout.home_item_view);
        addItemType(1,R.layout.item_lock_data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {

        switch (helper.getItemViewType()){
            case 0:
                HomeButton button = (HomeButton) item;
                helper.setImageResource(R.id.icon, button.getResId());
                helper.setText(R.id.text, button.getTitle());
                MaterialBadgeTextView tv = helper.getView(R.id.tv_badge);
                // Only the button with id 0 shows taskBadge; every other button gets 0, which also
                // clears a count left on a reused row.
                tv.setBadgeCount(button.getId()==0?taskBadge:0,true);
                break;
            case 1:
                LockData lockData = (LockData) item;
                helper.setText(R.id.tv_lock_name, lockData.getLockName());
                helper.setText(R.id.tv_lock_time, simpleDateFormat.format(lockData.getLockTime()));
                helper.setText(R.id.tv_lock_name, lockData.getLockName());
                break;
        }
    }

    /**
     * Only stores the count, which appears when rows are next bound, so the caller must notify the
     * adapter afterwards to redraw.
     */
    public void setTaskBadge(int taskBadge) {
        this.taskBadge = taskBadge;
    }
}
