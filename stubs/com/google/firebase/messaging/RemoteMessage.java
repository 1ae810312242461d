// Stand-in for Firebase's RemoteMessage.
package com.google.firebase.messaging;

public class RemoteMessage {
}
