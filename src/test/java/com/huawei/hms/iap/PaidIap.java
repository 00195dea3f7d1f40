/*
 * Puts itself into the static Iap.client, so every purchase in a test comes back paid. uninstall
 * puts a plain IapClient back.
 */
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Test-only: makes the billing stand-in answer that the purchase was paid, and records what the
 * app consumes.
 */
public class PaidIap extends IapClient {
    /**
     * Stays null until the app consumes a purchase.
     */
    public String consumedToken;

    public static PaidIap install() {
        PaidIap paid = new PaidIap();
        Iap.client = paid;
        return paid;
    }

    public static void uninstall() {
        Iap.client = new IapClient();
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        // Ignores the intent. The fixed JSON carries purchaseToken token-1, which a test expects
        // to see consumed.
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS,
                "{\"productId\":\"donate.2.yuan\",\"purchaseToken\":\"token-1\"}", null);
    }

    @Override
    public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        consumedToken = req.getPurchaseToken();
        // An already completed task, so the consume succeeds at once.
        return Task.forResult(null);
    }
}
