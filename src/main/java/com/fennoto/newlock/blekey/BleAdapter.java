/*
 * Shows found Bluetooth devices in a RecyclerView, one row each with a name, an address and an
 * icon. addItems appends rows one at a time, and clean removes them all. The isWmSdk flag, fixed
 * in the constructor, decides how each stored Object is read: as a platform BluetoothDevice when
 * false, or as a BleDevice whose key id is shown as the name when true. Tapping a row hands that
 * row's stored object to OnClickButtonListener.
 */
package com.fennoto.newlock.blekey;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.c.R;
import com.x4a574d.bletools.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

public class BleAdapter extends RecyclerView.Adapter<BleAdapter.BleViewHolder> {
    /**
     * When this list is non-empty, the entry at a row's position replaces the platform device's
     * name on that row. clean empties it together with the devices.
     */
    private List<String> names= new ArrayList<>();
    private OnClickButtonListener onClickButtonListener;
    private Boolean isWmSdk = false;
    /**
     * Holds the added objects in order. Their type must match isWmSdk, or the casts in
     * onBindViewHolder throw ClassCastException.
     */
    private List<Object> mDatas = new ArrayList<>();

    public BleAdapter(OnClickButtonListener onClickButtonListener,Boolean isWmSdk) {
        this.onClickButtonListener = onClickButtonListener;
        this.isWmSdk = isWmSdk;
    }

    @Override
    public BleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_ble,parent,false);
        return new BleViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final BleViewHolder holder, final int position) {
        Object data = mDatas.get(position);
        if(data==null){
            return;
        }
        String name,mac;
        if(isWmSdk == false) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) data;
            name = bluetoothDevice.getName();
            // A lower-cased name matching the prefix or substring tested here gets the key icon
            // and the generic label. A null name gets the Bluetooth icon and is shown as null.
            if (name != null && (name.toLowerCase().startsWith("b030")||name.toLowerCase().contains("rayonicskey"))) {
                holder.imageView.setImageResource(R.drawable.key_128px);
                name = "ble key";
            }
            else
                holder.imageView.setImageResource(R.drawable.bluetooth_128px);

            // The lookup is by position, so once names is filled it needs at least as many entries
            // as mDatas.
            if(names.size()>0)
                name = names.get(position);

            mac = bluetoothDevice.getAddress();
        }
        else
        {
            BleDevice bleDevice = (BleDevice)data;
            name = bleDevice.getKeyId();
            mac = bleDevice.getMac();
        }

        holder.mTvAdapterBleName.setText(name);
        holder.mTvAdapterBleMac.setText(mac);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickButtonListener!=null)
                    onClickButtonListener.onItemClick(holder.itemView,mDatas.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas==null?0:mDatas.size();
    }

    public void addItems(Object device) {
        if(device==null)
            return;
        mDatas.add(device);
        // Only the new last row is announced, so existing rows are not rebound.
        notifyItemRangeInserted(mDatas.size() - 1, 1);
    }

    public interface OnClickButtonListener{
        void onItemClick(View view, Object device);
    }

   class BleViewHolder extends RecyclerView.ViewHolder{
        TextView mTvAdapterBleName,mTvAdapterBleMac;
        ImageView imageView;

        public BleViewHolder(View itemView) {
            super(itemView);
            mTvAdapterBleName=(TextView)itemView.findViewById(R.id.tv_adapter_ble_name);
            mTvAdapterBleMac=(TextView)itemView.findViewById(R.id.tv_adapter_ble_mac);
            imageView = itemView.findViewById(R.id.img_iocn);
        }
    }

    /**
     * Both lists are emptied together, so the name lookup by position cannot point past the
     * devices.
     */
    public void clean() {
        mDatas.clear();
        names.clear();
        notifyDataSetChanged();
    }


}
