package com.fennoto.newlock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fennoto.c.R;
import com.fennoto.newlock.event.LogoutEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.service.DataSendService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: hosts HomeFragment3, starts the upload of local open records and ends the session on
 * LogoutEvent.
 */
public class MainActivity extends BaseActivity implements HomeFragment3.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HomeFragment3.newInstance(null, null)).commit();
        }
        startService(new Intent(this, DataSendService.class));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        RestfulClient.getClient().loginout(JApplication.getInstance().getGuard().getToken())
                .enqueue(new Callback<Record<Guard>>() {
                    @Override
                    public void onResponse(Call<Record<Guard>> call, Response<Record<Guard>> response) {
                    }

                    @Override
                    public void onFailure(Call<Record<Guard>> call, Throwable t) {
                    }
                });
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
