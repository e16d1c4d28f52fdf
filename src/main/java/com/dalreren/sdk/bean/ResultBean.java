package com.dalreren.sdk.bean;

/**
 * Result of an SDK call: ret is success, msg a text or native code, obj the payload (null on failure).
 */
public class ResultBean<T> {
    private boolean ret;
    private String msg = "";
    private T obj;

    public ResultBean() {
    }

    public boolean isRet() {
        return ret;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
