package com.lz.beauty.compare.shop.support.http.utils;

/** HttpUrlUtils 的回调：257 无网络，258 请求失败/超时，259 IO 异常，260 成功（data 为响应内容），261 Socket 异常 */
public interface HttpListener {
    void action(int code, String data);
}
