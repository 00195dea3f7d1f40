package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 * The resolution of a purchase request: it starts the store's pay screen for a result.
 */
public class Status {
    public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
    public static final String EXTRA_PRODUCT_ID = "productId";

    private final String productId;

    public Status(String productId) {
        this.productId = productId;
    }

    public boolean hasResolution() {
        return true;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(ACTION_PAY).putExtra(EXTRA_PRODUCT_ID, productId), requestCode);
    }
}
