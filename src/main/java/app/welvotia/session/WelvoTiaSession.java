package app.welvotia.session;

import app.net.util.KeyPacker;
import com.wh2007.welvotia.inter.WelvoTiaInitConfig;

public class WelvoTiaSession {
    long                     sessionId;
    long                     key;
    WelvoTiaInitConfig       callback;
    WelvoTiaManagerImpl welvoTiaManager;

    /**
     * timestamp must be nonzero and both byte ids must lie within 0..15; otherwise this throws
     * before any field is set.
     */
    WelvoTiaSession(WelvoTiaInitConfig callback, long timestamp, byte sessionId, byte msgId, WelvoTiaManagerImpl welvoTiaManager) {
        if (0 == timestamp) {
            throw new IllegalArgumentException("WelvoTia session create failed with illegal args !");
        } else if (0 > sessionId || sessionId > 15 || 0 > msgId || msgId > 15) {
            throw new IllegalArgumentException("WelvoTia session create failed with illegal args !");
        }
        if (null == callback) {
            throw new NullPointerException("IWelvoTiaCallback can't be null !");
        }
        if (null == welvoTiaManager) {
            throw new NullPointerException("WelvoTiaManager can't be null in session !");
        }
        // sessionId holds the timestamp, while key packs the timestamp with both byte ids.
        this.sessionId        = timestamp;
        this.key              = KeyPacker.packKey(timestamp, sessionId, msgId);
        this.callback         = callback;
        this.welvoTiaManager  = welvoTiaManager;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public long getKey() {
        return this.key;
    }

}
