/*
 * Shows a two-stage star-rating dialog set up through its nested Builder. Every callback reads the
 * Builder's fields rather than copies of them. onCreate inflates the layout and registers this
 * object as the listener of the rating bar, the submit button and the dismiss view. The submit
 * button serves both stages, and onClick tells them apart by whether the feedback box is visible.
 * Because show() keeps its counter in shared preferences, the count carries over across dialog
 * instances and app launches.
 */
package com.norlezo.unseenmessenger.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norlezo.unseenmessenger.R;

/**
 * Asks for a rating out of five stars. A rating at or above the threshold opens this app's store
 * page; a lower one asks for feedback instead. show() only shows it on every frequency-th call,
 * counted in the "unseen" preferences.
 */
public class RatingDialog extends Dialog implements RatingBar.OnRatingBarChangeListener, View.OnClickListener {

    /**
     * Kept by reference, so changes made to the Builder after build() still reach this dialog.
     */
    private final Builder builder;
    private RatingBar ratingBar;
    private EditText feedbackText;
    private TextView titleView;
    private Button submitButton;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_dialog);
        titleView = findViewById(R.id.rating_title);
        ratingBar = findViewById(R.id.rating_bar);
        feedbackText = findViewById(R.id.rating_feedback);
        submitButton = findViewById(R.id.rating_submit);
        // Zero means no colour was set. Any other value is resolved as a colour resource id and
        // used as the bar's progress tint.
        if (builder.ratingBarColor != 0)
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), builder.ratingBarColor)));
        ratingBar.setOnRatingBarChangeListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.rating_dismiss).setOnClickListener(this);
    }

    @Override
    public void show() {
        SharedPreferences pref = getContext().getSharedPreferences("unseen", Context.MODE_PRIVATE);
        // The counter is read, incremented and saved before the frequency check, so calls that
        // show nothing still count.
        int count = pref.getInt("rating_dialog_count", 0) + 1;
        pref.edit().putInt("rating_dialog_count", count).apply();
        // Frequency is the divisor, so it must be non-zero. With frequency 6, counter values 1 to
        // 5 show nothing, 6 shows the dialog and 12 shows it again.
        if (count % builder.frequency == 0)
            super.show();
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        // fromUser is ignored, so this fires on every rating change, including programmatic ones.
        if (builder.ratingChangedListener != null)
            builder.ratingChangedListener.onRatingChanged(this, rating, rating >= builder.threshold);
    }

    @Override
    public void onClick(View view) {
        // The dismiss view closes the dialog without calling any listener.
        if (view.getId() == R.id.rating_dismiss) {
            dismiss();
        } else if (feedbackText.getVisibility() == View.VISIBLE) {
            if (builder.feedbackListener != null)
                builder.feedbackListener.onFeedback(feedbackText.getText().toString());
            dismiss();
        } else {
            float rating = ratingBar.getRating();
            // The threshold stays 0 unless set, so every rating clears it, even zero stars. With
            // threshold 4, a rating of 3.5 fails and 4.0 passes.
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingSelectedListener != null)
                builder.ratingSelectedListener.onRatingSelected(this, rating, thresholdCleared);
            if (thresholdCleared) {
                // Opens the store details page for the running package through a market: URI.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName())));
                dismiss();
            } else {
                // Switches to the second stage in place: the bar is hidden, the feedback box shown
                // and the button relabelled, and the dialog stays open.
                titleView.setText(R.string.rating_feedback_title);
                ratingBar.setVisibility(View.GONE);
                feedbackText.setVisibility(View.VISIBLE);
                submitButton.setText(R.string.rating_send);
            }
        }
    }

    public static class Builder {

        private final Context context;
        private float threshold;
        private int ratingBarColor;
        /**
         * Divisor used in show(); 1 shows the dialog on every call.
         */
        private int frequency = 1;
        private OnRatingChangedListener ratingChangedListener;
        private OnRatingSelectedListener ratingSelectedListener;
        private OnFeedbackListener feedbackListener;

        public interface OnRatingChangedListener {
            void onRatingChanged(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        /**
         * Called once per first-stage submit, before the store page opens or the feedback stage
         * starts.
         */
        public interface OnRatingSelectedListener {
            void onRatingSelected(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface OnFeedbackListener {
            void onFeedback(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder frequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder ratingChangedListener(OnRatingChangedListener ratingChangedListener) {
            this.ratingChangedListener = ratingChangedListener;
            return this;
        }

        public Builder ratingSelectedListener(OnRatingSelectedListener ratingSelectedListener) {
            this.ratingSelectedListener = ratingSelectedListener;
            return this;
        }

        public Builder feedbackListener(OnFeedbackListener feedbackListener) {
            this.feedbackListener = feedbackListener;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this builder.
         */
        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
