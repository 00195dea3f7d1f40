package com.huawei.hms.jos;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 */
public class JosAppsClient {
    public void init(AppParams params) {
    }
}
