package com.fennoto.newlock.jobs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CacheMapJob extends Job {
    private static final long serialVersionUID = 20180604002L;
    /**
     * The first %d takes a server number from 0 to 3, then zoom, x and y in that order.
     */
    final String mTileUrl ="http://mt%d.google.cn/vt/lyrs=m@198&hl=en&gl=en&src=app&z=%d&x=%d&y=%d&s=;";
    private int zoom,x,y;
    Random random=new Random();
    public CacheMapJob(int zoom,int x,int y) {
        // This job requires network connectivity,
        // and should be persisted in case the application exits before job is completed.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("CacheMapJob"));
        this.zoom=zoom;
        this.x=x;
        this.y=y;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // The tile directory is created before the download, so it can exist even if the request
        // fails.
        File directory=getDirectory(zoom,x);
        OkHttpClient client=new OkHttpClient();
        // Picking a random server from mt0 to mt3 spreads the tile requests across the four hosts.
        String url=String.format(mTileUrl,random.nextInt(4),zoom,x,y);
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Response response=client.newCall(request).execute();
        // Only a successful response with an image is written, and anything else ends the run
        // without an exception. The body is closed either way.
        if(response!=null&&response.isSuccessful()){
            Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
            response.close();
            if(bmp==null) return;
            // The file name is y alone, giving paths like amap/mapcache/15/26/13 for zoom 15, x
            // 26, y 13.
            File picture = new File(directory,y+"");
            picture.createNewFile();
            FileOutputStream fos = new FileOutputStream(picture);
            // The tile is re-encoded as JPEG at quality 100 whatever format the server sent.
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        }else if(response!=null){
            response.close();
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Job has exceeded retry attempts or shouldReRunOnThrowable() has returned false.
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // An error occurred in onRun.
        return null;
    }


    /**
     * The result of mkdirs is only logged, and the directory is returned either way.
     */
    private File getDirectory(int zoom,int x){
        File dir = new File(Environment.getExternalStorageDirectory(), String.format("amap/mapcache/%d/%d/",zoom,x));
        if(!dir.exists()){
            boolean made=dir.mkdirs();
            Log.d("mydebug","mkdirs="+made);
        }
        return dir;
    }
}
