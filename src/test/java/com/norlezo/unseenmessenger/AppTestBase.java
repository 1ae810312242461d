package com.norlezo.unseenmessenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norlezo.unseenmessenger.helper.NotificationReader14;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the app under Robolectric, its preferences and rows, and its listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected void setListenerEnabled(boolean enabled) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                enabled ? new ComponentName(app, NotificationReader14.class).flattenToString() : null);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("unseen", Context.MODE_PRIVATE);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper a while, so the window draws its frames and lays itself out. */
    protected static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Posts a notification to the app's own listener service, as Android would. With summary
     * lines, they go into android.textLines and the ticker is set, as WhatsApp does.
     */
    protected void capture(String pkg, String tag, String title, String text, CharSequence... lines) {
        Notification notification = new Notification.Builder(app, "test")
                .setContentTitle(title).setContentText(text).setTicker(lines.length > 0 ? text : null).build();
        if (lines.length > 0)
            notification.extras.putCharSequenceArray("android.textLines", lines);
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, tag, 0, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
        Robolectric.setupService(NotificationReader14.class).onNotificationPosted(sbn);
        idle();
    }

    /** The app's database, with the table that the listener creates. */
    private SQLiteDatabase db() {
        SQLiteDatabase db = app.openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
        return db;
    }

    /** Stores a row directly, with its time in epoch milliseconds, as the listener stores them. */
    protected void insert(String pkg, String title, String body, long time) {
        db().execSQL("insert into notifications values(?,?,?,?)", new Object[]{pkg, title, body, String.valueOf(time)});
    }

    /** The stored rows, oldest first, each as "package|title|body". */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("select package_name, title, body from notifications order by rowid", null)) {
            while (cursor.moveToNext())
                rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2));
        }
        return rows;
    }

    /** Starts MainActivity with the listener enabled, as Android would after the splash. */
    protected MainActivity startMain() {
        setListenerEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Lets the window lay out its frames, checks that the list has room and its rows lie inside
     * it, and returns each row's view with the given id, in order.
     */
    protected static List<View> rowViews(Activity activity, int listId, int viewId) {
        frames();
        RecyclerView list = activity.findViewById(listId);
        assertTrue("the list has no height", list.getHeight() > 0);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue("a row outside the list", row.getTop() >= 0 && row.getBottom() <= list.getHeight());
            views.add(row.findViewById(viewId));
        }
        return views;
    }

    protected static List<String> texts(Activity activity, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View view : rowViews(activity, listId, textId))
            texts.add(((TextView) view).getText().toString());
        return texts;
    }
}
