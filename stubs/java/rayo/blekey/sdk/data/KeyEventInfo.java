// Stand-in for the rayo BLE-key SDK: the events readKeyEvent returns (no caller reads one).
package rayo.blekey.sdk.data;

public class KeyEventInfo {
}
