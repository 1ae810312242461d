/*
 * Binds NotificationItem rows into a list with the same row format as AllListAdapter, minus the
 * source badge and ad rows: title, body, colored initial circle and a time-or-date label. Tapping
 * a row opens ChatActivity with the title and package name, after updating the click counter
 * shared with AllListAdapter in the "unseen" preferences. When the count reaches the stored
 * frequency and the holder's interstitial is loaded, the ad is shown first and the chat opens when
 * it closes. Each holder starts loading its own interstitial when it is created.
 */
package com.norlezo.unseenmessenger.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.unseenmessenger.ChatActivity;
import com.norlezo.unseenmessenger.R;
import com.norlezo.unseenmessenger.model.NotificationItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Adapter - This adapter is responsible for showing Instagram Messages screen
public class InstagramListAdapter extends RecyclerView.Adapter<InstagramListAdapter.InstagramViewHolder> {

    /**
     * Stored as given and read by position.
     */
    private List<NotificationItem> items;

    public InstagramListAdapter(List<NotificationItem> items) {
        // Ids equal positions, so stable ids follow slots rather than messages.
        setHasStableIds(true);

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each holder tied to one position, and each new
        // position costs a new holder and an interstitial request.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public InstagramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInstagramViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(InstagramViewHolder holder, int position) {
        bindInstagramViewHolder(holder, position);

    }

    /**
     * Rebuilds the six circle drawables and the date formatters on every bind.
     */
    public void bindInstagramViewHolder(final InstagramViewHolder holder, int position) {
        final NotificationItem item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.message.setText(item.getBody());

        // The initial is the upper-cased first character; a null or empty title leaves the circle
        // text unchanged.
        if (item.getTitle() != null && item.getTitle().length() > 0) {
            String substring = item.getTitle().substring(0, 1);
            holder.circle.setText(substring.toUpperCase());
        }

        List<Drawable> drawables = new ArrayList<>();
        // Add different color to circle
        drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_purple));
        drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_green));
        drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_blue));
        drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_orange));
        drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_cyan));
        drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_pink));

        // Colors cycle by position: position 7 gives 7 % 6 = 1, the green circle. From here on
        // position holds the color index.
        position = position % drawables.size();
        holder.circle.setBackground(drawables.get(position));

        // Show time
        String dataTime;
        // Index 0 is the yyyy.MM.dd day compared with today, and index 1 is the time shown for
        // same-day rows.
        String[] dateTime = item.getData().split("-");

        String currentDate = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        if (dateTime[0].equals(currentDate)) {
            dataTime = dateTime[1];
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            // Used if the day fails to parse, which makes the label today's short date.
            Date date = new Date();
            try {
                date = simpleDateFormat.parse(dateTime[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dataTime = df.format(date);
        }

        holder.time.setText(dataTime);

        // Onclick open the Chat Screen
        holder.relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same preferences file and keys as AllListAdapter, so taps on both lists
                // add to one counter; the frequency defaults to 3.
                SharedPreferences preferences = holder.context.getSharedPreferences("unseen", Context.MODE_PRIVATE);
                int entryCount = preferences.getInt("chat_entry_count", 0);
                int adsFrequency = preferences.getInt("chat_ads_frequency", 3);
                // Increase count by 1
                entryCount += 1;
                // Save the new count
                SharedPreferences.Editor editor = preferences.edit();
                // Saved before the check: starting from 0 with the default frequency, the third
                // tap is the first to try the ad.
                editor.putInt("chat_entry_count", entryCount);
                editor.apply();

                Intent intent = new Intent(holder.context, ChatActivity.class);
                // Check entry count with ads frequency
                if (entryCount >= adsFrequency) { // If satisfies then show interstitial ad
                    // Listener that opens the chat from the ad
                    holder.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdClosed() {
                            // Opens the chat once the interstitial is closed, in place of the
                            // direct start that the return below skips.
                            Intent intent = new Intent(holder.context, ChatActivity.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("packageName", item.getPackageName());
                            // Start chat activity intent
                            holder.context.startActivity(intent);
                        }

                        @Override
                        public void onAdOpened() {
                        }
                    });
                    // Check whether the ad is ready
                    if (holder.interstitialAd.isLoaded()) {
                        // Reset ads count to 0
                        SharedPreferences.Editor editor1 = preferences.edit();
                        // The count is reset only when the ad is shown. If the ad is not loaded,
                        // the count stays above the threshold and each later tap tries again.
                        editor1.putInt("chat_entry_count", 0);
                        editor1.apply();
                        // Show the ad
                        holder.interstitialAd.show();
                        return;
                    }
                }
                // Reached when the count is below the threshold or no ad is ready.
                intent.putExtra("title", item.getTitle());
                intent.putExtra("packageName", item.getPackageName());
                // Start chat activity intent
                holder.context.startActivity(intent);
            }
        });
    }

    public InstagramViewHolder createInstagramViewHolder(ViewGroup parent, int type) {
        // type is ignored, and every row uses instagram_list_layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instagram_list_layout, parent, false);
        return new InstagramViewHolder(view);
    }

    public static class InstagramViewHolder extends RecyclerView.ViewHolder {

        Context context;
        InterstitialAd interstitialAd;
        TextView title, message, time, circle;
        RelativeLayout relative;

        InstagramViewHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.ins_title);
            message = (TextView) itemView.findViewById(R.id.ins_message);
            time = (TextView) itemView.findViewById(R.id.ins_time);
            circle = (TextView) itemView.findViewById(R.id.ins_circle);
            relative = (RelativeLayout) itemView.findViewById(R.id.ins_relative);

            // Interstitial Ad load
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                // The field is null in a fresh holder, so the check above always passes and each
                // holder requests its own interstitial using the ad unit id from a string
                // resource.
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getString(R.string.inter_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }
}
