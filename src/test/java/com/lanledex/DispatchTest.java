/*
 * Drives the dispatch talk end to end. Setup starts the service that MainActivity requested and
 * broadcasts a JPush message with id 42, which MainActivity must show and speak. Each test then
 * answers the listening dialog, and the reply must reach the backend with the current token and
 * that id. The tests cover a good reply, a token changed after start, a reply that cannot be sent,
 * and three misses that end the talk.
 */
package com.lanledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DispatchTest extends AppTest {
    private String token;
    private MainActivity activity;

    @Before
    public void startAppAndService() {
        token = loggedIn("京A12345");
        activity = startMain();
        // The host's part: run the service that MainActivity asked for.
        Robolectric.buildService(SpeechService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Sent to the application, so the service's receiver turns it into a SpeechResult on
        // EventBus; idleFor(0) runs what that posted.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "请到三号仓库装货")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"42\"}"));
        idleFor(0);
    }

    /** Answers the listening dialog, which must be showing, with the given words. */
    private void answer(String words) {
        // Takes the latest dialog, so call it only while the listening dialog is the most recent
        // one shown.
        Dialog listening = ShadowDialog.getLatestDialog();
        assertTrue(listening.isShowing());
        ((EditText) listening.findViewById(android.R.id.edit)).setText(words);
        listening.findViewById(android.R.id.button1).performClick();
        idleFor(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void spokenReplyReachesTheServer() throws Exception {
        assertEquals("请到三号仓库装货", text(R.id.receive_text));
        assertEquals(Arrays.asList("xiaoyan: 请到三号仓库装货"), spoken());

        // The shown text drops the space: 收到 完毕 is displayed as 收到完毕.
        answer("收到 完毕");
        assertEquals("收到完毕", text(R.id.recgnize_text));
        until(() -> !backend.replies.isEmpty());
        Map<String, String> reply = backend.replies.get(0);
        assertEquals(token, reply.get("token"));
        assertEquals("42", reply.get("id"));
        // The sent msg is the app's reply string resource, not the recognized words.
        assertEquals(app.getString(R.string.reply), reply.get("msg"));

        // The thanks comes after a delay, so each round moves the clock 100 ms until a second line
        // is logged.
        until(() -> {
            idleFor(100);
            return spoken().size() > 1;
        });
        assertEquals("xiaoyan: 感谢您的回复，谢谢！", spoken().get(1));
        // After the thanks, both texts are cleared and the dialog is closed.
        assertEquals("", text(R.id.receive_text));
        assertEquals("", text(R.id.recgnize_text));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void replyCarriesTheTokenSavedAfterStart() throws Exception {
        // The token changes after the activity has started, so the reply must read it when it is
        // sent, not when the screen opened.
        backend.tokens.put("new-token", PHONE);
        SpTools.putSpValue(app, "token", "new-token");
        answer("收到，完毕");
        until(() -> !backend.replies.isEmpty());
        assertEquals("new-token", backend.replies.get(0).get("token"));
    }

    @Test
    public void replyThatCannotBeSentIsNotThanked() throws Exception {
        // With the backend stopped, sending fails. Even after 2 s the app must show 回复发送失败, speak
        // nothing more and keep the message shown.
        backend.stop();
        answer("收到，完毕");
        until(() -> ShadowToast.showedToast("回复发送失败"));
        idleFor(2000);
        assertEquals(Arrays.asList("xiaoyan: 请到三号仓库装货"), spoken());
        assertEquals("请到三号仓库装货", text(R.id.receive_text));
    }

    @Test
    public void threeMissesEndTheTalk() throws Exception {
        // 好的 and an empty answer each count as a miss, and each brings the prompt again.
        answer("好的");
        answer("");
        assertEquals(Arrays.asList("xiaoyan: 请到三号仓库装货", "xiaoyan: 请尽快答复：收到，完毕",
                "xiaoyan: 请尽快答复：收到，完毕"), spoken());
        // 收到 alone is the third miss: it speaks the ending line and closes the dialog.
        answer("收到");
        assertEquals("xiaoyan: 未听到您的回复，语音会话结束，谢谢！", spoken().get(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Two seconds later the message text is cleared, and after a further wait no reply has
        // been sent.
        idleFor(2000);
        assertEquals("", text(R.id.receive_text));
        Thread.sleep(300);
        idleFor(0);
        assertTrue(backend.replies.isEmpty());
    }
}
