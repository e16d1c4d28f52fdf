package com.fennoto.newlock.http.bean;

/**
 * The login body.
 */
public class User {
    private String account;
    private String password;

    public User(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
