package android.app.smdt;

/**
 * Stand-in for the SMDT board ROM's logcat-to-file helper; SmdtManager only asks for the single
 * instance, no member of it is called in the tree.
 */
public class LogcatFileManager {
    private static final LogcatFileManager INSTANCE = new LogcatFileManager();

    private LogcatFileManager() {
    }

    public static LogcatFileManager getInstance() {
        return INSTANCE;
    }
}
