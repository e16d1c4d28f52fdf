// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): the locks and date ranges a user key opens.
package com.x4a574d.blekey.bean;

import java.util.ArrayList;
import java.util.List;

public class UserKeyInfo {
    final List<DateSection> sections;
    final List<String> locknos;

    public UserKeyInfo() {
        this(new ArrayList<DateSection>(), new ArrayList<String>());
    }

    public UserKeyInfo(List<DateSection> sections, List<String> locknos) {
        this.sections = sections;
        this.locknos = locknos;
    }

    public List<DateSection> getSections() {
        return sections;
    }

    public List<String> getLocknos() {
        return locknos;
    }
}
