/*
 * Gate screen shown while the app lacks notification listener access, checked against the same
 * secure setting MainActivity uses. On creation and on every resume it forwards to MainActivity
 * once access is present, which is how the user returns after granting it in system settings. The
 * button and the image both open the system listener-access settings. On the first run it seeds
 * the notifications table with one welcome row.
 */
package com.norlezo.unseenmessenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norlezo.unseenmessenger.helper.NotificationReader14;

import java.util.Calendar;
import java.util.Date;

public class NotificationPermActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_perm);

        // Forwarding does not return early, so the first-run seeding below still runs.
        if (isListenerEnabled())
            openMainActivity();

        SharedPreferences pref = getSharedPreferences("unseen", Context.MODE_PRIVATE);
        boolean isFirstTime = pref.getBoolean("isFirstTime", true);

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        // Inserts one row in column order: package name 'unseen', the app title, the bot message
        // as body, and the current time as epoch-millisecond text. The flag is cleared even if the
        // insert fails, so seeding is tried only once.
        if (isFirstTime) {
            String query = "insert into notifications values('unseen','Unseen Messenger',?,?);";
            try (SQLiteDatabase db = this.openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null)) {
                db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
                db.execSQL(query, new Object[]{getString(R.string.bot_message), String.valueOf(date.getTime())});
            } catch (Exception ex) {
                Log.i("err", ex.toString());
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstTime", false);
            editor.apply();
        }

        Button authBtn = (Button) findViewById(R.id.auth_btn);
        authBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Below API 22 the SDK constant is unavailable, so the literal action string is
                // used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                else
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });

        ImageView img = findViewById(R.id.notf_image);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                else
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
    }

    private void openMainActivity() {
        Intent intent = new Intent(NotificationPermActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks access when the user comes back from the settings screen.
        if (isListenerEnabled())
            openMainActivity();
    }

    private boolean isListenerEnabled() {
        ComponentName cn = new ComponentName(this, NotificationReader14.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

}
