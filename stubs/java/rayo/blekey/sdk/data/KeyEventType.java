// Stand-in for the rayo BLE-key SDK: the events a key reports, with the codes the app's tables use.
package rayo.blekey.sdk.data;

public enum KeyEventType {
    OPEN_SUCCESSFULLY(1),
    SET_SUCCESSFULLY(2),
    SET_FAILED(3),
    OUTSIDE_THE_VALIDITY(4),
    NO_PRIVILEGE_TO_OPEN_THE_LOCK(5),
    ACCESS_DENIED_OUTSIDE_TIMEZONE(6),
    THIS_USER_IS_IN_THE_BLACKLIST(7),
    SYSTEM_CODE_ERROR(8),
    READ_LOCK_OPEN(13),
    READ_LOCK_CLOSED(14);

    private final int value;

    KeyEventType(int value) {
        this.value = value;
    }

    public int toInteger() {
        return value;
    }
}
