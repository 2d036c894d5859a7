package android.app.smdt;

import android.content.Context;

/**
 * Stand-in for the SMDT board ROM's Wi-Fi helper; SmdtManager only constructs it, no member of it
 * is called in the tree.
 */
public class WifiUtils {
    private final Context context;

    public WifiUtils(Context context) {
        this.context = context;
    }
}
