/*
 * Shows the stored notifications for one title and package pair as a chat list, with a banner ad
 * and an occasional interstitial ad. The pair arrives as intent extras in onCreate and is used by
 * loadMessages, which rebuilds the shared messages list from the local SQLite table. Deleting,
 * receiving a broadcast or creating the screen each rebuild that list and hand it to a fresh or
 * initial ChatListAdapter. The reply path counts uses in shared preferences and either shows the
 * interstitial first or launches the source app directly.
 */
package com.norlezo.unseenmessenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.norlezo.unseenmessenger.adapter.ChatListAdapter;
import com.norlezo.unseenmessenger.model.NotificationItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends AppCompatActivity {

	private String title;
	private String packageName;
	private SharedPreferences preferences;
	private int adsFrequency;
	private RecyclerView recyclerView;
	RecyclerView.Adapter adapter;
	private List<NotificationItem> messages;
	/**
	 * Created eagerly so the first onResume can register it; onPause unregisters the same
	 * instance, so the two calls must stay paired.
	 */
	private ChatReceiver receiver = new ChatReceiver();
	private InterstitialAd interstitialAd;

	private Builder buildDialog(String title, String message) {
		Builder alertDialog = new Builder(this);

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		return alertDialog;
	}

	/**
	 * Replaces messages rather than appending, so callers must re-set the adapter afterwards to
	 * show the new list.
	 */
	private void loadMessages() {
		SQLiteDatabase db = this.openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default CURRENT_DATE );");
		String selectQuery = "select distinct * from notifications where title=? and package_name=? order by time ;";
		// String.valueOf turns a null title or package into the text "null", so the query still
		// runs and simply matches nothing.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(title), String.valueOf(packageName) });

		messages = new ArrayList<NotificationItem>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
		while (cursor.moveToNext()) {
			NotificationItem notificationItem = new NotificationItem();
			notificationItem.setPackageName(cursor.getString(0));
			notificationItem.setTitle(cursor.getString(1));
			notificationItem.setBody(cursor.getString(2));
			// The time column is read as a long and treated as milliseconds since the epoch when
			// formatted.
			notificationItem.setData(sdf.format(new Date(cursor.getLong(3))));
			messages.add(notificationItem);
		}
		NotificationItem adItem = new NotificationItem();
		adItem.setPackageName("facebookad");
		adItem.setBody("facebookad");
		adItem.setTitle("facebookad");

		// Inserts the ad placeholder before the last two messages, or before the only one: with 5
		// rows it goes to index 3, giving 6 items; with 1 row it goes to index 0; with no rows no
		// placeholder is added.
		if (messages.size() > 1)
			messages.add(messages.size() - 2, adItem);
		else if (messages.size() == 1)
			messages.add(messages.size() - 1, adItem);
		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * With the default frequency of 3, the first two calls open the app at once and the third
	 * shows the interstitial if one is loaded; if none is loaded the count keeps growing, so each
	 * later call tries again.
	 */
	private void reply() {
		int count = preferences.getInt("app_entry_count", 0);
		count++;
		Editor editor = this.preferences.edit();
		editor.putInt("app_entry_count", count);
		editor.apply();
		if (count >= adsFrequency) {
			this.interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int error) {
					// A failed load only requests a fresh ad: the app was already opened at once.
					ChatActivity.this.ensureInterstitialAd();
				}

				@Override
				public void onAdClosed() {
					ChatActivity.this.ensureInterstitialAd();
					ChatActivity.this.openApp();
				}

				@Override
				public void onAdOpened() {
				}
			});
			// The counter is reset only when an ad is actually shown, and the app is then opened
			// from onAdClosed instead of here.
			if (ChatActivity.this.interstitialAd.isLoaded()) {
				editor = preferences.edit();
				editor.putInt("app_entry_count", 0);
				editor.apply();
				this.interstitialAd.show();
				return;
			}

		}
		openApp();
	}

	private void openApp() {
		// "unseen" marks entries that have no external app to launch; a package with no launch
		// intent is also skipped.
		if (packageName != null && !packageName.equals("unseen")) {
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				startActivity(launchIntent);
			}
		}
	}

	private void confirmDelete() {
		buildDialog(getString(R.string.confirm_title), getString(R.string.confirm_all))
				.setPositiveButton(getString(R.string.confirm_pos), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String delete = "delete from notifications where title=? and package_name=?;";
						try (SQLiteDatabase db = ChatActivity.this.openOrCreateDatabase("bigstardb",
									Context.MODE_PRIVATE, null)) {
							db.execSQL(
									"create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
							// Removes every row of this conversation; the table is created first
							// so the delete does not fail on a fresh database.
							db.execSQL(delete, new Object[] { String.valueOf(title), String.valueOf(packageName) });
						} catch (Exception e) {
							Log.i("err", e.toString());
						}
						// Runs even if the delete threw, so the list reflects whatever the
						// database now holds.
						loadMessages();// re-load messages from DB
						recyclerView.setAdapter(new ChatListAdapter(messages));// set
																				// messages
																				// to
																				// adapter
						recyclerView.invalidate();
					}
				}).setNegativeButton(getString(R.string.confirm_neg), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * Builds and starts loading a new ad whenever the current one is missing or not yet loaded, so
	 * a load still in progress is replaced too.
	 */
	private void ensureInterstitialAd() {
		if (this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
			this.interstitialAd = new InterstitialAd(this);
			this.interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
			this.interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		recyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);

		ensureInterstitialAd();

		// Without extras both title and packageName stay null, leaving the action bar title empty
		// and the list without stored messages.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			title = extra.getString("title");
			packageName = extra.getString("packageName");
		}
		getSupportActionBar().setTitle(title);
		preferences = getSharedPreferences("unseen", MODE_PRIVATE);
		// Reads the threshold that reply compares its counter against; 3 applies until something
		// stores another value.
		adsFrequency = preferences.getInt("app_ads_frequency", 3);

		AdView mAdView = (AdView) findViewById(R.id.chat_adView);
		AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
		mAdView.loadAd(adRequest);

		loadMessages();

		recyclerView.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(llm);

		adapter = new ChatListAdapter(messages); // set messages to adapter
		recyclerView.setAdapter(adapter);
		try {
			// Scrolls to the last item only when there are more than two items, which includes the
			// ad placeholder.
			if (messages.size() > 2)
				recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, messages.size() - 1);

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu_chat, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_delete_chat:
			confirmDelete();
			return true;
		case R.id.menu_item_reply_chat:
			reply();
			return true;
		default:
			// Unknown items fall through to the context-item handler of the superclass.
			return super.onContextItemSelected(item);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops live updates while the screen is hidden; onResume registers again, and the list is
		// not refreshed by broadcasts sent in between.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.receiver == null) {
			receiver = new ChatReceiver();
		}
		// Listens for the app's own action string, sent when new notifications are stored.
		IntentFilter intentFilter = new IntentFilter("com.norlezo.unseenmessenger");
		registerReceiver(receiver, intentFilter);
	}

	public class ChatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast reloads the whole conversation from the database rather than
			// adding just the new message.
			if (intent != null) {
				loadMessages();
				recyclerView.setAdapter(new ChatListAdapter(messages));
				recyclerView.invalidate();
				try {
					// Unlike onCreate, this scrolls once there are at least two items.
					if (messages.size() > 1)
						recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, messages.size() - 1);

				} catch (Exception e) {

				}
			}
		}

	}

}
