/*
 * Opens ChatActivity for one title and package over rows inserted straight into the table. It
 * checks the messages listed, where ad rows fall, and the delete, reply and up actions. shown() is
 * what these checks compare against: message texts in row order, with ad rows written as "ad".
 */
package com.norlezo.unseenmessenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class ChatActivityTest extends AppTestBase {

    private ChatActivity open(String title, String pkg) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("title", title).putExtra("packageName", pkg)).setup().get();
        // idle() lets the activity's posted work run before the list is read.
        idle();
        return activity;
    }

    private List<String> shown(ChatActivity activity) {
        // rowViews and texts walk the same children in the same order, so index i names one row in
        // both lists. A row whose ad container is visible is recorded as "ad" instead of its text.
        List<View> ads = rowViews(activity, R.id.chat_recycler_view, R.id.chat_native_ad_container);
        List<String> shown = texts(activity, R.id.chat_recycler_view, R.id.chat_message);
        for (int i = 0; i < ads.size(); i++)
            if (ads.get(i).getVisibility() == View.VISIBLE)
                shown.set(i, "ad");
        return shown;
    }

    @Test
    public void showsConversationInTimeOrderAndRefreshesOnCapture() {
        // Rows go in out of time order, mixed with another title and another package. Only Ann's
        // WhatsApp rows are expected, sorted by time from 1000 to 3000, with the ad after the
        // first message.
        insert("com.whatsapp", "Ann", "b", 2000);
        insert("com.whatsapp", "Ann", "a", 1000);
        insert("com.whatsapp", "Bob", "x", 1500);
        insert("com.facebook.orca", "Ann", "y", 1500);
        insert("com.whatsapp", "Ann", "c", 3000);
        ChatActivity chat = open("Ann", "com.whatsapp");
        assertEquals(Arrays.asList("a", "ad", "b", "c"), shown(chat));
        assertEquals("Ann", chat.getSupportActionBar().getTitle());

        // The capture reaches the open chat without reopening it. With four messages, the ad is
        // expected after the second.
        capture("com.whatsapp", null, "Ann", "d");
        assertEquals(Arrays.asList("a", "b", "ad", "c", "d"), shown(chat));

        chat.onSupportNavigateUp();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void deleteRemovesOnlyThatConversation() {
        insert("com.whatsapp", "Ann", "a", 1000);
        insert("com.whatsapp", "Bob", "x", 1500);
        insert("com.facebook.orca", "Ann", "y", 1500);
        ChatActivity chat = open("Ann", "com.whatsapp");
        // The menu item asks for confirmation first. The positive button does the deletion, and
        // idle() lets it finish.
        shadowOf(chat).clickMenuItem(R.id.menu_item_delete_chat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only rows matching both title and package are removed. Bob on WhatsApp and Ann on
        // Messenger stay, and the open chat empties.
        assertEquals(Arrays.asList("com.whatsapp|Bob|x", "com.facebook.orca|Ann|y"), rows());
        assertEquals(0, shown(chat).size());
    }

    /**
     * Registers an activity with a MAIN/LAUNCHER filter for pkg, so the package manager can
     * resolve a launch for that package.
     */
    private ComponentName launcher(String pkg) throws Exception {
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return launcher;
    }

    @Test
    public void replyOpensSourceAppEvenOnAdTurn() throws Exception {
        ComponentName launcher = launcher("com.whatsapp");
        insert("com.whatsapp", "Ann", "a", 1000);
        ChatActivity chat = open("Ann", "com.whatsapp");

        shadowOf(chat).clickMenuItem(R.id.menu_item_reply_chat);
        assertEquals(launcher, shadowOf(chat).getNextStartedActivity().getComponent());
        // With app_entry_count set to 2, the second reply must still start the source app's
        // launcher.
        prefs().edit().putInt("app_entry_count", 2).commit();
        shadowOf(chat).clickMenuItem(R.id.menu_item_reply_chat);
        assertEquals(launcher, shadowOf(chat).getNextStartedActivity().getComponent());
    }

    @Test
    public void replyDoesNothingForWelcomeRow() throws Exception {
        // A launcher exists for unseen, so starting nothing for the welcome row is the chat's own
        // behaviour, not a failed lookup.
        launcher("unseen");
        insert("unseen", "Unseen Messenger", "welcome", 1000);
        ChatActivity chat = open("Unseen Messenger", "unseen");
        assertEquals(Arrays.asList("ad", "welcome"), shown(chat));
        shadowOf(chat).clickMenuItem(R.id.menu_item_reply_chat);
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
