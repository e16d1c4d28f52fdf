/*
 * Binds each LockInfo to an item_lock row, showing its name, its department name, a colored status
 * label and the formatted update time. It also adds a click hook on the remove button, which the
 * hosting activity's child-click listener handles.
 */
package com.fennoto.newlock.locks;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.http.bean.LockInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class LocksAdapter extends BaseQuickAdapter<LockInfo,BaseViewHolder> {
    /**
     * Shared by all rows to print the update time down to the second.
     */
    final static SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public LocksAdapter(List<LockInfo> data) {
        super(R.layout.item_lock, data);
    }


    @Override
    protected void convert(BaseViewHolder holder, LockInfo item) {
        holder.setText(R.id.tv_name,item.getLockname());
        holder.setText(R.id.tv_dept,item.getDept().getDeptname());

        String status=mContext.getString(R.string.installed);
        int clr=Color.rgb(143,188,143);

        // Status codes 0 to 3 pick a label and color; any other code keeps the installed label and
        // green set above.
        switch (item.getLockstatus()){
            case 0:
                status=mContext.getString(R.string.installed);
                clr=Color.rgb(143,188,143);
                break;
            case 1:
                status=mContext.getString(R.string.uninstalled);
                clr=Color.rgb(0,191,255);
                break;
            case 2:
                status=mContext.getString(R.string.damaged);
                clr=Color.rgb(205,92,92);
                break;
            case 3:
                status=mContext.getString(R.string.repair);
                clr=Color.rgb(147,112,219);
                break;
            default:
                break;
        }
        holder.setText(R.id.tv_status,status);
        holder.setTextColor(R.id.tv_status,clr);
        holder.setText(R.id.tv_createtime,simpleDateFormat.format(item.getUpdatetime()));

        // Registration is needed for the button's clicks to reach OnItemChildClickListener.
        holder.addOnClickListener(R.id.btn_rm);
    }
}
