/*
 * Uploads one lock record to the server as a multipart form, optionally with an image from the
 * app's image directory, and reports the outcome on the EventBus. The constructor queues the job
 * as persistent, network-requiring and in the "DataJob" group. onRun serializes the record with
 * Gson, resolves its file, builds the body with getBody and posts it synchronously with the
 * guard's token. A result code of 0 posts a send-success event; any other code, a null body or a
 * null response posts a send-failure event.
 */
package com.fennoto.newlock.jobs;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.event.ChangedEvent;
import com.fennoto.newlock.event.DataChangedEvent;
import com.fennoto.newlock.http.RestfulClient;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.model.Lockdatas;
import com.fennoto.newlock.ut.ToolKit;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class DataJob extends Job {
    private static final long serialVersionUID = 20180604003L;
    /**
     * Only the element at index 0 is sent by onRun; an empty list makes get(0) throw.
     */
    private List<Lockdatas> data;

    public DataJob(List<Lockdatas> data) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy("DataJob"));
        this.data=data;
    }

    @Override
    public void onAdded() {

    }


    //不能在主线程中调用的方法!!!!!
    @Override
    public void onRun() throws Throwable {
        Lockdatas lockdatas=data.get(0);
        // Date fields of the record are written in this year-month-day hour-minute-second pattern.
        Gson gson=new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String json=gson.toJson(lockdatas);
        Log.d("mydebug",json);
        File file=null;
        // A file is looked up only for names longer than three characters; getBody checks again
        // that it exists and leaves out the photo part when it does not.
        if(lockdatas.getFilename()!=null&&lockdatas.getFilename().length()>3){
            file=new File(ToolKit.getInstance().getImageDir(),lockdatas.getFilename());
            Log.d("mydebug","xxxx->"+file.getAbsolutePath());
            if(file.exists()){
                Log.d("mydebug","xxxx->yes i have");
            }else {
                Log.d("mydebug","xxxx->yes i null");
            }
        }
        RequestBody requestBody=getBody(json,file);
        // execute() runs the call on the current thread, so any network exception propagates out
        // of onRun.
        Response<Record<String>> resp=RestfulClient.getClient().postData2(JApplication.getInstance().getGuard().getToken(),requestBody).execute();
        if(resp!=null){
            // Retrofit gives a null body for a non-2xx status, which lands in the failure branch
            // below.
            Record<String> record=resp.body();
            if(record!=null){
                if(record.getResultCode()==0){
                    EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.SENDSUCESS));
                }else {
                    EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.SENDFAIL));
                }
            }else {
                Log.d("mydebug","body is null");
                EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.SENDFAIL));
            }
        }else {
            EventBus.getDefault().post(new DataChangedEvent(ChangedEvent.ChangeStatus.SENDFAIL));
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
     * Always builds a form with a "lockdata" JSON field; a "file" part holding the photo is added
     * only when photo is non-null and exists on disk.
     */
    public RequestBody getBody(String json, File photo){
        RequestBody requestBody;
        if(photo!=null&&photo.exists()){
            RequestBody photoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photo);
            MultipartBody.Part photoPart = MultipartBody.Part.createFormData("file", photo.getName(), photoRequestBody);

            requestBody =new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("lockdata",json)
                    .addPart(photoPart).build();
        }else {

            requestBody =new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("lockdata",json).build();
        }
        return requestBody;
    }
}
