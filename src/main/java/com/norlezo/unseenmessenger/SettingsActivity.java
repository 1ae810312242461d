/*
 * Shows a settings screen with three on/off switches, each mirrored into a boolean of the "unseen"
 * SharedPreferences file, plus an up button that may show an interstitial ad before going back.
 * onCreate opens the preferences, starts the ad load, restores each switch from its saved value
 * (default true) and then attaches listeners that write every toggle straight back under the same
 * key. Pressing up goes back either at once or after the ad closes, depending on whether the load
 * has finished by then.
 */
package com.norlezo.unseenmessenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before any switch listener is attached, so every listener can write
     * through it.
     */
    private SharedPreferences prefs;
    //Ads
    private InterstitialAd interstitialAd;
    
    /**
     * A fresh instance is requested when the screen is created, so onSupportNavigateUp() can show it if it is ready
     * by then.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    
    /**
     * Every path ends in onBackPressed(). It is called directly when interstitialAd.isLoaded() is false,
     * and otherwise from the listener's onAdClosed() after show() is called on the ad. Returning true marks
     * the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // A new listener replaces the previous one on every up press; only onAdClosed acts,
        // because an ad that is not loaded takes the else branch below instead.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onBackPressed();
            }
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdOpened() {
            }
        });
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            onBackPressed();
        }
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Turning on the up arrow here is what lets the action bar call onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_title));
        // The same file name and mode as SplashActivity, so both screens read and write one store.
        prefs = getSharedPreferences("unseen", Context.MODE_PRIVATE);
        initInterstitialAd();
        
        Switch whatsappSwitch = findViewById(R.id.whatsapp_switch);
        Switch messengerSwitch = findViewById(R.id.messenger_switch);
        Switch instagramSwitch = findViewById(R.id.instagram_switch);
        
        // The saved states are restored before the listeners exist, so restoring them never
        // triggers a write; a key that was never saved reads as true.
        whatsappSwitch.setChecked(prefs.getBoolean("whatsapp_switch", true));
        messengerSwitch.setChecked(prefs.getBoolean("messenger_switch", true));
        instagramSwitch.setChecked(prefs.getBoolean("instagram_switch", true));
        
        whatsappSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory value at once and writes to disk without blocking
                // the UI thread.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("whatsapp_switch", isChecked);
                editor.apply();
            }
        });

        messengerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("messenger_switch", isChecked);
                editor.apply();
            }
        });

        instagramSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("instagram_switch", isChecked);
                editor.apply();
            }
        });
        
    }
}
