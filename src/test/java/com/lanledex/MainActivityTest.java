/*
 * Checks MainActivity's screens and menus: the launch state with a saved login, the redirect to
 * login without a token or plate, the voice dialog and how the choice is kept, the plate panel,
 * the settings and permission menus, teardown, logout and the boot broadcast. Most tests seed a
 * login with loggedIn and start the screen through startMain, so AppTest destroys it afterwards.
 */
package com.lanledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanledex.Utils.SPUtils;
import com.lanledex.app.Conts;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startsFromLauncher() {
        loggedIn("京A12345");
        // The launcher intent must point at MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Assigned to main, so stopAll destroys it.
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = main.get();

        // With no voice saved, the default label names 普通话 青年女声.
        assertEquals("欢迎使用运安通云镜版，点击更换播报语言：普通话 青年女声",
                ((TextView) activity.findViewById(R.id.change_fangyan)).getText().toString());
        // The title is the phone, then " 车牌 :", then the plate, and the plate panel stays hidden.
        assertEquals(PHONE + " 车牌 :京A12345", activity.getActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_scan).getVisibility());
        // Creating the screen starts SpeechService and requests permissions with code 10001.
        assertEquals(SpeechService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutTokenOrPlateAsksForThem() {
        // No loggedIn here, so neither a token nor a plate is saved.
        MainActivity activity = startMain();

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_scan).getVisibility());
        assertEquals("", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void pickedVoiceIsSavedAndCheckedNextTime() {
        loggedIn("京A12345");
        MainActivity activity = startMain();
        activity.findViewById(R.id.change_fangyan).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.checkdialog_list);
        // Twelve voices are listed, and row 0 is checked when nothing has been chosen.
        assertEquals(12, list.getAdapter().getCount());
        assertTrue(checked(list, 0));
        // Picking row 3 closes the dialog, updates the label, saves the alias, name and position,
        // and sets voice_name on mTts.
        shadowOf(list).performItemClick(3);
        idleFor(0);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("欢迎使用运安通云镜版，点击更换播报语言：四川话 青年女声",
                ((TextView) activity.findViewById(R.id.change_fangyan)).getText().toString());
        assertEquals("四川话 青年女声", SpTools.getSpString(app, "fangyan_alis", null));
        assertEquals("vixr", SpTools.getSpString(app, "fangyan", null));
        assertEquals(3, SpTools.getSpInt(app, "pos"));
        assertEquals("vixr", activity.mTts.getParameter("voice_name"));

        // A new activity must restore voice_name from the saved values and check row 3, not row 0.
        activity = startMain();
        assertEquals("vixr", activity.mTts.getParameter("voice_name"));
        activity.findViewById(R.id.change_fangyan).performClick();
        list = ShadowDialog.getLatestDialog().findViewById(R.id.checkdialog_list);
        assertTrue(checked(list, 3));
        assertFalse(checked(list, 0));
    }

    /**
     * A row counts as checked when its TextView has a right-side compound drawable, which is index
     * 2 in the left, top, right, bottom order.
     */
    private static boolean checked(ListView list, int row) {
        TextView item = (TextView) list.getAdapter().getView(row, null, list);
        return item.getCompoundDrawables()[2] != null;
    }

    @Test
    public void platePanelSavesShowsAndClears() {
        loggedIn(null);
        MainActivity activity = startMain();
        View panel = activity.findViewById(R.id.ll_scan);
        TextView plate = activity.findViewById(R.id.et_chepai);
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.scan_chepai);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // An empty plate is refused: nothing is saved and the panel stays open.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("车牌不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(SPUtils.getString(app, Conts.SAVE_CHEPAI));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Surrounding spaces are trimmed before saving, and the title shows the new plate.
        plate.setText(" 京B54321 ");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("京B54321", SPUtils.getString(app, Conts.SAVE_CHEPAI));
        assertEquals(PHONE + " 车牌 :京B54321", activity.getActionBar().getTitle().toString());
        assertEquals(View.GONE, panel.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.scan_chepai);
        // Cancel clears the field and hides the panel without changing the saved plate.
        plate.setText("京C");
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("", plate.getText().toString());
        assertEquals("京B54321", SPUtils.getString(app, Conts.SAVE_CHEPAI));
    }

    @Test
    public void settingsPermissionAnswersAndHome() {
        loggedIn("京A12345");
        MainActivity activity = startMain();
        // The request menu opens this app's details page in system settings.
        shadowOf(activity).clickMenuItem(R.id.request);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.lanledex", settings.getDataString());

        String[] asked = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.RECORD_AUDIO"};
        // Index 0 is location and index 1 is audio. Each grant or denial shows its own toast, and
        // empty arrays must not throw.
        activity.onRequestPermissionsResult(10001, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(10001, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(10001, new String[0], new int[0]);
        assertEquals(6, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("开启定位成功"));
        assertTrue(ShadowToast.showedToast("申请录音失败"));
        assertTrue(ShadowToast.showedToast("申请定位失败"));
        assertTrue(ShadowToast.showedToast("开启录音成功"));

        // The home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedScreenIsLetGo() {
        loggedIn("京A12345");
        MainActivity activity = startMain();
        // The first message arrives while the screen is live and is spoken.
        EventBus.getDefault().post(new SpeechResult("请到三号仓库装货", "42"));
        // Set to null after the manual destroy, so stopAll does not destroy it again.
        main.pause().stop().destroy();
        main = null;
        idleFor(0);
        // A message posted after destroy must not be spoken or open a dialog. The static sActivity
        // is cleared and EventBus no longer holds the activity.
        EventBus.getDefault().post(new SpeechResult("请回公司", "43"));

        assertNull(MainActivity.sActivity);
        assertFalse(EventBus.getDefault().isRegistered(activity));
        assertEquals(1, spoken().size());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutDropsTheTokenOnTheServer() throws Exception {
        String token = loggedIn("京A12345");
        MainActivity activity = startMain();
        // Logout empties the saved token at once, opens login, and then the backend drops the
        // token.
        shadowOf(activity).clickMenuItem(R.id.unlogin);

        assertEquals("", SpTools.getSpString(app, "token", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        until(() -> !backend.tokens.containsKey(token));
    }

    @Test
    public void bootStartsSpeechService() {
        // The boot broadcast alone must start SpeechService without any activity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(0);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(SpeechService.class.getName(), started.getComponent().getClassName());
    }
}
