package com.huawei.hmf.tasks;

/**
 * Stand-in for the Huawei HMS SDK, which no registry here serves; billing and app updates are not
 * rebuilt.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
