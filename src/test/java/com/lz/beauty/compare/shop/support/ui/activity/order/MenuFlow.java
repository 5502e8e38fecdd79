/*
 * Base class for the menu tests. menu() follows the app's own path from launch to the full menu.
 * The other helpers find views by their visible text, wait for the progress view to clear, and
 * check which screen an activity started. The helpers are static and lean on AppTest's locate,
 * waitUntil and next, and on the carts and account kept in PrefController.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel.Specs.Option;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.robolectric.Robolectric;

import java.util.List;

/** The way into the menu screens as the app goes, and lookups on their views. */
abstract class MenuFlow extends AppTest {

    /** Launcher, home tab of the nearest shop, then the home header that opens the full menu. */
    static OrderActivity menu(double[] where) throws Exception {
        locate(where);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // LoadingActivity finishes after starting MainActivity; next() builds that started
        // activity.
        waitUntil(loading::isFinishing);
        MainActivity main = next(loading, MainActivity.class);
        String all = main.getString(R.string.classify);
        // The header cell with the classify text appears only once the home grid has loaded, so
        // the lookup is retried until it does.
        waitUntil(() -> find(main.findViewById(R.id.gvHome), all) != null);
        find(main.findViewById(R.id.gvHome), all).performClick();
        OrderActivity menu = next(main, OrderActivity.class);
        // The menu counts as ready only when no request is running and a known dish row is
        // present.
        waitUntil(() -> idle(menu) && row(menu.findViewById(R.id.lvOrder), "宫保鸡丁") != null);
        return menu;
    }

    static boolean idle(Activity a) { // no request in flight
        return !a.findViewById(R.id.actionProgress).isShown();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals `text` exactly, the
     * root included. The loop stops as soon as a child subtree returns a match, and null means
     * nothing matched.
     */
    static View find(View v, String text) {
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /**
     * Climbs from the matching text view to the ancestor that is a direct child of `list`, which
     * is the whole row or cell. Returns null when no text matches.
     */
    static View row(View list, String name) {
        View found = find(list, name);
        while (found != null && found.getParent() != list) found = (View) found.getParent();
        return found;
    }

    /**
     * Product i sits at adapter position 2 + i because the first two positions are the header row.
     * Only cells on screen exist as children, so the row is waited for after scrolling.
     */
    static View show(GridView grid, String name, int index) throws Exception {
        grid.setSelection(2 + index);
        waitUntil(() -> row(grid, name) != null);
        return row(grid, name);
    }

    static String text(Object in, int id) { // in an activity, a dialog or a view
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A spec option's cell in the chooser; OrderActivity and OrderDetailActivity tag it with the option. */
    static View option(Dialog chooser, String name) {
        // The option's name is a child of its cell, and the parent cell is the view that carries
        // the tag. An unknown name makes find return null, and the call then throws a
        // NullPointerException.
        return (View) find(chooser.getWindow().getDecorView(), name).getParent();
    }

    static Option state(Dialog chooser, String name) {
        return (Option) option(chooser, name).getTag();
    }

    static void pick(Activity screen, Dialog chooser, String... options) throws Exception { // each once answered
        for (String o : options) {
            // Each click triggers a request that redraws the chooser, so the next option is
            // clicked only once the screen is idle and this option is shown again.
            option(chooser, o).performClick();
            waitUntil(() -> idle(screen) && find(chooser.getWindow().getDecorView(), o) != null);
        }
    }

    /**
     * Waits until `from` has started something, then takes that intent off the queue and asserts
     * it targets `screen`. A second call needs a further start.
     */
    static Intent started(Activity from, Class<?> screen) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), in.getComponent().getClassName());
        return in;
    }

    static List<Order> car(boolean waimai) {
        // The two carts are stored separately: true reads the shopping car and false reads the
        // order car.
        return waimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
    }

    static void login() { // customer 501, stored as LoginActivity stores it
        PrefController.storageAccount(new Gson().fromJson("{\"customer_id\":\"501\"}", AccountModel.class));
    }
}
