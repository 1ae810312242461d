/*
 * Hosts the tabbed list of captured chat notifications: a combined tab first, then one tab per
 * messaging app left enabled in settings. A broadcast receiver, registered while the activity is
 * resumed, learns which package just produced a notification. It then calls onChanged on the tab
 * listeners that fragments registered through the setters, and posts an alert notification. Menu
 * actions toggle the persistent notification, share, delete the current tab's rows from the
 * notifications table, open settings or rate. Launch counts, remote config values and
 * cross-promotion answers live in the "unseen" preferences, shared through pref, which onCreate
 * assigns before the first method that reads it.
 */
package com.norlezo.unseenmessenger;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlezo.unseenmessenger.adapter.TabPagerAdapter;
import com.norlezo.unseenmessenger.fragment.AllFragment;
import com.norlezo.unseenmessenger.fragment.InstagramFragment;
import com.norlezo.unseenmessenger.fragment.MessengerFragment;
import com.norlezo.unseenmessenger.fragment.WhatsAppFragment;
import com.norlezo.unseenmessenger.helper.NotificationReader14;
import com.norlezo.unseenmessenger.helper.PromoManager;
import com.norlezo.unseenmessenger.helper.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class MainActivity extends AppCompatActivity {

    /**
     * Created eagerly and recreated in onResume if null; it is registered there for broadcasts
     * whose action equals packageName and unregistered in onDestroy.
     */
    private NotificationReceiver nReceiver = new NotificationReceiver();
    /**
     * Used as the broadcast action the receiver filters on, so a sender must use this exact string
     * as its intent action.
     */
    public static String packageName = "com.norlezo.unseenmessenger";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SharedPreferences pref;
    /**
     * Each listener is null until its fragment calls the matching setter, and every call site
     * null-checks it, so a tab that was never created is skipped.
     */
    private MessengerListener messengerListener;
    private WhatsAppListener whatsAppListener;
    private InstagramListener instagramListener;
    private AllListener allListener;
    /**
     * Launch count loaded and increased by incrementEntryCount, then compared with the promo
     * threshold in onCreate.
     */
    private int entryCount;

    /**
     * Signals that rows shown by the combined tab may have changed; the per-app interfaces below
     * do the same for their own tab.
     */
    public interface AllListener {
        void onChanged();
    }

    public void setAllListener(AllListener allListener) {
        this.allListener = allListener;
    }

    public interface InstagramListener {
        void onChanged();
    }

    public void setInstagramListener(InstagramListener instagramListener) {
        this.instagramListener = instagramListener;
    }

    public interface MessengerListener {
        void onChanged();
    }

    public void setMessengerListener(MessengerListener messengerListener) {
        this.messengerListener = messengerListener;
    }

    public interface WhatsAppListener {
        void onChanged();
    }

    public void setWhatsAppListener(WhatsAppListener whatsAppListener) {
        this.whatsAppListener = whatsAppListener;
    }

    public void setCode(int code) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CODE", code);
        editor.apply();
    }

    /**
     * CHOICE_TYPE stays 0 until the user accepts the cross-promotion (showEndPromo sets 1), and
     * NO_COUNT counts declines; both gate the promo in onCreate, and resetChoiceAndCount puts both
     * back to 0 so the promo can be offered again.
     */
    public int getChoiceType() {
        return pref.getInt("CHOICE_TYPE", 0);
    }

    public int getNoCount() {
        return pref.getInt("NO_COUNT", 0);
    }

    public void resetChoiceAndCount() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT", 0);
        editor.apply();
    }

    public int getCode() {
        return pref.getInt("CODE", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sends the user to the permission screen when listener access is missing; finish() there
        // does not return from this method, so the rest of onCreate still runs.
        if (!isNotificationListenerEnabled()) {
            openNotificationPermission();
        }

        AdView mAdView = findViewById(R.id.main_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        mAdView.loadAd(adRequest);

        // Must be assigned before setupPages, the tab restore and every preference helper below,
        // all of which read it.
        pref = getSharedPreferences("unseen", Context.MODE_PRIVATE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With at most four tabs, a limit of three keeps every page alive whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Persists the selected tab so the next launch reopens it.
                viewPager.setCurrentItem(position, false);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("lastTabPosition", position);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Tabs exist only once the adapter is set here, because setupWithViewPager builds them
        // from it, so the restore below must follow this call.
        setupPages(viewPager);

        // Switches may have removed tabs since the position was saved: a saved 3 with only the
        // combined tab and one app tab (count 2) takes the else branch and is reset to 0.
        int lastTabPos = pref.getInt("lastTabPosition", 0);
        if (tabLayout.getTabCount() > lastTabPos)
            tabLayout.getTabAt(lastTabPos).select();
        else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("lastTabPosition", 0);
            editor.apply();
        }

        // The flag defaults to on, so a fresh install shows the low-priority persistent
        // notification with id 1 and joins the push topic.
        boolean isNotfOn = pref.getBoolean("notification", true);
        if (isNotfOn) {
            showNotification(getString(R.string.notification_title), getString(R.string.notification_text),
                    1, Notification.PRIORITY_MIN, NotificationManager.IMPORTANCE_LOW);
            FirebaseMessaging.getInstance().subscribeToTopic("bildirim");
        }

        // The fetch completes asynchronously, so the rate and promo frequencies read just below
        // still come from values stored by an earlier launch.
        fetchRemoteConfig();
        showRateDialogIfDue();
        incrementEntryCount();

        // A threshold of 5 entries applies until a remote value has been stored.
        int promoThreshold = pref.getInt("cross_promo_frequency", 5);
        PromoManager.getInstance(this);
        // Cross promotion is offered until the user has answered it once
        if (getChoiceType() == 0 && getNoCount() < 1 && entryCount >= promoThreshold && PromoManager.promoReady) {
            resetEntryCount();
            showEndPromo();
        }
    }

    /**
     * Puts the combined tab at position 0, then adds an app tab for each switch left on (all
     * default on) in a fixed order. App tab positions therefore shift with the switches, which is
     * why confirmDelete matches them by title rather than index.
     */
    private void setupPages(ViewPager pager) {
        boolean pageMessenger = pref.getBoolean("messenger_switch", true);
        boolean pageWhatsApp = pref.getBoolean("whatsapp_switch", true);
        boolean pageInstagram = pref.getBoolean("instagram_switch", true);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllFragment(), getString(R.string.all));
        if (pageWhatsApp)
            adapter.addFragment(new WhatsAppFragment(), "WhatsApp");
        if (pageMessenger)
            adapter.addFragment(new MessengerFragment(), "Messenger");
        if (pageInstagram)
            adapter.addFragment(new InstagramFragment(), "Instagram");
        pager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The checkable notification item mirrors the stored flag; onOptionsItemSelected keeps the
        // two in step when it is tapped.
        pref = getSharedPreferences("unseen", Context.MODE_PRIVATE);
        boolean isNotfOn = pref.getBoolean("notification", true);
        MenuItem notfItem = menu.findItem(R.id.menu_action_notf);
        notfItem.setChecked(isNotfOn);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nReceiver != null) {
            try {
                unregisterReceiver(nReceiver);
            } catch (IllegalArgumentException ex) {
                // the receiver is only registered once the activity has been resumed
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_action_notf:
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                pref = getSharedPreferences("unseen", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // isChecked reports the state before this tap, and a checkable options item is not
                // flipped by the framework, so each branch sets the new check state and the stored
                // flag together.
                if (item.isChecked()) {
                    // Turning off leaves the push topic and clears every notification this app has
                    // posted, the id-2 alerts included.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("bildirim");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationManager.cancelAll();
                    } else {
                        NotificationManagerCompat.from(MainActivity.this)
                                .cancelAll();
                    }
                    editor.putBoolean("notification", false);
                    item.setChecked(false);
                } else {
                    // Turning on reposts the persistent id-1 notification at once.
                    showNotification(getString(R.string.notification_title), getString(R.string.notification_text),
                            1, Notification.PRIORITY_MIN, NotificationManager.IMPORTANCE_LOW);
                    editor.putBoolean("notification", true);
                    item.setChecked(true);
                }
                editor.apply();

                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(this));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }
                });
                return false;
            case R.id.menu_item_share:
                // Sends the share text through a chooser so the user picks the target app.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, getString(R.string.share));
                startActivity(intent);
                return true;
            case R.id.menu_item_delete:
                confirmDelete();
                return true;
            case R.id.menu_action_settings:
                intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_action_rate:
                showRateDialog();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private AlertDialog.Builder createDialogBuilder(String title, String message) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);
    }

    @Override
    protected void onRestart() {
        // Returning from a stopped state, for example from SettingsActivity, swaps this instance
        // for a fresh one without animations. onCreate then runs again, setupPages rebuilds the
        // tabs from the current switches, and another entry is counted.
        super.onRestart();
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nReceiver == null)
            nReceiver = new NotificationReceiver();
        registerReceiver(nReceiver, new IntentFilter(packageName));

        // Rechecked on every resume, since access can be revoked in system settings while the app
        // is in the background.
        if (!isNotificationListenerEnabled()) {
            openNotificationPermission();
        }
    }

    /**
     * Expects each broadcast to carry a package_name extra naming the app whose notification was
     * stored. The combined tab hears every broadcast, while an app tab hears it only when its
     * switch is on and the package matches; one tab accepts either of two package names.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String message = intent.getExtras().getString("package_name");

                boolean isPageMessenger = pref.getBoolean("messenger_switch", true);
                boolean isPageWhatsApp = pref.getBoolean("whatsapp_switch", true);
                boolean isPageInstagram = pref.getBoolean("instagram_switch", true);

                if (allListener != null)
                    allListener.onChanged();

                if (isPageWhatsApp && message.equals("com.whatsapp")) {
                    if (whatsAppListener != null)
                        whatsAppListener.onChanged();
                }
                if (isPageMessenger && (message.equals("com.facebook.mlite") || message.equals("com.facebook.orca"))) {
                    if (messengerListener != null)
                        messengerListener.onChanged();
                }
                if (isPageInstagram && message.equals("com.instagram.android")) {
                    if (instagramListener != null)
                        instagramListener.onChanged();
                }

                // Each broadcast also posts the high-importance alert under id 2, replacing the
                // previous alert instead of stacking, while the persistent id-1 notification stays
                // separate.
                boolean isNotfOn = pref.getBoolean("notification", true);
                if (isNotfOn)
                    showNotification(getString(R.string.notification_title), getString(R.string.notification_text_2),
                            2, Notification.PRIORITY_HIGH, NotificationManager.IMPORTANCE_HIGH);
            }
        }
    }

    /**
     * The id doubles as the channel ID, so id 1 uses channel "1" and id 2 uses channel "2",
     * keeping the quiet persistent notification and the loud alert on separate channels. Posting
     * again with the same id replaces the earlier notification. Tapping it starts MainActivity in
     * a cleared task, and with auto-cancel off the notification remains after the tap.
     */
    private void showNotification(String title, String contentText, int id,
                                  int priority, int importance) {
        String channelID = id + "";

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setContentText(contentText)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setPriority(priority)
                .setContentIntent(pIntent)
                .setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later importance comes from the channel, and recreating an existing
            // channel ID does not change its importance, so each ID keeps the importance it was
            // first created with.
            NotificationChannel channel = new NotificationChannel(channelID, "seq", importance);
            channel.setDescription("description");
            // Only the alert path, which passes IMPORTANCE_HIGH, adds default sound and vibration.
            if (importance == NotificationManager.IMPORTANCE_HIGH) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                mBuilder.setPriority(importance);
                channel.enableVibration(true);
                mBuilder.setVibrate(new long[0]);
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
            mNotificationManager.notify(id, mBuilder.build());
        } else {
            // Before O there are no channels, so the builder's priority alone decides how
            // prominent the notification is.
            NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(MainActivity.this);
            mNotifyMgr.notify(id, mBuilder.build());
        }
    }

    private void openNotificationPermission() {
        // REORDER_TO_FRONT brings an existing permission screen forward instead of stacking
        // another, and this activity finishes so it is not left beneath it.
        Intent intent = new Intent(MainActivity.this, NotificationPermActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.finish();
    }

    /**
     * The secure setting lists the enabled listener components as flattened component names, so
     * access is granted when that string contains this app's NotificationReader14 name; a null
     * setting counts as disabled.
     */
    private boolean isNotificationListenerEnabled() {
        ComponentName cn = new ComponentName(this, NotificationReader14.class);
        String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    private void confirmDelete() {
        // Position 0 is always the combined tab, so it deletes every row; app tabs are identified
        // by title because their positions depend on the switches.
        final int selectedTabPosition = tabLayout.getSelectedTabPosition();
        final String selectedTabText = tabLayout.getTabAt(selectedTabPosition).getText().toString();
        String query = "";
        String message = "";

        if (selectedTabPosition == 0) {
            query = "DELETE FROM notifications;";
            message = getString(R.string.confirm_all);
        } else if (selectedTabText.equalsIgnoreCase("WhatsApp")) {
            query = "delete from notifications where package_name=\'com.whatsapp\';";
            message = getString(R.string.confirm_whatsapp);
        } else if (selectedTabText.equalsIgnoreCase("Messenger")) {
            query = "delete from notifications where package_name=\'com.facebook.orca\' or package_name='com.facebook.mlite';";
            message = getString(R.string.confirm_messenger);
        } else if (selectedTabText.equalsIgnoreCase("Instagram")) {
            query = "delete from notifications where package_name=\'com.instagram.android\';";
            message = getString(R.string.confirm_instagram);
        }
        final String finalQuery = query;

        AlertDialog alertDialog = createDialogBuilder(getString(R.string.confirm_title), message)
                .setPositiveButton(getString(R.string.confirm_pos), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Creates the table if it is missing, with the same schema
                        // NotificationPermActivity uses, so the delete also runs on a fresh
                        // database. Any SQL failure is only logged, and the listeners below are
                        // still notified.
                        try (SQLiteDatabase db = openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null)) {
                            db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
                            db.execSQL(finalQuery);
                        } catch (Exception ex) {
                            Log.i("err", ex.toString());
                        }

                        // The combined tab always refreshes; deleting everything also refreshes
                        // every app tab, otherwise only the tab whose rows were removed.
                        if (allListener != null)
                            allListener.onChanged();

                        if (selectedTabPosition == 0) {
                            if (whatsAppListener != null)
                                whatsAppListener.onChanged();
                            if (messengerListener != null)
                                messengerListener.onChanged();
                            if (instagramListener != null)
                                instagramListener.onChanged();
                        } else if (selectedTabText.equalsIgnoreCase("WhatsApp")) {
                            if (whatsAppListener != null)
                                whatsAppListener.onChanged();
                        } else if (selectedTabText.equalsIgnoreCase("Messenger")) {
                            if (messengerListener != null)
                                messengerListener.onChanged();
                        } else if (selectedTabText.equalsIgnoreCase("Instagram")) {
                            if (instagramListener != null)
                                instagramListener.onChanged();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.confirm_neg), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

        // Tapping outside closes the dialog like the negative button, leaving the rows untouched.
        alertDialog.setCanceledOnTouchOutside(true);
    }

    private void showRateDialog() {
        // Same 4.0 threshold and yellow bar as showRateDialogIfDue but with no frequency, since
        // this is opened on demand from the menu; the callbacks are empty, so RatingDialog's own
        // handling decides what follows a rating.
        RatingDialog dialog = new RatingDialog.Builder(this)
                .threshold(4.0F)
                .ratingBarColor(R.color.colorYellow)
                .ratingChangedListener(new RatingDialog.Builder.OnRatingChangedListener() {
                    @Override
                    public void onRatingChanged(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {

                    }
                })
                .ratingSelectedListener(new RatingDialog.Builder.OnRatingSelectedListener() {
                    @Override
                    public void onRatingSelected(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {

                    }
                })
                .feedbackListener(new RatingDialog.Builder.OnFeedbackListener() {
                    @Override
                    public void onFeedback(String s) {

                    }
                })
                .build();
        dialog.show();
    }

    private void showRateDialogIfDue() {
        // The stored rate_frequency (default 6) goes to the builder's frequency; how often the
        // dialog actually appears is decided inside RatingDialog.
        final int duration = pref.getInt("rate_frequency", 6);

        RatingDialog dialog = new RatingDialog.Builder(this)
                .frequency(duration)
                .threshold(4.0F)
                .ratingBarColor(R.color.colorYellow)
                .ratingChangedListener(new RatingDialog.Builder.OnRatingChangedListener() {
                    @Override
                    public void onRatingChanged(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {

                    }
                })
                .ratingSelectedListener(new RatingDialog.Builder.OnRatingSelectedListener() {
                    @Override
                    public void onRatingSelected(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {

                    }
                })
                .feedbackListener(new RatingDialog.Builder.OnFeedbackListener() {
                    @Override
                    public void onFeedback(String s) {

                    }
                })
                .build();
        dialog.show();
    }

    private void fetchRemoteConfig() {

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.firebase_defaults);

        // Cached values are reused for up to 3600 seconds; a zero expiry applies only when
        // developer mode is on.
        long cacheExpiration = 3600;
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After activation the four numeric values arrive as strings and are
                            // parsed to ints, then all five are copied into the preferences so
                            // other code can read them synchronously; a failed fetch leaves the
                            // stored values unchanged.
                            mFirebaseRemoteConfig.activateFetched();
                            int chatAdsPrefs = Integer.parseInt(mFirebaseRemoteConfig.getString("chat_ads_frequency"));
                            int appAdsPrefs = Integer.parseInt(mFirebaseRemoteConfig.getString("app_ads_frequency"));
                            int ratePrefs = Integer.parseInt(mFirebaseRemoteConfig.getString("rate_frequency"));
                            int promoPrefs = Integer.parseInt(mFirebaseRemoteConfig.getString("cross_promo_frequency"));
                            boolean showSplashPrefs = mFirebaseRemoteConfig.getBoolean("show_splash");
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putInt("chat_ads_frequency", chatAdsPrefs);
                            editor.putInt("app_ads_frequency", appAdsPrefs);
                            editor.putInt("rate_frequency", ratePrefs);
                            editor.putInt("cross_promo_frequency", promoPrefs);
                            editor.putBoolean("show_splash", showSplashPrefs);
                            editor.apply();
                        }
                    }
                });
    }

    private void showEndPromo() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes everything from the screen width. With size.x = 1080, w = (int)(1080 * 5 / 36) =
        // 150, and w *= 6 gives 900, since the compound assignment casts back to int. That makes h
        // = 750 for the main image and each button wb = 450 wide by w / 6 = 150 tall. Image plus
        // button row is 900 high, matching the w by w window set after show.
        int w = (int) ((size.x * 5.0 / 36.0));
        w *= 6.0;
        int h = (int) ((w / 6.0) * 5.0);
        int wb = w / 2;

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup layout = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.endpromo_dialog, null);

        final ImageView noButton = new ImageView(this);
        // Fixed IDs let the RelativeLayout rules below place both buttons beneath the main image
        // and the yes button to the right of the no button.
        noButton.setId(100);
        noButton.setPadding(0, 0, 0, 0);
        noButton.setImageBitmap(PromoManager.noImage);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One decline raises NO_COUNT to 1, which alone stops the promo in onCreate.
                incrementNoCount();
                dialog.dismiss();
            }
        });

        final ImageView yesButton = new ImageView(this);
        yesButton.setId(101);
        yesButton.setPadding(0, 0, 0, 0);
        yesButton.setImageBitmap(PromoManager.yesImage);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting, through either the yes button or the main image, sets CHOICE_TYPE to
                // 1 and opens the promo URL in whichever app handles it.
                setChoiceType(1);
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(PromoManager.promoUrl));
                startActivity(i);
            }
        });

        ImageView splashButton = new ImageView(this);
        splashButton.setId(102);
        splashButton.setImageBitmap(PromoManager.mainImage);
        splashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoiceType(1);
                dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(PromoManager.promoUrl));
                startActivity(i);
            }
        });

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(w, h);
        containerParams.setMargins(0, 0, 0, 0);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams(wb, w / 6);
        noParams.setMargins(0, 0, 0, 0);
        noParams.addRule(RelativeLayout.BELOW, splashButton.getId());
        noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(wb, w / 6);
        yesParams.setMargins(0, 0, 0, 0);
        yesParams.addRule(RelativeLayout.BELOW, splashButton.getId());
        yesParams.addRule(RelativeLayout.RIGHT_OF, noButton.getId());

        splashButton.setLayoutParams(containerParams);
        noButton.setLayoutParams(noParams);
        yesButton.setLayoutParams(yesParams);

        layout.addView(splashButton);
        layout.addView(noButton);
        layout.addView(yesButton);

        dialog.setContentView(layout);
        // A transparent window background leaves only the images visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
            // The window is resized to w by w after show().
            dialog.getWindow().setLayout(w, w);
        }
    }

    private void incrementEntryCount() {
        // Reads the stored count, adds one and writes it back, leaving the new value in entryCount
        // for the promo check; apply() writes to disk asynchronously, but later reads of pref see
        // the value at once.
        entryCount = pref.getInt("main_entry_count", 0);
        entryCount++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("main_entry_count", entryCount);
        editor.apply();
    }

    private void resetEntryCount() {
        // Only the stored count is cleared; entryCount keeps its value for the rest of this
        // instance.
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("main_entry_count", 0);
        editor.apply();
    }

    private void incrementNoCount() {
        SharedPreferences.Editor editor = pref.edit();
        // Read-modify-write on the stored count, so each decline adds exactly one.
        editor.putInt("NO_COUNT", getNoCount() + 1);
        editor.apply();
    }

    private void setChoiceType(int choiceType) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CHOICE_TYPE", choiceType);
        editor.apply();
    }

}
