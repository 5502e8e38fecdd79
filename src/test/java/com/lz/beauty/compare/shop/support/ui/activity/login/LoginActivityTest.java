/*
 * Drives a login that another screen asked for, using Robolectric. Setting up the red-envelope
 * screen starts the login for a result, and the login screen is built from that very intent. The
 * test then walks through field validation, a rejected password and a successful login, and hands
 * the result back. PrefController's stored account and the StubServer are the state shared across
 * steps; the server's scheme query shows the login call went over https.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.StubServer;
import com.lz.beauty.compare.shop.support.ui.activity.red.RedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginReturnsToTheScreenThatAsked() throws Exception {
        RedEnvelopeActivity red = Robolectric.buildActivity(RedEnvelopeActivity.class).setup().get();
        // The recorded request keeps its intent, so the login screen gets the same extras the
        // red-envelope screen put on it.
        ShadowActivity.IntentForResult req = shadowOf(red).getNextStartedActivityForResult();
        assertEquals(11011, req.requestCode);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
        EditText account = (EditText) login.findViewById(R.id.etAccount), password = (EditText) login.findViewById(R.id.etPassword);

        // Empty fields are refused in order, account first and then password, each with its own
        // toast.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        account.setText("guest");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password is answered asynchronously, so the toast is polled for. The screen
        // stays open and no account is stored.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(PrefController.getAccount());

        password.setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        // The right password finishes the login with RESULT_OK and stores customer 502, an account
        // that has no phone number.
        waitUntil(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("502", PrefController.getAccount().getCustomer_id());
        assertFalse(PrefController.getAccount().isHas_cell_phone_number());
        assertEquals("{\"scheme\":\"https\"}", StubServer.call("/stub/scheme?path=customers/login"));
        // The result is delivered to the red-envelope screen by hand through receiveResult. That
        // screen then stays open and shows the dialog.
        shadowOf(red).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertFalse(red.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the bind-phone offer for an account without a phone
    }
}
