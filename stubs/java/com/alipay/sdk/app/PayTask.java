// A stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves: there is
// no Alipay here, so every payment answers unpaid, as the user backing out of the cashier does
// (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers unpaid for any order string; an empty order is refused as a parameter error (4001). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        result.put("resultStatus", empty ? "4001" : STATUS_CANCELED);
        result.put("memo", empty ? "order info is empty" : "payment not made");
        result.put("result", "");
        return result;
    }
}
