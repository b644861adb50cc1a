/*
 * Checks how MainActivity reports driving alerts. A speeding or driver-assist status intent,
 * handed straight to the registered AddReciever, must lead to a position and an alert posted to
 * the backend once a GPS fix comes, or to a refusal when no plate is saved. Each test seeds a
 * login, starts MainActivity, delivers the intent, then feeds fixes through withFixUntil until the
 * backend holds what is expected.
 */
package com.lanledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.lanledex.app.Conts;
import com.lanledex.reciever.AddReciever;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class AlertTest extends AppTest {
    /**
     * The coordinates of every simulated fix; assertNear compares the sent values within 0.01.
     */
    private static final double LAT = 39.9087;
    private static final double LON = 116.3975;

    /** Delivers the broadcast as Android does: to the AddReciever MainActivity registered, with the activity as context. */
    private void deliver(MainActivity activity, Intent intent) {
        BroadcastReceiver receiver = null;
        // Keeps the last AddReciever whose filter lists the action. With no match, receiver stays
        // null and onReceive throws, which fails the test.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AddReciever && wrapper.intentFilter.hasAction(intent.getAction())) {
                receiver = wrapper.broadcastReceiver;
            }
        }
        // Calls onReceive directly, so the handler runs at once on the test thread.
        receiver.onReceive(activity, intent);
    }

    /** Feeds GPS fixes to the LocationManager while the main looper runs, until the condition holds. */
    private void withFixUntil(BooleanSupplier condition) throws InterruptedException {
        // Grants both location permissions and turns on the GPS and network providers before any
        // fix is fed.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A 20-second limit, longer than AppTest.until's 15, since each round advances time and
        // sleeps.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LAT);
            fix.setLongitude(LON);
            fix.setAccuracy(5);
            // Fresh wall-clock and elapsed-realtime stamps make each fix current instead of one
            // repeated stale fix.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locations.simulateLocation(fix);
            // Advances the looper 1 s so timed work in the app runs, then sleeps 50 ms so network
            // threads can answer.
            idleFor(1000);
            Thread.sleep(50);
        }
    }

    private static void assertNear(double expected, String actual) {
        // The backend gets coordinates as strings, so they are parsed before comparing.
        assertEquals(expected, Double.parseDouble(actual), 0.01);
    }

    @Test
    public void speedingReportsPositionAndAlert() throws Exception {
        String token = loggedIn("京A12345");
        MainActivity activity = startMain();
        deliver(activity, new Intent(Conts.ANTION_SPEED).putExtra("EXTRA_LIMIT_SPEED", 60).putExtra("EXTRA_CURRENT_SPEED", 80));
        // Waits for one alert, one position and two toasts, the latest of which must be 提交成功.
        withFixUntil(() -> backend.alerts.size() == 1 && backend.positions.size() == 1 && ShadowToast.shownToastCount() == 2);

        Map<String, String> position = backend.positions.get(0);
        assertEquals(token, position.get("token"));
        assertEquals("京A12345", position.get("chepai"));
        assertNear(LAT, position.get("lat"));
        assertNear(LON, position.get("lon"));
        Map<String, String> alert = backend.alerts.get(0);
        assertEquals("京A12345", alert.get("chepai"));
        assertEquals("超速", alert.get("msg"));
        // The int extras 60 and 80 reach the backend as the strings "60" and "80".
        assertEquals("60", alert.get("x_sudu"));
        assertEquals("80", alert.get("sudu"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverAssistStatusReportsCollisionAndRefusesZero() throws Exception {
        loggedIn("京A12345");
        MainActivity activity = startMain();
        // Status 0 is refused at once with a toast; no fix is needed.
        deliver(activity, new Intent(Conts.ANTION_STATUS).putExtra("status", 0));
        assertEquals("系统异常", ShadowToast.getTextOfLatestToast());

        // Status 1 with dist 3.5f becomes a collision alert whose qancheju is "3.5" and which has
        // no sudu.
        deliver(activity, new Intent(Conts.ANTION_STATUS).putExtra("status", 1).putExtra("dist", 3.5f));
        withFixUntil(() -> backend.alerts.size() == 1);
        assertEquals("碰车", backend.alerts.get(0).get("msg"));
        assertEquals("3.5", backend.alerts.get(0).get("qancheju"));
        assertNull(backend.alerts.get(0).get("sudu"));
    }

    @Test
    public void noPlateOpensThePlatePanelAndSendsNothing() throws Exception {
        loggedIn(null);
        MainActivity activity = startMain();
        // Hides the plate panel first, so the later VISIBLE check proves the alert path reopened
        // it.
        activity.findViewById(R.id.btn_cancel).performClick();
        deliver(activity, new Intent(Conts.ANTION_SPEED).putExtra("EXTRA_LIMIT_SPEED", 60).putExtra("EXTRA_CURRENT_SPEED", 80));
        withFixUntil(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("车牌不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_scan).getVisibility());
        // Waits and idles once more, so any late upload would have arrived before the backend is
        // checked as empty.
        Thread.sleep(300);
        idleFor(0);
        assertTrue(backend.positions.isEmpty());
        assertTrue(backend.alerts.isEmpty());
    }
}
