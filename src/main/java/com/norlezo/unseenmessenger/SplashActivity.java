/*
 * Runs the launch screen: it bolds phrases in five text views, fills a native ad into a container,
 * fetches a remote "show_splash" flag and preloads an interstitial, then moves on after
 * splashDelay milliseconds. When the stored flag is true (the default), the first layout gives way
 * to a second one whose Next button starts shaking after another delay, and Next leads onward;
 * when it is false, the screen heads straight for the next activity. Each forward path sets an ad
 * listener before calling show(), so the ad's close or failure callback continues the flow. Every
 * route ends in MainActivity when the notification listener is enabled, or in
 * NotificationPermActivity otherwise, and finishes this activity.
 */
package com.norlezo.unseenmessenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.unseenmessenger.helper.NotificationReader14;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Milliseconds reused for three waits: the first timeout, the shake after the second layout
	 * appears, and the no-splash path. On the splash path the button therefore shakes about 8000
	 * ms after start when no ad is shown.
	 */
	private static int splashDelay = 4000;
	/**
	 * Set true at the end of the first setup pass; when it is already true, onCreate skips setup
	 * and only routes onward.
	 */
	private boolean initialized = false;
	private SharedPreferences prefs;
	/**
	 * Bolds the first case-insensitive match of each word in message. Example: message "Welcome to
	 * Unseen Messenger!" with word "unseen messenger!" finds index 11, endIndex 11 + 17 = 28, and
	 * bolds characters 11 to 27.
	 */
	private static SpannableStringBuilder highlightWords(String message, String... words) {
		SpannableStringBuilder searchable = new SpannableStringBuilder(message);
		for (String word : words) {
			// Empty and whitespace-only words are skipped, so they never bold stray spaces.
			if (word.length() <= 0 || word.trim().equals(""))
				continue;
			String searchableLower = message.toLowerCase(Locale.US);
			String wordLower = word.toLowerCase(Locale.US);
			int index = searchableLower.indexOf(wordLower);
			int endIndex = index + wordLower.length();
			// A word that is not found gives index -1, and the index check leaves the text
			// unchanged.
			if (index >= 0 && endIndex >= 0)
				searchable.setSpan(new StyleSpan(Typeface.BOLD), index, endIndex, 0);
		}
		return searchable;
	}

	//Notification Reader
	private void toggleNotificationReader() {
		// Disables and then re-enables the listener component, leaving it enabled; DONT_KILL_APP
		// keeps the app process alive through both changes.
		PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationReader14.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, NotificationReader14.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

	//Ads 
	private InterstitialAd interstitialAd;
	private NativeAd nativeAd;

	/**
	 * The load is asynchronous; on success the ad views are inflated into native_ad_container, and
	 * errors are ignored, so that container just stays empty.
	 */
	private void loadNativeAd() {
		nativeAd = new NativeAd(this, getString(R.string.facebook_native_ad_id_splash));
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				if (nativeAd != null) {
					// Clears any earlier view registration before the container is registered
					// again further down.
					nativeAd.unregisterView();
				}
				LinearLayout container = findViewById(R.id.native_ad_container);
				LinearLayout nativeAdLayout = (LinearLayout) LayoutInflater.from(SplashActivity.this).inflate(R.layout.facebook_native_ad_layout, container, false);
				container.addView(nativeAdLayout);
				ImageView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
				TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdBody.setText(nativeAd.getAdBody());
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
				nativeAdMedia.setNativeAd(nativeAd);
				LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
				com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(SplashActivity.this, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);
				// Only the title and the call-to-action button, both inside container, accept
				// clicks.
				nativeAd.registerViewForInteraction(container, clickableViews);
			}
			@Override
			public void onError(Ad ad, com.facebook.ads.AdError adError) {
			}
			@Override
			public void onAdClicked(Ad ad) {
			}
			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		nativeAd.loadAd();
	}

	private void setupRemoteConfig() {
		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
		.setDeveloperModeEnabled(false)
		.build();
		remoteConfig.setConfigSettings(configSettings);
		remoteConfig.setDefaults(R.xml.firebase_defaults);
		// The cache lasts 3600 seconds (one hour), and drops to 0 when developer mode is on.
		long cacheExpiration = 3600;
		// Developer mode is set to false just above, so this check fails and the cache stays at
		// 3600 seconds.
		if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}
		remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				// onCreate reads "show_splash" before this asynchronous callback runs, so a
				// fetched value governs the next launch. A failed fetch leaves the stored value
				// unchanged.
				if (task.isSuccessful()) {
					remoteConfig.activateFetched();
					boolean showSplash = remoteConfig.getBoolean("show_splash");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("show_splash", showSplash);
					editor.apply();
				}
			}
		});
	}
	
	private void loadInterstitialAd() {
	    // A new instance is made only when there is none yet or isLoaded() is false, so a ready instance
	    // is kept.
	    if (interstitialAd == null || !interstitialAd.isLoaded()) {
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
	        interstitialAd.loadAd(new AdRequest.Builder().build());
	    }
	}
	
	private Button nextBtn;
	private LinearLayout firstSplashLayout;
	private LinearLayout secondSplashLayout;
	/**
	 * Swaps the first layout for the second, reveals Next, and schedules the shake splashDelay ms
	 * later.
	 */
	private void showSecondSplash() {
		firstSplashLayout.setVisibility(View.GONE);
		secondSplashLayout.setVisibility(View.VISIBLE);
		nextBtn.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				shakeNextButton();
			}
		}, splashDelay);
	}
	
	private void shakeNextButton() {
	    Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
	    nextBtn.startAnimation(shakeAnimation);
	}
	
	/**
	 * Used by onNextClicked; this listener replaces the one from showInterstitialForSecondSplash,
	 * so closing this ad leads onward rather than back to the second layout.
	 */
	private void showInterstitialAfterSplash() {
		// The error and close paths both move on, so a failed ad never leaves the user stuck on the
		// splash.
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (isNotificationListenerEnabled()) {
					openMainActivity();
				} else {
					openNotificationPermission();
				}
			}
			@Override
			public void onAdClosed() {
				if (isNotificationListenerEnabled()) {
					openMainActivity();
				} else {
					openNotificationPermission();
				}
			}
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdOpened() {
			}
			@Override
			public void onAdLeftApplication() {
			}
		});
	}
	
	/**
	 * Used when the first timeout fires: the second layout appears whether the ad fails or is
	 * closed.
	 */
	private void showInterstitialForSecondSplash() {
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				showSecondSplash();
			}
			@Override
			public void onAdClosed() {
				showSecondSplash();
				// A shown interstitial cannot be shown again, so a new one is requested and may be
				// ready by the time Next is pressed.
				loadInterstitialAd();
			}
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdOpened() {
			}
			@Override
			public void onAdLeftApplication() {
			}
		});
	}

	/**
	 * Used only on the no-splash path; both outcomes route straight to the next activity.
	 */
	private void showInterstitialBeforeMain() {
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (isNotificationListenerEnabled()) {
					openMainActivity();
				} else {
					openNotificationPermission();
				}
			}
			@Override
			public void onAdClosed() {
				if (isNotificationListenerEnabled()) {
					openMainActivity();
				} else {
					openNotificationPermission();
				}
			}
			@Override
			public void onAdLoaded() {
			}
			@Override
			public void onAdOpened() {
			}
			@Override
			public void onAdLeftApplication() {

			}
		});
	}

	/**
	 * Posts the first timeout; on firing it shows the ad if it is ready, and otherwise reveals the
	 * second layout at once and retries the load.
	 */
	private void scheduleSplashTimeout() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The listener has to be set before show() is called so that its callbacks reach
				// showSecondSplash.
				showInterstitialForSecondSplash();
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				} else {
					showSecondSplash();
					// isLoaded() was false, so this builds a new instance that has no listener
					// until onNextClicked sets one.
					loadInterstitialAd();
				}
			}
		}, splashDelay);
	}

	/**
	 * With a ready ad, routing waits for its close or failure callback; without one, a new load is
	 * requested and the app routes at once.
	 */
	private void onNextClicked() {
		showInterstitialAfterSplash();
		if (interstitialAd.isLoaded()) { 
			interstitialAd.show();
		} else {
			loadInterstitialAd();
			if (isNotificationListenerEnabled()) {
				openMainActivity();
			} else {
				openNotificationPermission();
			}
		}
	}

	/**
	 * REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of stacking a
	 * second copy; finish() keeps Back from returning to the splash.
	 */
	private void openMainActivity() {
		toggleNotificationReader();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	/**
	 * finish() removes the splash, so Back from the permission screen does not return here.
	 */
	private void openNotificationPermission() {
		Intent intent = new Intent(this, NotificationPermActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The secure setting holds the flattened names of the enabled listener components; it is null
	 * when none are set, which reads as not enabled.
	 */
	private boolean isNotificationListenerEnabled() {
		ComponentName componentName = new ComponentName(this, NotificationReader14.class);
		String enabledListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
		return enabledListeners != null && enabledListeners.contains(componentName.flattenToString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full setup runs only while initialized is false; otherwise the activity only routes
		// onward.
		if (!initialized) {
			setContentView(R.layout.activity_splash);
			loadNativeAd();
			setupRemoteConfig();
			firstSplashLayout = findViewById(R.id.first_splash_linear);
			secondSplashLayout = findViewById(R.id.second_splash_linear);
			TextView topTextView = findViewById(R.id.splash_top_txt);
			TextView underTopTextView = findViewById(R.id.splash_with_txt);
			TextView headTextView = findViewById(R.id.splash_cong_txt);
			TextView underHeadTextView = findViewById(R.id.splash_how_txt);
			TextView centerTextView = findViewById(R.id.splash_read_txt);
			nextBtn = findViewById(R.id.splash_next_btn);
			topTextView.setText(highlightWords(getString(R.string.splash_top), "Unseen Messenger!"));
			headTextView.setText(highlightWords(getString(R.string.splash_cong), "Congratulations!", "read your messages"));
			underTopTextView.setText(highlightWords(getString(R.string.splash_with), "anybody sees it!"));
			underHeadTextView.setText(highlightWords(getString(R.string.splash_how), "works?"));
			centerTextView.setText(highlightWords(getString(R.string.splash_read), "The messages", "Unseen Messenger", "read", "without", "\nknowing!"));
			// Assigned before the flag is read below; the remote config callback set up earlier
			// also writes through this field.
			prefs = getSharedPreferences("unseen", Context.MODE_PRIVATE);
			// Starting the load before the delay gives the ad splashDelay ms to become ready.
			loadInterstitialAd();
			// true is used when no fetch has ever stored a value.
			if (prefs.getBoolean("show_splash", true)) {
				nextBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onNextClicked();
					}
				});
				scheduleSplashTimeout();
			} else {
				// No-splash path: after splashDelay it shows the ad if it is ready, and otherwise
				// routes at once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showInterstitialBeforeMain();
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
						} else {
							if (isNotificationListenerEnabled()) {
								openMainActivity();
							} else {
								openNotificationPermission();
							}
						}
					}
				}, splashDelay);
			}
			// Set only after every step above, so a pass that ends early leaves it false.
			initialized = true;
		} else {
			// Same routing rule as the ad callbacks: the listener state decides between
			// MainActivity and the permission screen.
			if (isNotificationListenerEnabled()) {
				openMainActivity();
			} else {
				openNotificationPermission();
			}
		}
	}
}
