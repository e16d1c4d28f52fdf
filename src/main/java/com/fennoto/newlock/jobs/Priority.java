/*
 * Job priority levels passed to Params; higher numbers run first.
 */
package com.fennoto.newlock.jobs;

public class Priority {
    public static int HIGH = 1000;
    public static int MID = 500;
    public static int LOW = 0;
}
