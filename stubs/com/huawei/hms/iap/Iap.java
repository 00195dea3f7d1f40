package com.huawei.hms.iap;

import android.content.Context;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 * Hands out the one client of this process.
 */
public class Iap {
    static IapClient client = new IapClient();

    public static IapClient getIapClient(Context context) {
        return client;
    }
}
