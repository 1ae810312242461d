// Stand-in for Firebase Instance ID: with no Firebase server, no token is handed out.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token: none. */
    public String getToken() {
        return null;
    }
}
