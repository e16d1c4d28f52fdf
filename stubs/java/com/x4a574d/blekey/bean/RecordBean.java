// Stand-in for the x4a574d BLE-key SDK (a device SDK that isn't served): the records readKeyRecords returns (nothing asks for them).
package com.x4a574d.blekey.bean;

public class RecordBean {
}
