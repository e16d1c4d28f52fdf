/*
 * Builds and caches one Retrofit client for the server's REST API and declares its endpoints.
 * getClient reads the server address from shared preferences, normalizes it to end in "api/v1/",
 * and creates the client only when none is cached; reset drops the cached client so the next
 * getClient rebuilds it. setApiUrl stores a new address, resets, then rebuilds, so later calls
 * reach the new server. Every endpoint except login sends a "token" header, and each returns a
 * Call whose body Gson parses into a Record.
 */
package com.fennoto.newlock.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.fennoto.newlock.JApplication;
import com.fennoto.newlock.blekey.bean.Factoryno;
import com.fennoto.newlock.http.bean.Blackkey;
import com.fennoto.newlock.http.bean.Data;
import com.fennoto.newlock.http.bean.KeyInfo;
import com.fennoto.newlock.http.bean.Keydatas;
import com.fennoto.newlock.http.bean.LockInfo;
import com.fennoto.newlock.http.bean.LockInfo2;
import com.fennoto.newlock.http.bean.Pwd;
import com.fennoto.newlock.http.bean.Record;
import com.fennoto.newlock.http.bean.ReplaceLock;
import com.fennoto.newlock.http.bean.User;
import com.fennoto.newlock.model.FingerFea;
import com.fennoto.newlock.model.Guard;
import com.fennoto.newlock.model.Keydata;
import com.fennoto.newlock.model.Keydata4;
import com.fennoto.newlock.model.Lockdata;
import com.fennoto.newlock.model.Lockdatas;

import java.util.Date;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RestfulClient {
    /**
     * Cached client shared by all callers; null until getClient first runs and again after reset.
     */
    private static IClient clientInstance;

    /**
     * Holds the address that setApiUrl computes, for getApiUrl; getClient builds from the stored
     * preference instead.
     */
    private static String API_URL = "http://192.168.1.14:8080/api/v1/";

    public static void setApiUrl(String url) {
        RestfulClient.API_URL = "";
        // getClient builds from this stored address.
        JApplication.getInstance().getSharedPreferences("API_URL", 0).edit().putString("API_URL", url).commit();
        // Must come after the commit: without clearing the cache, getClient below would return the
        // client built for the old address.
        reset();
        String prefix ="";
        String s = url.toLowerCase();
        if(!s.startsWith("http")){
            prefix = "http";
        }
        if(!url.contains("://")){
            prefix += "://";
        }
        url = prefix+url;
        if(!url.endsWith("/")){
            url+="/";
        }
        url+="api/v1/";
        RestfulClient.API_URL = url;
        getClient();

    }

    /**
     * Returns the cached client, building it on first use from the stored address, or from a
     * built-in default when none has been saved.
     */
    public static IClient getClient() {
        if (clientInstance == null) {
            String url = JApplication.getInstance()
                    .getSharedPreferences("API_URL", 0)
                    .getString("API_URL", "http://192.168.1.14:8080/");
            String s = url.toLowerCase();
            if (!s.startsWith("http")) {
                url = "http://" + url;
            }
            // Retrofit requires a base URL ending in "/", so relative paths such as "app/token"
            // resolve under "api/v1/".
            if (!url.endsWith("/")) {
                url += "/";
            }
            url += "api/v1/";
            Log.d("mydebug","url="+url);
            // The socket factory, trust manager and hostname verifier come from SSLSocketClient
            // and decide which HTTPS servers the client accepts.
            OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder()
                    .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                    .hostnameVerifier(SSLSocketClient.getHostnameVerifier());
            clientInstance = new Retrofit
                    .Builder()
                    .baseUrl(url)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .build()
                    .create(IClient.class);
        }
        return clientInstance;
    }

    /**
     * Builds a Gson that reads and writes dates as "yyyy-MM-dd HH:mm:ss". The first instance only
     * supplies its Date adapter; wrapping that adapter in nullSafe and registering it in a second
     * instance maps a JSON null to a null Date and back.
     */
    private static Gson getGson() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        TypeAdapter<Date> date = gson.getAdapter(Date.class).nullSafe();
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .registerTypeAdapter(Date.class, date)
                .create();

        return gson;

    }

    public static void reset() {
        clientInstance = null;
    }

    public static String getApiUrl() {
        return API_URL;
    }


    /**
     * Each method returns an unexecuted Call; callers run it with execute or enqueue and read the
     * Record body.
     */
    public interface IClient {

        @POST("app/token")
        Call<Record<Guard>> login(@Body User user);

        @DELETE("app/token")
        Call<Record<Guard>> loginout(@Header("token") String token);

        @GET("app/locks/tree")
        Call<Record<Data<List<LockInfo2>>>> locks(@Header("token") String token);

        /**
         * page and pagesize go out as query parameters, as in the other paged listings.
         */
        @GET("app/locks")
        Call<Record<Data<List<LockInfo>>>> getLocks(@Header("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);

        @GET("app/locks/{lockno}")
        Call<Record<LockInfo>> getLockInfo(@Header("token") String token, @Path("lockno") String lockno);

        /**
         * The lock being replaced goes in the path, and Gson writes the ReplaceLock as the PATCH
         * body.
         */
        @PATCH("app/locks/{lockno}")
        Call<Record<String>> replaceLock(@Header("token") String token, @Path("lockno") String lockno, @Body ReplaceLock replaceLock);

        @GET("app/keys")
        Call<Record<Data<List<KeyInfo>>>> getKeys(@Header("token") String token);

        @GET("app/keys/{keyno}")
        Call<Record<KeyInfo>> getKeyInfo(@Header("token") String token, @Path("keyno") String keyno);

        @POST("app/keydatas/{keyno}")
        Call<Record<String>> givebackKey(@Header("token") String token, @Path("keyno") String keyno);

        @PUT("app/keys/{keyno}")
        Call<Record<String>> setKeyFlag(@Header("token") String token, @Path("keyno") String keyno, @Query("keyflag") int flag);

        @POST("app/locks")
        Call<Record<LockInfo>> regLocks(@Header("token") String token, @Body LockInfo lockInfo);

        @POST("app/keys")
        Call<Record<KeyInfo>> regKey(@Header("token") String token, @Body KeyInfo keyInfo);

        @GET("app/keys/factoryno")
        Call<Record<Factoryno>> keysFactoryno(@Header("token") String token);

        @GET("app/locks/factoryno")
        Call<Record<Factoryno>> locksFactoryno(@Header("token") String token);

        @POST("app/workers/password")
        Call<Record<String>> changePassword(@Header("token") String token, @Body Pwd pwd);

        @GET("app/keys/blacklists")
        Call<Record<Data<List<Blackkey>>>> getBlacks(@Header("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);

        @POST("app/keys/blacklists/{keyno}")
        Call<Record<String>> addBlackKey(@Header("token") String token, @Path("keyno") String keyno);

        @DELETE("app/keys/blacklists/{keyno}")
        Call<Record<String>> rmBlackKey(@Header("token") String token, @Path("keyno") String keyno);

        /**
         * Same endpoint as postData2: this one lets Gson serialize the list, while postData2 sends
         * a RequestBody the caller has already built.
         */
        @POST("app/lockdatas")
        Call<Record<String>> postData(@Header("token") String token, @Body List<Lockdatas> lockdatas);

        @POST("app/lockdatas")
        Call<Record<String>> postData2(@Header("token") String token, @Body RequestBody body);

        @POST("app/keydatas")
        Call<Record<String>> createTask(@Header("token") String token, @Body Keydatas keydatas);

        @GET("app/keydatas")
        Call<Record<Data<List<Keydata>>>> getTasks(@Header("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);

        /**
         * Overload of getTasks that adds an approved filter; the other form sends no approved
         * parameter.
         */
        @GET("app/keydatas")
        Call<Record<Data<List<Keydata>>>> getTasks(@Header("token") String token, @Query("page") int page, @Query("pagesize") int pagesize, @Query("approved") String approved);

        /**
         * A single int id fills the {ids} path segment.
         */
        @PUT("app/keydatas/auth/{ids}")
        Call<Record<String>> auditTask(@Header("token") String token, @Path("ids") int id, @Query("auth") int auth);

        @GET("app/keydatas/count")
        Call<Record<Integer>> getTaskCount(@Header("token") String token);

        @DELETE("app/keydatas/{ids}")
        Call<Record<String>> delTask(@Header("token") String token, @Path("ids") String ids);

        /**
         * Same GET as verifyTask; both read the answer as a Boolean.
         */
        @GET("app/keydatas/{keydataid}")
        Call<Record<Boolean>> isValid(@Header("token") String token, @Path("keydataid") int keydataid);

        @PUT("app/keydatas/{id}")
        Call<Record<String>> editTask(@Header("token") String token, @Path("id") int id, @Body Keydatas keydatas);

        @GET("app/lockdatas")
        Call<Record<Data<List<Lockdata>>>> getData(@Header("token") String token,
                                                   @Query("deptids") String deptids,
                                                   @Query("begintime") String begintime,
                                                   @Query("endtime") String endtime,
                                                   @Query("page") int page,
                                                   @Query("pagesize") int pagesize);

        /**
         * Overload of getData without the deptids parameter.
         */
        @GET("app/lockdatas")
        Call<Record<Data<List<Lockdata>>>> getData(@Header("token") String token,
                                                   @Query("begintime") String begintime,
                                                   @Query("endtime") String endtime,
                                                   @Query("page") int page,
                                                   @Query("pagesize") int pagesize);

        @GET("app/keydatas")
        Call<Record<Data<List<Keydata4>>>> getTasks4(@Header("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);

        @GET("app/keydatas/fingerprints")
        Call<Record<List<FingerFea>>> getFingers(@Header("token") String token, @Query("keydataid") int keydataid);

        @GET("app/keydatas/{keydataid}")
        Call<Record<Boolean>> verifyTask(@Header("token") String token, @Path("keydataid") int keydataid);

    }
}
