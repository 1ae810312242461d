/*
 * Checks the screen that asks for notification access: the welcome row it stores, the views that
 * open the listener settings, and forwarding to MainActivity once access is on.
 */
package com.norlezo.unseenmessenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class NotificationPermActivityTest extends AppTestBase {

    @Test
    public void storesWelcomeRowOnFirstRunOnly() {
        // Two setups still leave a single welcome row, from package unseen, with the bot message
        // as its body.
        Robolectric.buildActivity(NotificationPermActivity.class).setup();
        Robolectric.buildActivity(NotificationPermActivity.class).setup();
        assertEquals(Collections.singletonList("unseen|Unseen Messenger|" + app.getString(R.string.bot_message)),
                rows());
    }

    @Test
    public void buttonAndImageOpenListenerSettings() {
        NotificationPermActivity activity = Robolectric.buildActivity(NotificationPermActivity.class).setup().get();
        // Each view opens the system listener settings, and the screen stays open.
        for (int id : new int[]{R.id.auth_btn, R.id.notf_image}) {
            activity.findViewById(id).performClick();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                    shadowOf(activity).getNextStartedActivity().getAction());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forwardsToMainOnceListenerEnabled() {
        ActivityController<NotificationPermActivity> controller =
                Robolectric.buildActivity(NotificationPermActivity.class).setup();
        // Nothing starts while access is off. After access is enabled, a pause and resume is
        // enough to forward to MainActivity and finish.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        setListenerEnabled(true);
        controller.pause().resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
