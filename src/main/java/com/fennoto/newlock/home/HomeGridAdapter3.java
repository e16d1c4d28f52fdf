/*
 * Binds home buttons into a single grid layout, showing a task count badge only on the button with
 * id 0.
 */
package com.fennoto.newlock.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.matrixxun.starry.badgetextview.MaterialBadgeTextView;

import java.util.List;

public class HomeGridAdapter3 extends BaseQuickAdapter<HomeButton, BaseViewHolder> {
    private int taskBadge = 0;

    public HomeGridAdapter3(List<HomeButton> data) {
        super(R.layout.home_item_view, data);
    }

    /**
     * Stores the count for later binds; the badge changes on screen only after the list is
     * notified of a change.
     */
    public void refreshBadge(int num) {

        this.taskBadge = num;

    }

    @Override
    protected void convert(BaseViewHolder helper, HomeButton item) {
        helper.setImageResource(R.id.icon, item.getResId());
        helper.setText(R.id.text, item.getTitle());
        MaterialBadgeTextView tv = helper.getView(R.id.tv_badge);
        tv.setBadgeCount(item.getId()==0?taskBadge:0,true);

    }

    @Override
    public long getItemId(int position) {
        // Uses the button's own id as the row id, so the row id matches the id that convert checks
        // for the badge.
        return getData().get(position).getId();
    }
}
