/*
 * Stores one worker's login state as a greenDAO entity: session token, manager flag, names,
 * department id, login time, password text, system code and an SDK flag. GuardDao fills objects
 * through the ten-argument constructor and the setters, and writes them back through the getters.
 * dept and fingerlist are not columns and have getters only.
 */
package com.fennoto.newlock.model;

import com.fennoto.newlock.blekey.bean.Finger;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.Date;
import java.util.List;

/**
 * The logged-in worker, as the login answer gives it; one row per worker id keeps the accounts
 * used on this device.
 */
@Entity
public class Guard {
    /**
     * Primary key of the GUARD table. When it is null on insert, SQLite assigns a row id, and
     * GuardDao writes that id back here.
     */
    @Id
    private Long id;
    private String token;
    /**
     * Stored in a NOT NULL INTEGER column, so every row has a value; a default-constructed Guard
     * has 0.
     */
    private int ismanager;
    private String workername;
    private String appusername;
    private Integer deptid;
    /**
     * GuardDao persists this as epoch milliseconds, and null as SQL NULL.
     */
    private Date logintime;
    /**
     * Boxed so it can be absent. It is stored as 1 or 0, or as NULL when unset.
     */
    private Boolean wmSdk;
    private String apppwd;
    private String syscode;
    @Transient
    private Dept dept;
    @Transient
    private List<Finger> fingerlist;

    /**
     * Full constructor in column order; GuardDao.readEntity calls it with the values read from the
     * cursor.
     */
    public Guard(Long id, String token, int ismanager, String workername, String appusername,
            Integer deptid, Date logintime, Boolean wmSdk, String apppwd, String syscode) {
        this.id = id;
        this.token = token;
        this.ismanager = ismanager;
        this.workername = workername;
        this.appusername = appusername;
        this.deptid = deptid;
        this.logintime = logintime;
        this.wmSdk = wmSdk;
        this.apppwd = apppwd;
        this.syscode = syscode;
    }

    public Guard() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsmanager() {
        return this.ismanager;
    }

    public void setIsmanager(int ismanager) {
        this.ismanager = ismanager;
    }

    public String getWorkername() {
        return this.workername;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }

    public String getAppusername() {
        return this.appusername;
    }

    public void setAppusername(String appusername) {
        this.appusername = appusername;
    }

    public Integer getDeptid() {
        return this.deptid;
    }

    public void setDeptid(Integer deptid) {
        this.deptid = deptid;
    }

    public Date getLogintime() {
        return this.logintime;
    }

    public void setLogintime(Date logintime) {
        this.logintime = logintime;
    }

    public Boolean getWmSdk() {
        return this.wmSdk;
    }

    public void setWmSdk(Boolean wmSdk) {
        this.wmSdk = wmSdk;
    }

    public String getApppwd() {
        return this.apppwd;
    }

    public void setApppwd(String apppwd) {
        this.apppwd = apppwd;
    }

    public String getSyscode() {
        return this.syscode;
    }

    public void setSyscode(String syscode) {
        this.syscode = syscode;
    }

    public Dept getDept() {
        return dept;
    }

    public List<Finger> getFingerlist() {
        return fingerlist;
    }
}
