// Replacement for Firebase Remote Config's info (FirebaseRemoteConfigInfo): the settings in use.
package com.google.firebase.e;

public class d {

    private final f settings;

    d(f settings) {
        this.settings = settings;
    }

    /** The settings in use. */
    public f a() {
        return settings;
    }
}
