package com.fennoto.newlock.http.bean;

/**
 * One page of a list: the total count on the server and this page's content.
 */
public class Data<T> {
    private int totalcount;
    private T content;

    public int getTotalcount() {
        return totalcount;
    }

    public T getContent() {
        return content;
    }
}
