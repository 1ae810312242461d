/*
 * Fills the table with rows for several apps and checks the All page and the three per-app pages
 * of MainActivity. The checks cover row order, one row per conversation, app badges, times, and
 * which chat a tapped row opens.
 */
package com.norlezo.unseenmessenger;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ListsTest extends AppTestBase {

    @Test
    public void allPageShowsTimeOrDateBadgeAndOneRowPerChat() throws Exception {
        // A fixed past date, parsed in the default time zone, for the date case.
        long old = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 10:00").getTime();
        long now = System.currentTimeMillis();
        insert("com.whatsapp", "Ann", "a", now);
        insert("com.whatsapp", "Ann", "b", now);
        insert("com.facebook.orca", "Bob", "c", now - 1);
        insert("com.facebook.mlite", "Ann", "d", now - 2);
        insert("com.instagram.android", "Dan", "e", old);
        MainActivity main = startMain();
        // Rows come newest first after a leading facebookad row. Ann's two WhatsApp rows make a
        // single row, while Ann on Messenger gets a separate one.
        assertEquals(asList("facebookad", "Ann", "Bob", "Ann", "Dan"), texts(main, R.id.all_recycler_view, R.id.all_title));
        List<String> badges = texts(main, R.id.all_recycler_view, R.id.all_app_name);
        // subList(1, 5) skips the ad row. Both Messenger packages carry the same badge.
        assertEquals(asList("WhatsApp", "Messenger", "Messenger", "Instagram"), badges.subList(1, 5));
        List<String> times = texts(main, R.id.all_recycler_view, R.id.all_time);
        // A row from now shows its time as HH:mm, while the 2020 row shows a short date in the
        // default locale.
        assertEquals(new SimpleDateFormat("HH:mm").format(now), times.get(1));
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(old), times.get(4));
    }

    @Test
    public void appPagesHoldOnlyTheirOwnPackagesAlsoWhereTitlesMeet() {
        long now = System.currentTimeMillis();
        insert("com.whatsapp", "Ann", "a", now);
        insert("com.facebook.orca", "Bob", "b", now - 1);
        insert("com.facebook.mlite", "Cem", "c", now - 2);
        insert("com.instagram.android", "Dan", "d", now - 3);
        insert("com.instagram.android", "Ann", "e", now - 4);
        insert("com.whatsapp", "Bob", "f", now - 5);
        insert("com.facebook.orca", "Dan", "g", now - 6);
        MainActivity main = startMain();
        // Each page keeps only its own packages, even where titles repeat across apps. WhatsApp
        // holds Ann and Bob with their latest messages a and f, and Messenger merges orca and
        // mlite. Ann's Instagram row appears only on the Instagram page.
        assertEquals(asList("Ann", "Bob"), texts(main, R.id.my_recycler_view, R.id.title));
        assertEquals(asList("a", "f"), texts(main, R.id.my_recycler_view, R.id.message));
        assertEquals(asList("Bob", "Cem", "Dan"), texts(main, R.id.msg_recycler_view, R.id.msg_title));
        assertEquals(asList("Dan", "Ann"), texts(main, R.id.ins_recycler_view, R.id.ins_title));
    }

    @Test
    public void tappingARowOpensItsChatAlsoWhenAnAdIsDue() {
        insert("com.whatsapp", "Ann", "a", 3);
        insert("com.facebook.mlite", "Bob", "b", 2);
        insert("com.instagram.android", "Dan", "d", 1);
        // chat_entry_count is preset to 5, and a tap must still open the chat.
        prefs().edit().putInt("chat_entry_count", 5).commit();
        MainActivity main = startMain();
        // Each triple is the list id, the clickable view id and the row index. The All page uses
        // index 1 because its row 0 is the ad row.
        int[][] rows = {{R.id.all_recycler_view, R.id.all_relative, 1}, {R.id.my_recycler_view, R.id.wa_relative, 0},
                {R.id.msg_recycler_view, R.id.msg_relative, 0}, {R.id.ins_recycler_view, R.id.ins_relative, 0}};
        String[][] opened = {{"Ann", "com.whatsapp"}, {"Ann", "com.whatsapp"}, {"Bob", "com.facebook.mlite"},
                {"Dan", "com.instagram.android"}};
        for (int i = 0; i < rows.length; i++) {
            rowViews(main, rows[i][0], rows[i][1]).get(rows[i][2]).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(asList(opened[i]), asList(intent.getStringExtra("title"), intent.getStringExtra("packageName")));
        }
    }
}
