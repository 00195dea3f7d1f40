package com.huawei.hms.iap.entity;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 */
public class IsEnvReadyResult {
}
