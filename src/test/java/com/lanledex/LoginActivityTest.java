/*
 * Exercises LoginActivity through its account, password and login views. Bad input is refused
 * locally with a toast. A right account stores token, ukey and phone, and binds the JPush
 * registration ID on the backend. A wrong password or a stopped backend only shows a toast. login
 * builds a new activity on each call, fills both fields and clicks login.
 */
package com.lanledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_account)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_pwd)).setText(password);
        activity.findViewById(R.id.login_login).performClick();
        return activity;
    }

    @Test
    public void badInputIsRefusedWithoutSending() {
        // Empty phone, a second digit outside 3 to 9, and an empty password each get their own
        // toast.
        login("", PASSWORD);
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        login("12800138000", PASSWORD);
        assertEquals("手机号码输入错误！", ShadowToast.getTextOfLatestToast());
        login(PHONE, "");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        // No progress dialog appears and no token is issued. phone reads back as "" rather than
        // the null default, so an empty value was stored.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", SpTools.getSpString(app, "phone", null));
        assertTrue(backend.tokens.isEmpty());
    }

    @Test
    public void rightAccountSavesTokenAndBindsPushChannel() throws Exception {
        LoginActivity activity = login(PHONE, PASSWORD);
        // Waits for the channel binding, which comes after the token is saved.
        until(() -> !backend.channels.isEmpty());

        String token = SpTools.getSpString(app, "token", "");
        assertEquals(PHONE, backend.tokens.get(token));
        assertFalse(SpTools.getSpString(app, "ukey", "").isEmpty());
        assertEquals(PHONE, SpTools.getSpString(app, "phone", null));
        Map<String, String> channel = backend.channels.get(PHONE);
        // The binding has type "1" and carries this device's registration ID and the new token;
        // the screen then finishes.
        assertEquals("1", channel.get("type"));
        assertEquals(JPushInterface.getRegistrationID(app), channel.get("channel_id"));
        assertEquals(token, channel.get("token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordAndNetworkFailureShowTheirToasts() throws Exception {
        LoginActivity activity = login(PHONE, "wrong");
        until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SpTools.getSpString(app, "token", null));
        // Back does not close the login screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        backend.stop();
        // Clicks login again on the same activity with the backend stopped.
        activity.findViewById(R.id.login_login).performClick();
        until(() -> "登陆失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SpTools.getSpString(app, "token", null));
    }
}
