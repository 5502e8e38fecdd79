/*
 * Tests the red envelope list screen and its tabs, the login round-trip and the share dialog.
 * Helpers read the list through its adapter, skipping the header row at the start and the footer
 * at the end, and turn rows into one string for exact checks. Because paging requests can still be
 * out after the first rows show, tests wait a fixed second before checking that nothing more
 * arrives. Logging in is done either by storing an account in preferences or by driving
 * LoginActivity and returning its result.
 */
package com.lz.beauty.compare.shop.support.ui.activity.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RedEnvelopeActivityTest extends AppTest {

    private static void logIn(String customerId, boolean hasPhone) {
        // The account JSON is built by concatenation; hasPhone is written as a bare boolean
        // literal.
        PrefController.storageAccount(new Gson().fromJson("{customer_id:'" + customerId + "',has_cell_phone_number:" + hasPhone + "}", AccountModel.class));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole decor view, so views outside the content area are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The list's rows as "title amount status" (status only when shown). */
    private static String rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lvRedEnvelope);
        StringBuilder sb = new StringBuilder();
        // Position 0 is the header and the last is the footer, so rows run from 1 to count minus
        // 2; a count of 3 gives one row.
        for (int i = 0; i < lv.getAdapter().getCount() - 2; i++) {
            View v = lv.getAdapter().getView(i + 1, null, lv);
            // The two amount views are joined with no space between them, and the status is added
            // only when visible.
            sb.append(text(v, R.id.tvRedFrom)).append(' ').append(text(v, R.id.tvAmount)).append(text(v, R.id.tvAmountPoint))
                    .append(v.findViewById(R.id.tvRedStatus).getVisibility() == View.VISIBLE ? " " + text(v, R.id.tvRedStatus) : "").append(';');
        }
        return sb.toString();
    }

    private static String footer(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lvRedEnvelope);
        // The last adapter position is the footer, whose text reads 没有更多了 once paging has ended.
        return text(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv), R.id.description);
    }

    /** The user looks at the screen for a second: the paging requests still out come back. */
    private static void settle() throws Exception {
        // Waits on wall-clock time alone, a full second whatever the app does.
        final long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void listsUsableAndHistoryGiftsAndSwitches() throws Exception {
        logIn("501", true);
        final RedEnvelopeActivity red = Robolectric.buildActivity(RedEnvelopeActivity.class).setup().get();
        // One usable gift and paging finished.
        waitUntil(() -> rows(red).equals("新客红包 5.0;") && footer(red).equals("没有更多了"));
        settle();
        assertEquals("0", text(red, R.id.tvOutOfDateNum));
        // Row 1 is the first gift after the header; no parent is passed.
        assertEquals("满30元可用", text(((ListView) red.findViewById(R.id.lvRedEnvelope)).getAdapter().getView(1, null, null), R.id.tvCanUseAmount));
        // The history tab shows the expired gift and hides the send button and the header.
        click(red, R.id.tvHistoryUse);
        waitUntil(() -> rows(red).equals("周年庆红包 10.0 已过期;"));
        settle();
        assertEquals(View.GONE, red.findViewById(R.id.btnSendRed).getVisibility());
        assertEquals(View.GONE, red.findViewById(R.id.llRedHeader).getVisibility());
        // Switching back reloads the usable gift and shows the send button again.
        click(red, R.id.tvCanUse);
        waitUntil(() -> rows(red).equals("新客红包 5.0;"));
        assertEquals(View.VISIBLE, red.findViewById(R.id.btnSendRed).getVisibility());
    }

    @Test
    public void loggingInFromTheListShowsEachGiftOnce() throws Exception {
        // No account is stored, so setup starts LoginActivity for a result.
        ActivityController<RedEnvelopeActivity> controller = Robolectric.buildActivity(RedEnvelopeActivity.class).setup();
        final RedEnvelopeActivity red = controller.get();
        ShadowActivity.IntentForResult req = shadowOf(red).getNextStartedActivityForResult();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
        // The list is paused and stopped while login is in front, and restarted after the result,
        // so its reload runs as on a real return.
        controller.pause().stop();
        ((EditText) login.findViewById(R.id.etAccount)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        shadowOf(red).receiveResult(req.intent, shadowOf(login).getResultCode(), null);
        controller.restart().resume();
        waitUntil(() -> footer(red).equals("没有更多了"));
        settle();
        // After paging settles the gift appears exactly once.
        assertEquals("新客红包 5.0;", rows(red));
    }

    @Test
    public void sendingGiftsShowsShareDialogAndTellsSharesNotDone() throws Exception {
        logIn("501", true);
        final RedEnvelopeActivity red = Robolectric.buildActivity(RedEnvelopeActivity.class).setup().get();
        click(red, R.id.btnSendRed);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.llQQQ).performClick();
        // The QQ share fails at once with a toast and closes the dialog.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
        click(red, R.id.btnSendRed);
        // The same dialog instance is shown again.
        waitUntil(share::isShowing);
        share.findViewById(R.id.llWeChat).performClick();
        assertFalse(share.isShowing());
        // The WeChat toast arrives later, so the test waits for it instead of asserting at once.
        waitUntil(() -> "分享失败，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
