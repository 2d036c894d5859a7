package com.fentavo.zjsxwremotevideo.utils;

import java.util.Map;

/**
 * The Alipay SDK's result map read as fields: resultStatus ("9000" = paid), result.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
