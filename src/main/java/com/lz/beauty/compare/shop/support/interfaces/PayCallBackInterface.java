/*
 * Reports the outcome of a payment as a success flag plus a message.
 */
package com.lz.beauty.compare.shop.support.interfaces;

public interface PayCallBackInterface {
    void payCallBack(boolean isSuccess, String msg);
}
