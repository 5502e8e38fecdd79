// Stand-in for the Tencent QQ Open SDK interface com.tencent.tauth.IUiListener (not served by Maven).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
