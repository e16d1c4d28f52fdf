/*
 * Lists three active-lock actions. Only the entry with id 0 does anything: it starts the scan
 * screen with type 12 and request code 12. When that screen returns OK, the chosen Bluetooth
 * device is passed on to RegActiveLockActivity.
 */
package com.fennoto.newlock.active;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fennoto.c.R;
import com.fennoto.newlock.BaseActivity;
import com.fennoto.newlock.blekey.ScanActivity;
import com.fennoto.newlock.home.HomeButton;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends BaseActivity {

    /**
     * initData fills this list before the adapter is built, so the empty view appears only if the
     * list stays empty.
     */
    private List<HomeButton> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ActiveOptAdapter adapter;
    private View notDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_view);
        setHomeAndTitle();

        mRecyclerView = findViewById(R.id.rv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Inflated against the RecyclerView's parent without being attached, then given to the
        // adapter as its empty view.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        initData();
        adapter = new ActiveOptAdapter(mData);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(notDataView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                HomeButton homeButton=(HomeButton) adapter.getItem(position);
                // Only id 0 reacts; both other entries carry id 2, so a click on them makes no
                // call.
                if(homeButton.getId()==0) {
                    Intent intent = new Intent(SelectActivity.this, ScanActivity.class).putExtra("type", 12);
                    startActivityForResult(intent, 12);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns without a device, so nothing is started.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                // Reads the device from the "ble_device" extra, the same key as
                // RegActiveLockActivity.EXTRA_BLE_DEVICE; the scan screen must put the device
                // there.
                BluetoothDevice device = (BluetoothDevice) data.getExtras().get("ble_device");
                startActivity(new Intent(this, RegActiveLockActivity.class).putExtra(RegActiveLockActivity.EXTRA_BLE_DEVICE, device));
            }
        }
    }

    private void initData() {
        // The id passed first decides the click behaviour, and the drawable is shown by
        // ActiveOptAdapter.
        mData.add(new HomeButton(0, "采集有源锁锁号", R.drawable.coll_activity_64));
        mData.add(new HomeButton(2, "设置有源锁密钥", R.drawable.seting_activity_64));
        mData.add(new HomeButton(2, "设置无源锁密钥", R.drawable.setting_passive_64));
    }
}
