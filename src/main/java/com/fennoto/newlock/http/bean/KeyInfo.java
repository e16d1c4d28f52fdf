/*
 * Carries a key's fields as JSON for registration and lookups, with Gson mapping each field by its
 * own name. The three-argument constructor fills defaults for a new key: id, mode and status 0,
 * type 1 and an empty manager, leaving the other references null.
 */
package com.fennoto.newlock.http.bean;

import com.fennoto.newlock.model.Dept;

import java.util.Date;

public class KeyInfo {
    private int keyid;
    private String keyname;
    private String keyno;
    private String factoryno;
    private int keymode;
    private int keystatus;
    private int keytype;
    private String bleflag;
    private String workerids;
    private String workername;
    private String manager;
    /**
     * Nested object that Gson parses from the key's JSON; null when absent.
     */
    private Dept dept;
    /**
     * Parsed with the "yyyy-MM-dd HH:mm:ss" format set in RestfulClient; stays null when the JSON
     * has no value.
     */
    private Date updatetime;

    /**
     * The class has no no-argument constructor, so Gson creates parsed instances without running
     * this one; these defaults apply only to keys built in code.
     */
    public KeyInfo(String factoryno, String keyname, String keyno) {
        this.factoryno = factoryno;
        this.keyid = 0;
        this.keymode = 0;
        this.keyname = keyname;
        this.keyno = keyno;
        this.keystatus = 0;
        this.keytype = 1;
        // Empty rather than null, so Gson still writes the manager field into the body; null
        // fields are left out because serializeNulls is not set.
        this.manager = "";

    }

    public String getFactoryno() {
        return factoryno;
    }

    public void setFactoryno(String factoryno) {
        this.factoryno = factoryno;
    }

    public int getKeyid() {
        return keyid;
    }

    public void setKeyid(int keyid) {
        this.keyid = keyid;
    }

    public int getKeymode() {
        return keymode;
    }

    public void setKeymode(int keymode) {
        this.keymode = keymode;
    }

    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public String getKeyno() {
        return keyno;
    }

    public void setKeyno(String keyno) {
        this.keyno = keyno;
    }

    public int getKeystatus() {
        return keystatus;
    }

    public void setKeystatus(int keystatus) {
        this.keystatus = keystatus;
    }

    public int getKeytype() {
        return keytype;
    }

    public void setKeytype(int keytype) {
        this.keytype = keytype;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getBleflag() {
        return bleflag;
    }

    public void setBleflag(String bleflag) {
        this.bleflag = bleflag;
    }

    public String getWorkerids() {
        return workerids;
    }

    public void setWorkerids(String workerids) {
        this.workerids = workerids;
    }

    public Dept getDept() {
        return dept;
    }
    public void setDept(Dept dept) {
        this.dept = dept;
    }
    public String getWorkername() {
        return workername;
    }

    public void setWorkername(String workername) {
        this.workername = workername;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }
}
