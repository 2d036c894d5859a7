// Stand-in for PayTask of the Alipay app-payment SDK (com.alipay.sdk.app), which is not served.
// Billing is not rebuilt here: every payment answers unpaid, as a user who cancels in the Alipay
// app ("6001", the SDK's user-cancelled status). The order string is not sent anywhere.
// Only a test may change the answer, by setting the private field below through reflection.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {
    /** Order string to resultStatus; no main code sets it (tests alone, by reflection). */
    private static Function<String, String> status = orderInfo -> "6001";

    public PayTask(Activity activity) {
    }

    /** Pays orderInfo; the map holds resultStatus, result and memo, as the SDK gives them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String code = status.apply(orderInfo);
        result.put("resultStatus", code);
        result.put("result", "");
        result.put("memo", "6001".equals(code) ? "用户取消" : "");
        return result;
    }
}
