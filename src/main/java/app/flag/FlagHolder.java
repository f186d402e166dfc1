/*
 * Wraps one mutable boolean, set at construction and changed through setEnabled, so every holder
 * of the same instance sees one shared value.
 */
package app.flag;

/**
 * 持有一个可修改的布尔标志
 */
public class FlagHolder {

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
