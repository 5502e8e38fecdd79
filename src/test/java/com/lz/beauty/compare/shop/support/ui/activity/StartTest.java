package com.lz.beauty.compare.shop.support.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

import com.lz.beauty.compare.shop.support.AppTest;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainScreenOfNearestShop() throws Exception {
        locate(NEAR_TAKEAWAY);
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> loading.isFinishing());
        MainActivity main = next(loading, MainActivity.class);
        assertEquals("鲜味外卖店", ((TextView) main.findViewById(R.id.title)).getText().toString());
        ShadowTabHost tabs = shadowOf((FragmentTabHost) main.findViewById(android.R.id.tabhost));
        assertNotNull(tabs.getSpecByTag("takeout_car"));
        assertNotNull(tabs.getSpecByTag("takeout"));
        assertNull(tabs.getSpecByTag("order_car"));
        assertEquals("home", tabs.getCurrentTabSpec().getTag());
    }
}
