// Replacement for Firebase Remote Config's settings (FirebaseRemoteConfigSettings) and its builder.
package com.google.firebase.e;

public class f {

    private final boolean developerMode;

    private f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Whether developer mode is on. */
    public boolean a() {
        return developerMode;
    }

    public static class a {

        private boolean developerMode;

        /** Sets developer mode. */
        public a a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public f a() {
            return new f(developerMode);
        }
    }
}
