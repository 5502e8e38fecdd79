/*
 * Collects app-wide helpers: screen metrics and dp/px conversion, image-loader options,
 * response-to-JSON conversion, a device id, and dialog factories. Every dialog factory goes
 * through create, which sets the layout and can dock the window at the bottom. The message and
 * button variants then fill in texts with setText and attach dismiss handlers with dismissOn.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.HttpUrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.torverio.baadi.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class Utils {
    /** 按门店缓存的全局配置，由 BeautyApplication 创建 */
    public static GlobalDBManager globalDBManager;

    /** {屏幕宽 px, 屏幕高 px, density} */
    public static float[] getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new float[]{dm.widthPixels, dm.heightPixels, dm.density};
    }

    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5 + 0.5 = 5px, while 10dp gives 15.5, which casts to 15.
        return (int) (dpValue * BeautyApplication.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        // Same rounding in reverse: 100px at density 3 is 33.33 + 0.5, which casts to 33dp.
        return (int) (pxValue / BeautyApplication.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayImageOptions getImageOptions(int defaultRes) {
        // One drawable serves as the placeholder while loading, for an empty URI and on failure;
        // images are cached in memory and on disk.
        return new DisplayImageOptions.Builder().showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** 响应转 JSONObject；顶层数组包装为 {"addObj":[...]}；null 或无法解析时返回 null */
    public static JSONObject toJson(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        try {
            // Anything that is not a JSONObject is read through toString, so a JSONArray or the
            // string "  [1,2]" both become {"addObj":[1,2]}; trimming lets a bracket after leading
            // spaces still be detected.
            String text = object.toString().trim();
            return text.startsWith("[") ? new JSONObject().put("addObj", new JSONArray(text)) : new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected() {
        return HttpUrlUtils.isNetworkConnected(BeautyApplication.context);
    }

    /** 设备唯一标识：ANDROID_ID，取不到时用首次生成并保存的 UUID */
    public static String getUniqueIdentification() {
        String id = Settings.Secure.getString(BeautyApplication.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // isEmpty also treats the text "null" as missing, so that value falls through to the
        // stored id.
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences pref = PrefController.sharedPref("device");
        id = pref.getString("device_id", null);
        // The generated 32-hex-character id is saved on first use and returned on later calls for
        // as long as ANDROID_ID stays unavailable.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString("device_id", id).commit();
        }
        return id;
    }

    private static Dialog create(Context context, int layout, boolean bottom) {
        Dialog dialog = new Dialog(context);
        // Android requires the no-title feature to be requested before setContentView, so this
        // order must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        if (bottom) {
            // Bottom dialogs sit at the screen bottom, full width and as tall as their content.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static void setText(Dialog dialog, int id, String text) {
        View view = dialog.findViewById(id);
        // A null text keeps the layout's default text; a missing id, or a view that is not a
        // TextView, is skipped (buttons are TextViews).
        if (text != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void dismissOn(final Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        if (view != null) {
            // setOnClickListener replaces any earlier listener, so a caller that wants an action
            // must set its own listener afterwards and dismiss the dialog itself.
            view.setOnClickListener(v -> dialog.dismiss());
        }
    }

    /** 单按钮提示框：消息 R.id.tvDialogTitle，按钮 R.id.btnConfirm */
    public static Dialog createOneBtnDiolog(Context context, String msg, String btnText) {
        Dialog dialog = create(context, R.layout.dialog_one_btn, false);
        setText(dialog, R.id.tvDialogTitle, msg);
        setText(dialog, R.id.btnConfirm, btnText);
        dismissOn(dialog, R.id.btnConfirm);
        // With cancel turned off, back presses and outside taps do not close it; the confirm
        // button is the way out.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createTwoBtnDiolog(Context context, String msg) {
        return createTwoBtnDiolog(context, msg, null, null);
    }

    /** 双按钮确认框：消息 R.id.tvDialogTitle，R.id.btnLeft 取消（默认关闭），R.id.btnRight 确定；文字为 null 时用布局默认 */
    public static Dialog createTwoBtnDiolog(Context context, String msg, String leftText, String rightText) {
        Dialog dialog = create(context, R.layout.dialog_two_btn, false);
        setText(dialog, R.id.tvDialogTitle, msg);
        setText(dialog, R.id.btnLeft, leftText);
        setText(dialog, R.id.btnRight, rightText);
        // At this point both buttons only dismiss; a caller that needs a confirm action overrides
        // the listener on btnRight.
        dismissOn(dialog, R.id.btnLeft);
        dismissOn(dialog, R.id.btnRight);
        return dialog;
    }

    /** 门店休息提示：消息 R.id.tvDialogTitle，按钮 R.id.btnIKnow */
    public static Dialog createShopCloseDialog(Context context, String notice) {
        Dialog dialog = create(context, R.layout.shop_alert_dialog, false);
        setText(dialog, R.id.tvDialogTitle, notice);
        dismissOn(dialog, R.id.btnIKnow);
        return dialog;
    }

    public static Dialog createChoosePicDialog(Context context) {
        // This factory and the ones below return the bare layout with no texts or listeners;
        // callers look up and wire the views.
        return create(context, R.layout.sel_photo_dialog, true);
    }

    public static Dialog createShareDialog(Context context) {
        return create(context, R.layout.share_dialog, true);
    }

    public static Dialog createRedEnvelopeDialog(Context context) {
        return create(context, R.layout.red_envelope_dialog, false);
    }

    public static Dialog createChooseSpecsDialog(Context context) {
        return create(context, R.layout.dialog_choose_specs, true);
    }

    public static Dialog createChooseOrderDialog(Context context) {
        return create(context, R.layout.specification, true);
    }
}
