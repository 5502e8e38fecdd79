/*
 * Callbacks that an HTTP request reports to: start, parsed data, finish and failure, each keyed by
 * request id.
 */
package com.lz.beauty.compare.shop.support.http.utils;

public interface DataCallBack {
    void onHttpStart();

    <T> void processData(T data, boolean flag, int requestId);

    void onFinish(int requestId);

    void onFailed(int requestId);
}
