package android.app.smdt;

/**
 * Stand-in for the SMDT board ROM's periodic system-log dump. The ROM dumps logcat into the given
 * file on a timer; there is no system log to read here, so the stand-in only keeps the path.
 */
public class SystemLogcat {
    private String path;

    public void setupTimer(String path) {
        this.path = path;
    }
}
