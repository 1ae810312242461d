// Replacement for Firebase Remote Config (FirebaseRemoteConfig). There is no config server: a
// fetch succeeds at once with nothing new, the defaults come from the app's defaults XML
// (<entry><key/><value/></entry>), and activating makes them the values.
package com.google.firebase.e;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import com.google.android.gms.d.c;
import com.google.android.gms.d.g;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class a {

    private static a instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();
    private f settings = new f.a().a();
    private int defaultsXml;

    public static synchronized a a() {
        if (instance == null)
            instance = new a();
        return instance;
    }

    /** Sets the config settings. */
    public void a(f settings) {
        this.settings = settings;
    }

    /** Sets the defaults from an XML resource; it is read with the context the fetch is given. */
    public void a(int defaultsXml) {
        this.defaultsXml = defaultsXml;
    }

    public d c() {
        return new d(settings);
    }

    /** Fetches the config: with no server, the task succeeds once it is given an activity. */
    public g<Void> a(long cacheExpirationSeconds) {
        return new g<Void>(true) {
            @Override
            public g<Void> a(Activity activity, c<Void> listener) {
                readDefaults(activity);
                return super.a(activity, listener);
            }
        };
    }

    /** Activates the fetched config, here the defaults. */
    public boolean b() {
        values.putAll(defaults);
        return true;
    }

    /** The value for a key as a string, "" when there is none. */
    public String a(String key) {
        String value = values.containsKey(key) ? values.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    /** The value for a key as a boolean. */
    public boolean b(String key) {
        return Boolean.parseBoolean(a(key));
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
