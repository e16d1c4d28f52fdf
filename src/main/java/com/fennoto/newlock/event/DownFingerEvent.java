/*
 * Event carrying a FingerFea list. The constructor argument replaces the empty default list, so
 * passing null leaves the field null.
 */
package com.fennoto.newlock.event;

import com.fennoto.newlock.model.FingerFea;

import java.util.ArrayList;
import java.util.List;

public class DownFingerEvent {
    public DownFingerEvent(List<FingerFea> fingerFeas) {
        this.fingerFeas = fingerFeas;
    }

    List<FingerFea> fingerFeas = new ArrayList<FingerFea>();

    public List<FingerFea> getFingerFeas() {
        return fingerFeas;
    }
}
