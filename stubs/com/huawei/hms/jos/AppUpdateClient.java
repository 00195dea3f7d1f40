package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 * The check always answers that no update is there.
 */
public class AppUpdateClient {
    public static final String EXTRA_STATUS = "status";
    public static final int STATUS_NO_UPDATE = 3;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        callBack.onUpdateInfo(new Intent().putExtra(EXTRA_STATUS, STATUS_NO_UPDATE));
    }
}
