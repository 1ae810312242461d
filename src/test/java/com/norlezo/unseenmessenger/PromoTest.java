/*
 * Tests the promo offer: a test may serve the stub folder with PromoServer, then enters
 * MainActivity with a fresh PromoManager and waits for CODE in the preferences. It then re-enters
 * until the promo dialog shows; that dialog is found by view 102, and views 100 and 101 act as no
 * and yes.
 */
package com.norlezo.unseenmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.norlezo.unseenmessenger.helper.PromoManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import promoserver.PromoServer;

public class PromoTest extends AppTestBase {

    /**
     * Null in the server-less test, which is why stopServer checks before stopping; stopping after
     * each test frees the port for the next.
     */
    private PromoServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private void startServer() throws Exception {
        // The port comes from the http.proxyPort system property, which must be set: a missing one
        // gives null, and unboxing it throws.
        server = new PromoServer(new File("stubs/promoserver/www"), Integer.getInteger("http.proxyPort"));
    }

    /** Enters MainActivity with a new PromoManager, as in a new process, and waits for its load. */
    private MainActivity enterAndLoad() throws Exception {
        // Clearing the static instance makes the next startMain build a new PromoManager, so each
        // call reloads as on a fresh start.
        Field instance = PromoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = startMain();
        // Polls for at most 200 rounds of 25 ms, about five seconds, calling idle() between sleeps
        // before the assert gives up.
        for (int i = 0; i < 200 && !prefs().contains("CODE"); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(prefs().contains("CODE"));
        return main;
    }

    private Dialog enterUntilPromo() {
        // enterAndLoad was entry 1, so this asserts no promo before entries 2 to 5 and returns
        // whatever shows after the fifth, or null.
        for (int entry = 2; entry <= 5; entry++) {
            assertNull(entry + "", promoDialog());
            startMain();
        }
        return promoDialog();
    }

    private Dialog promoDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(102) != null ? dialog : null;
    }

    @Test
    public void newVersionIsOfferedOnTheFifthEntryAndYesOpensIt() throws Exception {
        startServer();
        // A stored no from before is reset to 0 by the new load, as the NO_COUNT assert below
        // shows.
        prefs().edit().putInt("NO_COUNT", 1).commit();
        enterAndLoad();
        assertEquals(1, prefs().getInt("CODE", 0));
        assertEquals(0, prefs().getInt("NO_COUNT", 1));

        Dialog dialog = enterUntilPromo();
        assertNotNull(dialog);
        for (int id = 100; id <= 102; id++)
            assertNotNull(((BitmapDrawable) ((ImageView) dialog.findViewById(id)).getDrawable()).getBitmap());
        dialog.findViewById(101).performClick();
        assertEquals(1, prefs().getInt("CHOICE_TYPE", 0));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.promo", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noStopsThePromo() throws Exception {
        startServer();
        enterAndLoad();
        // Pressing no (view 100) raises NO_COUNT to 1; after a fresh load, six more entries still
        // bring no promo.
        enterUntilPromo().findViewById(100).performClick();
        assertEquals(1, prefs().getInt("NO_COUNT", 0));
        enterAndLoad();
        for (int entry = 0; entry < 6; entry++)
            startMain();
        assertNull(promoDialog());
    }

    @Test
    public void withoutTheServerNothingIsOffered() throws Exception {
        enterAndLoad();
        assertNull(enterUntilPromo());
        assertFalse(PromoManager.promoReady);
    }
}
