/*
 * Binds each Lockdata record to a row of item_lock_datas, showing department, lock name, operation
 * time and a status text. The status text comes from getEventType. It uses one of two code tables,
 * chosen by a flag that the constructor reads once from the application's guard object. A later
 * change to that flag does not affect an adapter that already exists.
 */
package com.fennoto.newlock.blekey;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fennoto.c.R;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.model.Lockdata;

import java.text.SimpleDateFormat;
import java.util.List;

public class LockDatasAdapter extends BaseQuickAdapter<Lockdata,BaseViewHolder> {
    static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean isWMSDK = false;

    public LockDatasAdapter(List<Lockdata> data) {
        super(R.layout.item_lock_datas, data);
        this.isWMSDK = JApplication.getInstance().getGuard().getWmSdk();
    }

    @Override
    protected void convert(BaseViewHolder helper, Lockdata item) {
        helper.setText(R.id.tv_dept, item.getDeptname());
        helper.setText(R.id.tv_lock, item.getLockname());
        // Renders opttime with the yyyy-MM-dd HH:mm:ss pattern held in a static field shared by
        // every instance of this adapter.
        helper.setText(R.id.tv_time, simpleDateFormat.format(item.getOpttime()));
        String eventtype = getEventType(item.getOpttype(), item.getEventtype());
        helper.setText(R.id.tv_status,eventtype);
    }

    /**
     * Maps an eventtype code to a string resource; opttype matters only for code 20 in the first
     * table. A code missing from the active table falls through to the empty string and leaves the
     * status cell blank, even if the other table has it.
     */
    private String getEventType(int opttype, int eventtype){
        if (isWMSDK){
            switch (eventtype){
                case 0:
                    return mContext.getString(R.string.open_lock_sucess);
                case 1:
                    return mContext.getString(R.string.close_lock_sucess);
                case 5:
                    return mContext.getString(R.string.no_auth);
                case 6:
                    return mContext.getString(R.string.out_time_range);
                case 19:
                    return mContext.getString(R.string.password_not_match);
                case 20:
                    // For example eventtype 20 with opttype 0 yields lock_failed, while 20 with
                    // any other opttype yields unlock_failed.
                    if (opttype == 0) {
                        return mContext.getString(R.string.lock_failed);
                    }else {
                        return mContext.getString(R.string.unlock_failed);
                    }
                case 21:
                    return mContext.getString(R.string.secret_not_match);
                case 254:
                    return mContext.getString(R.string.verification_failed);
                case 255:
                    return mContext.getString(R.string.block_key);
            }
        }else {
            switch (eventtype){
                case 1:
                    return mContext.getString(R.string.open_close_lock_sucess);
                case 2:
                    return mContext.getString(R.string.set_sucess);
                case 3:
                    return mContext.getString(R.string.set_fail);
                case 4:
                    return mContext.getString(R.string.out_range);
                case 5:
                    return mContext.getString(R.string.no_auth);
                case 6:
                    return mContext.getString(R.string.out_time_range);
                case 13:
                    return mContext.getString(R.string.open_lock_sucess);
                case 14:
                    return mContext.getString(R.string.close_lock_sucess);
            }
        }


        return "";
    }
}
