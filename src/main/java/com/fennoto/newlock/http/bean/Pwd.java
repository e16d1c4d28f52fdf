package com.fennoto.newlock.http.bean;

/**
 * The change-password body.
 */
public class Pwd {
    private String newpwd;
    private String oldpwd;

    public Pwd(String newpwd, String oldpwd) {
        this.newpwd = newpwd;
        this.oldpwd = oldpwd;
    }
}
