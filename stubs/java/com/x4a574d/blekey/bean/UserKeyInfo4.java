// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): a user key whose locks each name their date range.
package com.x4a574d.blekey.bean;

import java.util.List;

public class UserKeyInfo4 {
    final List<DateSection> sections;
    final List<LockInfo4> locks;

    public UserKeyInfo4(List<DateSection> sections, List<LockInfo4> locks) {
        this.sections = sections;
        this.locks = locks;
    }

    public List<DateSection> getSections() {
        return sections;
    }

    public List<LockInfo4> getLocks() {
        return locks;
    }
}
