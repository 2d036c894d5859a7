// Stand-in for PayTask of the Alipay app-payment SDK (com.alipay.sdk.app), which is not served.
// Billing is not rebuilt here: every payment answers unpaid, as a user who cancels in the Alipay
// app ("6001", the SDK's user-cancelled status). The order string is not sent anywhere.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays orderInfo; the map holds resultStatus, result and memo, as the SDK gives them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
