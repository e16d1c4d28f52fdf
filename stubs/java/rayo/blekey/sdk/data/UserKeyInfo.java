// Stand-in for the rayo BLE-key SDK: the opening rights setUserKey writes to a key.
package rayo.blekey.sdk.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserKeyInfo {
    private int isCleanAppOpens;
    private List<TempOpen> tempOpens = new ArrayList<>();

    public void setIsCleanAppOpens(int isCleanAppOpens) {
        this.isCleanAppOpens = isCleanAppOpens;
    }

    public void setTempOpens(List<TempOpen> tempOpens) {
        this.tempOpens = tempOpens;
    }

    public List<TempOpen> getTempOpens() {
        return tempOpens;
    }

    /** One lock the key may open, until EndDate, between FromTime and ToTime. */
    public static class TempOpen {
        public Calendar EndDate = Calendar.getInstance();
        public Calendar FromTime = Calendar.getInstance();
        public Calendar ToTime = Calendar.getInstance();
        public int LockId;
    }
}
