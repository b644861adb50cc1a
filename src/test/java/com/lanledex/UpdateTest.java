/*
 * Follows the update path end to end. The backend announces version 2 with a 5000-byte file,
 * SpeechService saves its url and info, and the next MainActivity offers the update in an alert.
 * Declining closes the alert. Accepting downloads the file with a progress dialog. The file is
 * 5000 zero bytes rather than a package signed like the app, so it must be refused: a failure
 * toast shows, the dialog closes, the cached copy is deleted and no ACTION_VIEW install is
 * started.
 */
package com.lanledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTest {

    @Test
    public void newVersionIsOfferedDownloadedAndRefusedWhenNotSignedLikeTheApp() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[5000]);
        backend.setNewestVersion(2, apk);
        loggedIn("京A12345");
        startMain();
        Robolectric.buildService(SpeechService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        until(() -> !SpTools.getSpString(app, "url", "").isEmpty());
        // The saved url is the backend address plus /apk/ plus the file name, and info comes
        // straight from the answer.
        assertEquals(backend.address() + "/apk/" + apk.getName(), SpTools.getSpString(app, "url", ""));
        assertEquals("发现新版本 2", SpTools.getSpString(app, "info", ""));

        startMain();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本 2", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertFalse(offer.isShowing());

        startMain();
        // Clears earlier starts, so the final loop sees only activities started by the download.
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        until(() -> ShadowToast.showedToast("下载新版本失败"));
        assertFalse(progress.isShowing());
        // A max and progress of 5000 each show that the whole body was read before the file was
        // refused.
        assertEquals(5000, progress.getMax());
        assertEquals(5000, progress.getProgress());
        assertFalse(new File(app.getExternalCacheDir(), apk.getName()).exists());
        // Drains every started activity and fails if any of them is a view intent.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }
}
