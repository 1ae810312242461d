/*
 * Receives Firebase instance-ID token refreshes, reads the current token and hands it to a private
 * handler.
 */
package com.norlezo.unseenmessenger.helper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        // getToken returns null when no token has been issued yet; the value is passed on as is.
        String refreshedToken=FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    // Does nothing with the token.
    private void sendRegistrationToServer(String token)
    {
    }
}
