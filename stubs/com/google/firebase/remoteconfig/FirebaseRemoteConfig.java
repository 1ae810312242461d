// Replacement for Firebase Remote Config (FirebaseRemoteConfig). There is no config server: a
// fetch succeeds at once with nothing new, the defaults come from the app's defaults XML
// (<entry><key/><value/></entry>), and activating makes them the values.
package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private int defaultsXml;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Sets the config settings. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Sets the defaults from an XML resource; it is read with the context the fetch is given. */
    public void setDefaults(int defaultsXml) {
        this.defaultsXml = defaultsXml;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Fetches the config: with no server, the task succeeds once it is given an activity. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<Void>(true) {
            @Override
            public Task<Void> addOnCompleteListener(Activity activity, OnCompleteListener<Void> listener) {
                readDefaults(activity);
                return super.addOnCompleteListener(activity, listener);
            }
        };
    }

    /** Activates the fetched config, here the defaults. */
    public boolean activateFetched() {
        values.putAll(defaults);
        return true;
    }

    /** The value for a key as a string, "" when there is none. */
    public String getString(String key) {
        String value = values.containsKey(key) ? values.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /** The value for a key as a boolean. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    private void readDefaults(Activity activity) {
        if (defaultsXml == 0)
            return;
        try (XmlResourceParser parser = activity.getResources().getXml(defaultsXml)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("key"))
                    key = parser.nextText();
                else if (event == XmlPullParser.START_TAG && parser.getName().equals("value"))
                    value = parser.nextText();
                else if (event == XmlPullParser.END_TAG && parser.getName().equals("entry") && key != null) {
                    defaults.put(key, value);
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable remote config defaults", e);
        }
    }
}
