package com.fennoto.newlock.http.bean;

/**
 * An element of the lock tree (app/locks/tree); no caller reads its members yet.
 */
public class LockInfo2 {
}
