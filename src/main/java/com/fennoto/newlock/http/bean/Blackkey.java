package com.fennoto.newlock.http.bean;

import com.fennoto.newlock.model.Dept;

import java.util.Date;

/**
 * A blacklisted key as the server lists it.
 */
public class Blackkey {
    private int id;
    private String keyno;
    private String keyname;
    private String workername;
    private Dept dept;
    private Date createtime;

    public int getId() {
        return id;
    }

    public String getKeyno() {
        return keyno;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getWorkername() {
        return workername;
    }

    public Dept getDept() {
        return dept;
    }

    public Date getCreatetime() {
        return createtime;
    }
}
