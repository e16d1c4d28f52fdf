/*
 * Request body for creating and editing key tasks, sent to the keydatas endpoints through Gson.
 * Lists and strings go out as JSON arrays and values under each field's name.
 */
package com.fennoto.newlock.http.bean;

import java.util.List;

public class Keydatas {
    /**
     * Any field left null is omitted from the JSON, because the Gson in RestfulClient does not
     * serialize nulls.
     */
    private List<Integer> workerids;
    private String keyno;
    private List<String> keynos;
    private List<Integer> deptids;
    private List<String> locknos;
    private List<String> daterange;
    /**
     * A list of string lists, written as nested JSON arrays.
     */
    private List<List<String>> timerangelist;
    private String subject;
    /**
     * Boxed so it can stay null and be left out of the body; the eight-argument constructor never
     * sets it, so only setRemotefingerprint adds it.
     */
    private Boolean remotefingerprint;

    /**
     * Lets callers fill fields one at a time through the setters; fields never set stay out of the
     * JSON.
     */
    public Keydatas() {
    }

    /**
     * Stores the given lists by reference without copying, so later changes to them show up in the
     * body.
     */
    public Keydatas(List<Integer> workerids, String keyno, List<String> keynos, List<Integer> deptids, List<String> locknos, List<String> daterange, List<List<String>> timerangelist, String subject) {
        this.workerids = workerids;
        this.keyno = keyno;
        this.keynos = keynos;
        this.deptids = deptids;
        this.locknos = locknos;
        this.daterange = daterange;
        this.timerangelist = timerangelist;
        this.subject = subject;
    }

    public List<Integer> getWorkerids() {
        return workerids;
    }

    public void setWorkerids(List<Integer> workerids) {
        this.workerids = workerids;
    }

    public String getKeyno() {
        return keyno;
    }

    public void setKeyno(String keyno) {
        this.keyno = keyno;
    }

    public List<String> getKeynos() {
        return keynos;
    }

    public void setKeynos(List<String> keynos) {
        this.keynos = keynos;
    }

    public List<Integer> getDeptids() {
        return deptids;
    }

    public void setDeptids(List<Integer> deptids) {
        this.deptids = deptids;
    }

    public List<String> getLocknos() {
        return locknos;
    }

    public void setLocknos(List<String> locknos) {
        this.locknos = locknos;
    }

    public List<String> getDaterange() {
        return daterange;
    }

    public void setDaterange(List<String> daterange) {
        this.daterange = daterange;
    }

    public List<List<String>> getTimerangelist() {
        return timerangelist;
    }

    public void setTimerangelist(List<List<String>> timerangelist) {
        this.timerangelist = timerangelist;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Boolean getRemotefingerprint() {
        return remotefingerprint;
    }

    public void setRemotefingerprint(Boolean remotefingerprint) {
        this.remotefingerprint = remotefingerprint;
    }
}
