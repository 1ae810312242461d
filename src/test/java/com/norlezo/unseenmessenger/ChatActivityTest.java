package com.norlezo.unseenmessenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatActivityTest extends AppTestBase {

    private ChatActivity open(String title, String pkg) {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("title", title).putExtra("packageName", pkg)).setup().get();
        idle();
        return activity;
    }

    private List<String> shown(ChatActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.chat_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            shown.add(row.findViewById(R.id.chat_native_ad_container).getVisibility() == View.VISIBLE ? "ad"
                    : ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        }
        return shown;
    }

    @Test
    public void showsConversationInTimeOrderAndRefreshesOnCapture() {
        insert("com.whatsapp", "Ann", "b", 2000);
        insert("com.whatsapp", "Ann", "a", 1000);
        insert("com.whatsapp", "Bob", "x", 1500);
        insert("com.facebook.orca", "Ann", "y", 1500);
        insert("com.whatsapp", "Ann", "c", 3000);
        ChatActivity chat = open("Ann", "com.whatsapp");
        assertEquals(Arrays.asList("a", "ad", "b", "c"), shown(chat));
        assertEquals("Ann", chat.getSupportActionBar().getTitle());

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
        shadowOf(chat).clickMenuItem(R.id.menu_item_delete_chat);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("com.whatsapp|Bob|x", "com.facebook.orca|Ann|y"), rows());
        assertEquals(0, shown(chat).size());
    }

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
        prefs().edit().putInt("app_entry_count", 2).commit();
        shadowOf(chat).clickMenuItem(R.id.menu_item_reply_chat);
        assertEquals(launcher, shadowOf(chat).getNextStartedActivity().getComponent());
    }

    @Test
    public void replyDoesNothingForWelcomeRow() throws Exception {
        launcher("unseen");
        insert("unseen", "Unseen Messenger", "welcome", 1000);
        ChatActivity chat = open("Unseen Messenger", "unseen");
        assertEquals(Arrays.asList("ad", "welcome"), shown(chat));
        shadowOf(chat).clickMenuItem(R.id.menu_item_reply_chat);
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
