/*
 * Sends a web-page share to WeChat on a new thread, because the thumbnail is loaded synchronously
 * through the image loader. The page URL, title and description go into a media message, with a
 * thumbnail only when the image loads. The send result decides whether a failure toast appears.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/** 微信网页分享：scene 0 好友，1 朋友圈 */
public class WXShare {
    public static void wechatShare(final int scene, final String webUrl, final String title, final String description,
                                   final String imageUrl) {
        new Thread(() -> {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            try {
                Bitmap bmp = ImageLoader.getInstance().loadImageSync(imageUrl);
                if (bmp != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The image is scaled to exactly 100×100 whatever its aspect ratio, then
                    // JPEG-encoded at quality 80.
                    Bitmap.createScaledBitmap(bmp, 100, 100, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
                    msg.thumbData = out.toByteArray();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp makes each transaction string distinct per millisecond.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            // Any scene other than 1 goes to the chat session.
            req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            if (!BeautyApplication.getIWXAPI().sendReq(req)) {
                // This runs on the worker thread, so ToastCtrl posts the toast to the main thread.
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败，请确认已安装微信");
            }
        }).start();
    }
}
