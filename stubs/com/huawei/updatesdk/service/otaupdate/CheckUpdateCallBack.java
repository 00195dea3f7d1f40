package com.huawei.updatesdk.service.otaupdate;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 */
public interface CheckUpdateCallBack {
    void onUpdateInfo(android.content.Intent intent);

    void onMarketInstallInfo(android.content.Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
