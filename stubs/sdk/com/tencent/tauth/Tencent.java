// Stand-in for the Tencent QQ Open SDK class com.tencent.tauth.Tencent (not served by Maven).
// QQ is never installed here: every share reports an error, nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    /**
     * onError runs inside this call; the SDK answers later, through onActivityResult.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ未安装", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ未安装", null));
    }
}
