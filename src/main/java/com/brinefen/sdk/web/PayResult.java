/*
 * Copies the resultStatus, result and memo entries from a payment result map; a null map leaves
 * all three null, and only resultStatus has a getter.
 */
package com.brinefen.sdk.web;

import java.util.Map;

/**
 * 支付结果：resultStatus、result、memo
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
