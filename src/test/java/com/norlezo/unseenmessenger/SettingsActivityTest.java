/*
 * Tests SettingsActivity: its three switches load from and save to preferences under keys named
 * like their ids, and up navigation ends it.
 */
package com.norlezo.unseenmessenger;

import static org.junit.Assert.*;

import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void switchesRestoreAndStore() {
        // Only messenger is preset off; whatsapp and instagram start checked with nothing stored,
        // and each click flips the stored value.
        prefs().edit().putBoolean("messenger_switch", false).commit();
        SettingsActivity a = start();
        Switch w = a.findViewById(R.id.whatsapp_switch);
        Switch m = a.findViewById(R.id.messenger_switch);
        Switch i = a.findViewById(R.id.instagram_switch);
        assertTrue(w.isChecked());
        assertFalse(m.isChecked());
        assertTrue(i.isChecked());
        w.performClick();
        m.performClick();
        i.performClick();
        assertFalse(prefs().getBoolean("whatsapp_switch", true));
        assertTrue(prefs().getBoolean("messenger_switch", false));
        assertFalse(prefs().getBoolean("instagram_switch", true));
    }

    @Test
    public void upNavigationFinishes() {
        SettingsActivity a = start();
        // onSupportNavigateUp must both report handled and finish the activity.
        assertTrue(a.onSupportNavigateUp());
        assertTrue(a.isFinishing());
    }
}
