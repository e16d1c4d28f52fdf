// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): the answer of every call.
package com.x4a574d.blekey.bean;

public class Result<T> {
    private final boolean ret;
    private final int code;
    private final String msg;
    private final T obj;

    public Result(boolean ret, int code, String msg, T obj) {
        this.ret = ret;
        this.code = code;
        this.msg = msg;
        this.obj = obj;
    }

    public boolean isRet() {
        return ret;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }
}
