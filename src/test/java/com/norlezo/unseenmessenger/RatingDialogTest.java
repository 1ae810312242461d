/*
 * Tests RatingDialog on a set-up SettingsActivity: every listener appends a line to events, so
 * each test checks the exact order of callbacks, any store intent and whether the dialog closed.
 */
package com.norlezo.unseenmessenger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norlezo.unseenmessenger.helper.RatingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RatingDialogTest extends AppTestBase {

    /**
     * JUnit makes a new test object per test, so each test gets its own activity and an empty
     * events list.
     */
    private final Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private RatingDialog shown() {
        // With threshold 4.0, the asserts show a rating of 5 reported with cleared true and a
        // rating of 2 with cleared false; the float prints as 5.0 or 2.0 in each event line.
        RatingDialog dialog = new RatingDialog.Builder(activity).threshold(4.0F)
                .ratingBarColor(R.color.colorYellow)
                .ratingChangedListener((d, rating, cleared) -> events.add("changed " + rating + " " + cleared))
                .ratingSelectedListener((d, rating, cleared) -> events.add("selected " + rating + " " + cleared))
                .feedbackListener(text -> events.add("feedback " + text))
                .build();
        dialog.show();
        return dialog;
    }

    /**
     * Sets the rating directly on the bar, then presses submit; from this the tests expect one
     * changed entry followed by one selected entry.
     */
    private void rateAndSubmit(RatingDialog dialog, float rating) {
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(rating);
        dialog.findViewById(R.id.rating_submit).performClick();
    }

    @Test
    public void highRatingOpensStore() {
        RatingDialog dialog = shown();
        rateAndSubmit(dialog, 5);
        assertEquals(Arrays.asList("changed 5.0 true", "selected 5.0 true"), events);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norlezo.unseenmessenger", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowRatingAsksForFeedback() {
        RatingDialog dialog = shown();
        rateAndSubmit(dialog, 2);
        EditText feedback = dialog.findViewById(R.id.rating_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.setText("too slow");
        // The second submit sends the typed text to the feedback listener and closes the dialog
        // without starting any activity.
        dialog.findViewById(R.id.rating_submit).performClick();
        assertEquals(Arrays.asList("changed 2.0 false", "selected 2.0 false", "feedback too slow"), events);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
