/*
 * launch is the shared start path, also used by ChooseAreaActivityTest: it sets the GPS fix,
 * builds LoadingActivity, waits for it to finish and starts the MainActivity it asked for. The
 * tests check the nearest shop's main screen and print its tab labels and products. They also
 * check that loading waits for a location, and that a newer release shows a blocking or a
 * skippable update dialog.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/** The start, as users do it from the launcher; the README's start command runs the first test and prints the main screen. */
public class StartTest extends AppTest {

    public static MainActivity launch(double[] where) throws Exception {
        locate(where);
        // setup() runs the create, start and resume steps.
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> loading.isFinishing());
        // next fails unless LoadingActivity's last started activity is MainActivity.
        return next(loading, MainActivity.class);
    }

    @Test
    public void launcherOpensMainScreenOfNearestShop() throws Exception {
        MainActivity main = launch(NEAR_TAKEAWAY);
        String shop = ((TextView) main.findViewById(R.id.title)).getText().toString();
        assertEquals("鲜味外卖店", shop);
        ShadowTabHost tabs = shadowOf((FragmentTabHost) main.findViewById(android.R.id.tabhost));
        assertNotNull(tabs.getSpecByTag("takeout_car"));
        assertNotNull(tabs.getSpecByTag("takeout"));
        assertNull(tabs.getSpecByTag("order_car"));
        assertEquals("home", tabs.getCurrentTabSpec().getTag());
        final GridView grid = (GridView) main.findViewById(R.id.gvHome);
        // Products arrive asynchronously after the screen is built.
        waitUntil(() -> grid.getAdapter().getCount() > 1);

        System.out.println("== 主界面: " + shop);
        StringBuilder line = new StringBuilder("== 标签:");
        // All six known tags are tried in a fixed order, and tags without a tab are skipped.
        for (String tag : new String[]{"home", "order_car", "order", "takeout_car", "takeout", "profile"}) {
            TabHost.TabSpec spec = tabs.getSpecByTag(tag);
            if (spec != null) line.append(' ').append(((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabText)).getText());
        }
        System.out.println(line);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            TextView name = (TextView) card.findViewById(R.id.tvTitle);
            // Cells without tvTitle are not product cards and are not printed.
            if (name != null) {
                System.out.println("== 商品: " + name.getText() + " " + ((TextView) card.findViewById(R.id.tvAmount)).getText());
            }
        }
    }

    @Test
    public void launcherWaitsForTheDeviceLocation() throws Exception {
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // For 3 s of wall time the looper is idled with no GPS fix set, so loading must still be
        // waiting.
        final long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(loading.isFinishing());
        // Setting the fix later is enough, and the same LoadingActivity carries on without a
        // restart.
        locate(NEAR_TAKEAWAY);
        waitUntil(loading::isFinishing);
        assertEquals("鲜味外卖店", ((TextView) next(loading, MainActivity.class).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void newVersionAsksToUpdate() throws Exception {
        // Publishes release 2 as forced, which LoadingActivity checks on start.
        StubServer.call("/stub/release?version=2&force=true");
        locate(NEAR_DINE_IN);
        final LoadingActivity forced = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update dialog has no left button, only the update button.
        assertNull(dialog.findViewById(R.id.btnLeft));
        assertEquals("更新", ((TextView) dialog.findViewById(R.id.btnConfirm)).getText().toString());
        // Five more seconds on the looper clock show the forced dialog blocks: nothing finishes
        // and nothing is started.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertFalse(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());

        StubServer.call("/stub/release?version=2&force=false");
        // A new LoadingActivity checks the optional release. The location from before is still
        // set.
        final LoadingActivity later = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Waiting for a dialog other than the forced one tells the new dialog apart from the old.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        // The left button skips the update, so loading continues to the dine-in shop's main
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
        waitUntil(() -> later.isFinishing());
        MainActivity main = next(later, MainActivity.class);
        assertEquals("鲜味堂食店", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }
}
