/*
 * Posts notifications to the app's listener through capture, then checks what lands in the
 * notifications table and which broadcasts go out. The last test also reads the captured text back
 * from the main lists and from a chat screen.
 */
package com.norlezo.unseenmessenger;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CaptureTest extends AppTestBase {

    /**
     * Collects the package_name extra of every broadcast sent so far whose action equals
     * MainActivity.packageName, in send order.
     */
    private List<String> broadcastPackages() {
        List<String> packages = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (MainActivity.packageName.equals(intent.getAction()))
                packages.add(intent.getStringExtra("package_name"));
        return packages;
    }

    @Test
    public void whatsAppSingleSummaryAndGroupLines() {
        // A plain notification is stored as title and text. Summary lines are split at ": " into
        // title and body, and Ann's line, already stored, is expected only once. "Bob @ Family:
        // hi" becomes title Family with body "Bob: hi". A line with no sender keeps the
        // notification title WhatsApp.
        capture("com.whatsapp", null, "Ann", "hello");
        capture("com.whatsapp", null, "WhatsApp", "2 messages", "Ann: hello", "Bob: hi");
        capture("com.whatsapp", null, "WhatsApp", "3 messages", "Bob @ Family: hi");
        capture("com.whatsapp", null, "WhatsApp", "4 messages", "Missed voice call");
        assertEquals(asList("com.whatsapp|Ann|hello", "com.whatsapp|Bob|hi", "com.whatsapp|Family|Bob: hi",
                "com.whatsapp|WhatsApp|Missed voice call"), rows());
    }

    @Test
    public void messengerBothPackagesAndInstagramDirectOnly() {
        // Both Messenger packages are stored. For Instagram, the post tagged direct_1 is kept and
        // the one tagged like is dropped.
        capture("com.facebook.orca", null, "Ann", "a");
        capture("com.facebook.mlite", null, "Bob", "b");
        capture("com.instagram.android", "direct_1", "Cem", "c");
        capture("com.instagram.android", "like", "Dan", "d");
        assertEquals(asList("com.facebook.orca|Ann|a", "com.facebook.mlite|Bob|b", "com.instagram.android|Cem|c"), rows());
    }

    @Test
    public void switchedOffAppsStoreNothing() {
        // commit() writes synchronously, so the switches are in place before the first capture.
        prefs().edit().putBoolean("whatsapp_switch", false).putBoolean("messenger_switch", false)
                .putBoolean("instagram_switch", false).commit();
        capture("com.whatsapp", null, "Ann", "a");
        capture("com.facebook.orca", null, "Bob", "b");
        capture("com.instagram.android", "direct", "Cem", "c");
        assertTrue(rows().isEmpty());
    }

    @Test
    public void otherPackageIsIgnoredWithoutBroadcast() {
        // A package the app does not handle leaves no row and sends no broadcast. A single
        // WhatsApp capture afterwards sends exactly one.
        capture("com.example.other", null, "Ann", "a");
        assertTrue(rows().isEmpty());
        assertTrue(broadcastPackages().isEmpty());
        capture("com.whatsapp", null, "Ann", "a");
        assertEquals(asList("com.whatsapp"), broadcastPackages());
    }

    @Test
    public void quotesShowAsWrittenInListsAndChat() {
        // Apostrophes must come through storage unchanged.
        capture("com.whatsapp", null, "Ann", "I'm home");
        capture("com.whatsapp", null, "Bob", "it's Bob's");
        assertEquals(asList("com.whatsapp|Ann|I'm home", "com.whatsapp|Bob|it's Bob's"), rows());
        MainActivity main = startMain();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("title", "Bob").putExtra("packageName", "com.whatsapp")).setup().get();
        List<String> shown = new ArrayList<>(asList("I'm home", "it's Bob's"));
        // Runs two rounds. Each round checks the All page, the WhatsApp page and Bob's chat, then
        // captures another message with an apostrophe. The second round therefore sees lists
        // refreshed by a capture made while they were open.
        for (int i = 0; i < 2; i++) {
            assertTrue(texts(main, R.id.all_recycler_view, R.id.all_message).containsAll(shown));
            assertTrue(texts(main, R.id.my_recycler_view, R.id.message).containsAll(shown));
            assertTrue(texts(chat, R.id.chat_recycler_view, R.id.chat_message).contains("it's Bob's"));
            capture("com.whatsapp", null, "Cem", "Cem's");
            shown.add("Cem's");
        }
    }
}
