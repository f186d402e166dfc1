/*
 * Holds one ID record, and its defaults make a new instance incomplete.
 */
package app.identity;

import android.text.TextUtils;

public class IdInfo {
    public String id = "";
    public int priority = -1;
    public long timestamp = -1;

    public boolean isIncomplete() {
        return TextUtils.isEmpty(id) || priority == -1 || timestamp == -1;
    }

    /**
     * Priority must be 0 to 3 and the timestamp positive and not in the future. A filled record
     * with priority 7 is therefore neither valid nor incomplete.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && priority >= 0 && priority < 4 && 0 < timestamp && timestamp <= System.currentTimeMillis();
    }

}
