/*
 * Drives MainActivity through Robolectric. It covers the tabs and their link to the app switches,
 * the saved last tab, deleting per page, and the status and capture notifications. It also covers
 * the share and rate items, the launch-counted rating dialog, stored remote config defaults, the
 * push services in the manifest, and rebuilding after a restart. Settings written with commit()
 * before startMain() are read by that start.
 */
package com.norlezo.unseenmessenger;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norlezo.unseenmessenger.helper.MyFirebaseInstanceIDService;
import com.norlezo.unseenmessenger.helper.MyFirebaseMessagingService;
import com.norlezo.unseenmessenger.helper.RatingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTestBase {

    private static TabLayout tabs(MainActivity a) {
        return a.findViewById(R.id.tablayout);
    }

    private static List<String> titles(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs(a).getTabCount(); i++)
            out.add(tabs(a).getTabAt(i).getText().toString());
        return out;
    }

    private NotificationManager nm() {
        return app.getSystemService(NotificationManager.class);
    }

    /**
     * Selects the page, asks to delete and confirms with the positive button. idle() lets the
     * deletion finish before rows are read.
     */
    private void deleteOnTab(MainActivity a, int tab) {
        tabs(a).getTabAt(tab).select();
        shadowOf(a).clickMenuItem(R.id.menu_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void pagesFollowSwitches() {
        // Each startMain() builds a new activity, so the tabs reflect the switches at that start.
        // All remains when all three switches are off.
        assertEquals(asList("All", "WhatsApp", "Messenger", "Instagram"), titles(startMain()));
        prefs().edit().putBoolean("messenger_switch", false).commit();
        assertEquals(asList("All", "WhatsApp", "Instagram"), titles(startMain()));
        prefs().edit().putBoolean("whatsapp_switch", false).putBoolean("instagram_switch", false).commit();
        assertEquals(asList("All"), titles(startMain()));
    }

    @Test
    public void reopensLastPageAndFallsBackToAll() {
        // Position 2 is restored, and selecting tab 3 saves 3 at once. A saved 4 is out of range
        // for four tabs, so the next start selects All and saves 0.
        prefs().edit().putInt("lastTabPosition", 2).commit();
        MainActivity a = startMain();
        assertEquals(2, tabs(a).getSelectedTabPosition());
        tabs(a).getTabAt(3).select();
        assertEquals(3, prefs().getInt("lastTabPosition", -1));
        prefs().edit().putInt("lastTabPosition", 4).commit();
        assertEquals(0, tabs(startMain()).getSelectedTabPosition());
        assertEquals(0, prefs().getInt("lastTabPosition", -1));
    }

    @Test
    public void deleteClearsTheCurrentPage() {
        for (String pkg : asList("com.whatsapp", "com.facebook.orca", "com.facebook.mlite", "com.instagram.android"))
            insert(pkg, "t", "b", 1L);
        MainActivity a = startMain();
        // The tab indexes assume all switches are on. Tab 1 clears WhatsApp, tab 2 clears both
        // Messenger packages, and tab 0 clears everything left.
        deleteOnTab(a, 1);
        assertEquals(asList("com.facebook.orca|t|b", "com.facebook.mlite|t|b", "com.instagram.android|t|b"), rows());
        deleteOnTab(a, 2);
        assertEquals(asList("com.instagram.android|t|b"), rows());
        deleteOnTab(a, 0);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void captureRefreshesPagesAndNotifies() {
        MainActivity a = startMain();
        RecyclerView all = a.findViewById(R.id.all_recycler_view);
        // An empty table still gives the All adapter one item. A capture adds one more and posts
        // notification id 2.
        assertEquals(1, all.getAdapter().getItemCount());
        assertNull(shadowOf(nm()).getNotification(2));
        capture("com.whatsapp", null, "Bob", "hi");
        assertEquals(2, all.getAdapter().getItemCount());
        assertNotNull(shadowOf(nm()).getNotification(2));
    }

    @Test
    public void statusNotificationToggle() {
        MainActivity a = startMain();
        assertNotNull(shadowOf(nm()).getNotification(1));
        // A MenuBuilder lets the test create the menu itself and read the item's checked state. Id
        // 1 is posted at start. The first toggle cancels it and saves notification=false, and the
        // second posts it again and saves true.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_action_notf);
        assertTrue(item.isChecked());
        a.onOptionsItemSelected(item);
        assertNull(shadowOf(nm()).getNotification(1));
        assertFalse(item.isChecked());
        assertFalse(prefs().getBoolean("notification", true));
        a.onOptionsItemSelected(item);
        assertNotNull(shadowOf(nm()).getNotification(1));
        assertTrue(prefs().getBoolean("notification", false));
    }

    @Test
    public void listenerOffOpensAccessScreen() {
        // With the listener off, the activity starts the access screen and finishes.
        setListenerEnabled(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(NotificationPermActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareInTheActionBarSendsShareText() {
        MainActivity a = startMain();
        // frames() lets the action bar lay out so the share item exists as a view. Its
        // ActionMenuView parent means it sits in the bar, not the overflow.
        frames();
        View share = a.getWindow().getDecorView().findViewById(R.id.menu_item_share);
        assertTrue(share.getParent() instanceof ActionMenuView);
        share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(a.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateItemShowsRatingDialog() {
        shadowOf(startMain()).clickMenuItem(R.id.menu_action_rate);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RatingDialog);
        assertTrue(d.isShowing());
    }

    @Test
    public void ratingDialogOnSixthLaunchOnly() {
        // Preferences persist across the six starts within one test, and getShownDialogs() counts
        // every dialog shown during the test. Totals of 0 through launch 5 and 1 at launch 6 mean
        // only the sixth start showed it. This matches show() with frequency 6: counts 1 to 5
        // leave a remainder, and 6 % 6 == 0.
        for (int launch = 1; launch <= 6; launch++) {
            startMain();
            int shown = 0;
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof RatingDialog)
                    shown++;
            assertEquals("launch " + launch, launch == 6 ? 1 : 0, shown);
        }
    }

    @Test
    public void remoteConfigStoresDefaults() {
        startMain();
        // The extra idle() runs whatever the start posted before the preferences are read.
        idle();
        assertEquals(3, prefs().getInt("chat_ads_frequency", -1));
        assertEquals(3, prefs().getInt("app_ads_frequency", -1));
        assertEquals(6, prefs().getInt("rate_frequency", -1));
        assertEquals(5, prefs().getInt("cross_promo_frequency", -1));
        assertTrue(prefs().getBoolean("show_splash", false));
    }

    private void assertService(String action, Class<? extends Service> cls) {
        // Resolves this package's services for the action from the manifest. The first match must
        // be cls, and the service must be creatable.
        List<ResolveInfo> found = app.getPackageManager()
                .queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0);
        assertEquals(cls.getName(), found.get(0).serviceInfo.name);
        assertNotNull(Robolectric.buildService(cls).create().get());
    }

    @Test
    public void pushServicesRegistered() {
        assertService("com.google.firebase.MESSAGING_EVENT", MyFirebaseMessagingService.class);
        assertService("com.google.firebase.INSTANCE_ID_EVENT", MyFirebaseInstanceIDService.class);
    }

    @Test
    public void restartRebuildsPages() {
        setListenerEnabled(true);
        // Keeps the controller so the same activity can be stopped and restarted after the switch
        // changes.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        prefs().edit().putBoolean("instagram_switch", false).commit();
        // On restart, the activity starts a fresh MainActivity and finishes itself. Building from
        // that intent shows the Instagram tab gone.
        c.pause().stop().restart();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(asList("All", "WhatsApp", "Messenger"), titles(rebuilt));
    }
}
