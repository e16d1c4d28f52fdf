/*
 * A department's id and name, read through two getters.
 */
package com.fennoto.newlock.model;

public class Dept {
    private Integer deptid;
    private String deptname;

    public Integer getDeptid() {
        return deptid;
    }

    public String getDeptname() {
        return deptname;
    }
}
