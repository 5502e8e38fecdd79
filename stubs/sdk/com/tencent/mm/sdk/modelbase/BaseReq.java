// Stand-in for the old WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseReq (not served by Maven).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
