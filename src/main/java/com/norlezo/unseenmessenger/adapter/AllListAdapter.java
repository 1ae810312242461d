/*
 * Binds a list of NotificationItem rows into a RecyclerView for the mixed message list, and sends
 * taps to ChatActivity. Each row shows the title, the body, a colored circle with the first
 * letter, a source badge chosen from the package name, and a time-or-date label. Rows whose
 * package name is "facebookad" swap their content for a native ad. Every holder starts its own
 * interstitial and native ad loads when it is created. Taps share a click counter with
 * InstagramListAdapter in the "unseen" SharedPreferences, and once the counter reaches the stored
 * frequency a loaded interstitial is shown first and the chat opens when it closes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlezo.unseenmessenger.ChatActivity;
import com.norlezo.unseenmessenger.R;
import com.norlezo.unseenmessenger.model.NotificationItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Adapter - This adapter is responsible for showing All Messages screen
public class AllListAdapter extends RecyclerView.Adapter<AllListAdapter.AllViewHolder> {

    /**
     * Read by position on every call; the list is stored as passed, so the owner's changes only
     * appear after the adapter is notified.
     */
    private List<NotificationItem> items;

    public AllListAdapter(List<NotificationItem> items) {
        // Stable ids are declared, but getItemId returns the position, so an id follows the slot
        // rather than the message in it.
        setHasStableIds(true);

        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type. RecyclerView reuses holders only within a type, so a
        // holder is only rebound to its own position, and each new position gets a fresh holder
        // with its own ad loads.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAllViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AllViewHolder holder, int position) {
        bindAllViewHolder(holder, position);

    }

    /**
     * Fills one holder from items[position]. It runs on every bind, so the drawables and date
     * formatters below are rebuilt each time a row scrolls into view.
     */
    public void bindAllViewHolder(final AllViewHolder holder, int position) {
        final NotificationItem item = items.get(position);

        // Ad rows are switched to the ad container here, but the text, circle, badge and time
        // below are still set on the hidden views.
        if (item.getPackageName() != null)
            if (item.getPackageName().equals("facebookad"))
                holder.showAd();

        holder.title.setText(item.getTitle());
        holder.message.setText(item.getBody());

        // A null or empty title leaves the circle text unchanged.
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

        // The six colors cycle by position: position 8 gives 8 % 6 = 2, the blue circle. After
        // this line position holds the color index, not the row index.
        position = position % drawables.size();
        holder.circle.setBackground(drawables.get(position));

        //Show app name and time
        switch (item.getPackageName()) {
            // Three known package names, two of which share one label, set the badge text and
            // color; any other name leaves the badge as inflated.
            case "com.whatsapp":
                holder.appName.setText("WhatsApp");
                holder.appName.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.rectangle_green));
                break;
            case "com.facebook.mlite":
            case "com.facebook.orca":
                holder.appName.setText("Messenger");
                holder.appName.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.rectangle_blue));
                break;
            case "com.instagram.android":
                holder.appName.setText("Instagram");
                holder.appName.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.rectangle_red));
                break;
        }

        String dataTime;
        // getData() is read as "<yyyy.MM.dd>-<time>": index 0 is the day and index 1 is the text
        // shown for today's messages.
        String[] dateTime = item.getData().split("-");

        String currentDate = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // Same-day messages show the time part; older ones show the day reformatted as the
        // locale's short date.
        if (dateTime[0].equals(currentDate)) {
            dataTime = dateTime[1];
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            // Fallback used if parsing fails, so the label then shows today's short date.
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
                // The counter and frequency live in the "unseen" preferences file and are shared
                // with InstagramListAdapter, so taps in either list count toward the same ad; the
                // frequency defaults to 3.
                SharedPreferences preferences = holder.context.getSharedPreferences("unseen", Context.MODE_PRIVATE);
                int entryCount = preferences.getInt("chat_entry_count", 0);
                int adsFrequency = preferences.getInt("chat_ads_frequency", 3);
                // Increase count by 1
                entryCount += 1;
                // Save the new count
                SharedPreferences.Editor editor = preferences.edit();
                // The count is saved before the ad check. With the defaults, taps 1 and 2 open the
                // chat directly, and tap 3 reaches 3 >= 3 and shows the ad if one is loaded.
                editor.putInt("chat_entry_count", entryCount);
                editor.apply();

                // Used only on the path without an ad; onAdClosed builds its own intent.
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
                            // The chat opens only after the interstitial is dismissed, so this
                            // listener has to be set before show().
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
                        // The count is reset only when an ad is actually shown. If no ad is loaded
                        // yet, the count keeps rising and every later tap retries until one is
                        // ready.
                        editor1.putInt("chat_entry_count", 0);
                        editor1.apply();
                        // Show the ad
                        holder.interstitialAd.show();
                        // Returns so the chat is not started here; onAdClosed starts it instead.
                        return;
                    }
                }
                // ChatActivity receives the title and the package name as extras.
                intent.putExtra("title", item.getTitle());
                intent.putExtra("packageName", item.getPackageName());
                // Start chat activity intent
                holder.context.startActivity(intent);
            }
        });
    }

    /**
     * type is ignored, and every row inflates the same all_list_layout.
     */
    public AllViewHolder createAllViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_list_layout, parent, false);
        return new AllViewHolder(view);
    }

    /**
     * Holds the row views plus the two ad objects that each row owns. Both ads start loading in
     * the constructor.
     */
    public static class AllViewHolder extends RecyclerView.ViewHolder {

        Context context;
        LinearLayout adContainer;
        private NativeAd nativeAd;
        InterstitialAd interstitialAd;
        TextView title, message, time, circle, appName;
        RelativeLayout relative;
        LinearLayout titleMessage;

        AllViewHolder(final View itemView) {
            super(itemView);

            context = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.all_title);
            message = (TextView) itemView.findViewById(R.id.all_message);
            time = (TextView) itemView.findViewById(R.id.all_time);
            circle = (TextView) itemView.findViewById(R.id.all_circle);
            appName = (TextView) itemView.findViewById(R.id.all_app_name);
            relative = (RelativeLayout) itemView.findViewById(R.id.all_relative);
            titleMessage = (LinearLayout) itemView.findViewById(R.id.all_title_msg);

            adContainer = (LinearLayout) itemView.findViewById(R.id.main_native_ad_container);

            // Interstitial Ad load
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(context.getString(R.string.inter_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            // Create the native Facebook ad and fill the ad container when it arrives
            nativeAd = new NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
            // Fills adContainer once the ad arrives. Only onAdLoaded does anything, so a failed
            // load leaves the container empty.
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd != null) {
                        // Drops any earlier view registration before registerViewForInteraction
                        // below binds the ad again.
                        nativeAd.unregisterView();
                    }

                    // Add the Ad view into the ad container
                    LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_layout_main, adContainer, false);
                    // Inflated against adContainer without attaching so it gets the container's
                    // layout params, then added here. Each run of onAdLoaded() adds one more view.
                    adContainer.addView(adView);

                    ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text
                    adTitle.setText(nativeAd.getAdTitle());
                    adSocialContext.setText(nativeAd.getAdSocialContext());
                    adBody.setText(nativeAd.getAdBody());
                    adCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and Display the ad icon
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                    // Download and Display the cover image
                    adMedia.setNativeAd(nativeAd);
                    // Add the Adchoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
                    // The AdChoices container is looked up from the whole row, not from adView.
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                    // Register the Title and CTA button to listen for clicks
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adCallToAction);
                    // adContainer is registered as the ad view, but only the title and the
                    // call-to-action button trigger the ad's click handling.
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            nativeAd.loadAd();
        }

        void showAd() {
            // Hides the title and message block and shows the native ad container in its place;
            // nothing switches a holder back.
            titleMessage.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }

    }
}
