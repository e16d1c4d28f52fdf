package com.fennoto.newlock.http.bean;

/**
 * The envelope of every server answer; resultCode 0 means success.
 */
public class Record<T> {
    private int resultCode;
    private String msg;
    private int statusCode;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getData() {
        return data;
    }
}
