/*
 * Holds a task in grouped form. Instead of one date span and one lock list, each UnLock4 in
 * unlocklist brings its own dates, time windows and locks. The class has getters only and no
 * explicit constructor, so its fields must be filled from outside.
 */
package com.fennoto.newlock.model;

import java.util.List;

/**
 * A v4 unlock task: its locks and times come in unlock ranges.
 */
public class Keydata4 {
    private int id;
    private String workerids;
    private String workername;
    private String uuid;
    private String subject;
    private List<Key> keylist;
    private List<UnLock4> unlocklist;

    public int getId() {
        return id;
    }

    public String getWorkerids() {
        return workerids;
    }

    public String getWorkername() {
        return workername;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSubject() {
        return subject;
    }

    public List<Key> getKeylist() {
        return keylist;
    }

    public List<UnLock4> getUnlocklist() {
        return unlocklist;
    }
}
