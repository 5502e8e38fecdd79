/*
 * Holds the result of a scanned code: the id of the app page to open.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;

/** 扫码结果：要打开的页面 */
public class ScanModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String app_page_id;

    public String getApp_page_id() {
        return app_page_id;
    }
}
