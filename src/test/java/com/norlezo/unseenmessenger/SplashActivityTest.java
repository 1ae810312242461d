/*
 * Tests SplashActivity: it is the launcher's target, it bolds set words in its texts, and after a
 * 4000 ms wait it shows a second panel. That panel's next button opens NotificationPermActivity or
 * MainActivity depending on listener state, and with show_splash off the splash moves to
 * MainActivity by itself.
 */
package com.norlezo.unseenmessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivityTest extends AppTestBase {

    private SplashActivity launch() {
        // Uses the manifest's launcher intent and asserts its component, so the test fails if the
        // launcher points elsewhere.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return controller.get();
    }

    private void waitSplash() {
        // Advances the main looper's clock by 4000 ms, running whatever was posted with a delay up
        // to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    }

    private Class<?> nextActivity(SplashActivity splash) throws ClassNotFoundException {
        // Throws NullPointerException if nothing was started; getNextStartedActivity also takes
        // the intent off the queue, so a second call sees the next one.
        return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherStartsSplash() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.first_splash_linear).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_next_btn).getVisibility());
    }

    @Test
    public void boldsTheGivenWords() {
        SplashActivity splash = launch();
        assertEquals(Arrays.asList("Unseen Messenger!"), bold(splash, R.id.splash_top_txt));
        assertEquals(Arrays.asList("Congratulations!", "read your messages"), bold(splash, R.id.splash_cong_txt));
        assertEquals(Arrays.asList("anybody sees it!"), bold(splash, R.id.splash_with_txt));
        assertEquals(Arrays.asList("works?"), bold(splash, R.id.splash_how_txt));
        assertEquals(Arrays.asList("The messages", "Unseen Messenger", "read", "without", "\nknowing!"),
                bold(splash, R.id.splash_read_txt));
    }

    private List<String> bold(SplashActivity splash, int id) {
        // The text must be a Spanned, or the cast fails.
        Spanned text = (Spanned) ((TextView) splash.findViewById(id)).getText();
        List<String> words = new ArrayList<>();
        // Every StyleSpan must be bold; the words come out in the order getSpans returns them,
        // which the expected lists follow, e.g. "Congratulations!" before "read your messages".
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            assertEquals(Typeface.BOLD, span.getStyle());
            words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return words;
    }

    @Test
    public void nextLeadsByListenerState() throws Exception {
        SplashActivity splash = launch();
        waitSplash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.second_splash_linear).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.first_splash_linear).getVisibility());
        splash.findViewById(R.id.splash_next_btn).performClick();
        assertEquals(NotificationPermActivity.class, nextActivity(splash));

        // With the listener enabled, a new launch skips the permission screen and goes to
        // MainActivity.
        setListenerEnabled(true);
        splash = launch();
        waitSplash();
        splash.findViewById(R.id.splash_next_btn).performClick();
        assertEquals(MainActivity.class, nextActivity(splash));
    }

    @Test
    public void withoutSplashMovesOnByItself() throws Exception {
        prefs().edit().putBoolean("show_splash", false).commit();
        setListenerEnabled(true);
        SplashActivity splash = launch();
        // With show_splash off nothing starts at once; only after the wait is MainActivity started
        // and the splash finishing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        waitSplash();
        assertEquals(MainActivity.class, nextActivity(splash));
        assertEquals(true, splash.isFinishing());
    }
}
