// A stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves: there is
// no Alipay here, so every payment answers unpaid, as the user backing out of the cashier does
// (resultStatus 6001). Only a test's own call (setting {@link PayTask#cashier}) may pay an order.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_CANCELED = "6001";

    public static final String STATUS_PAID = "9000";

    /**
     * The user at Alipay's cashier, which only a test stands in for: given the order string, pays
     * it (settling the order with the backend) and answers true. Unset, nothing is paid.
     */
    public static volatile java.util.function.Predicate<String> cashier;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Answers unpaid unless a test's cashier paid the order; an empty order is refused as a parameter error (4001). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean empty = orderInfo == null || orderInfo.isEmpty();
        java.util.function.Predicate<String> user = cashier;
        boolean paid = !empty && user != null && user.test(orderInfo);
        result.put("resultStatus", empty ? "4001" : paid ? STATUS_PAID : STATUS_CANCELED);
        result.put("memo", empty ? "order info is empty" : paid ? "paid" : "payment not made");
        result.put("result", "");
        return result;
    }
}
