/*
 * Binds NotificationItem rows as the messages of a single chat. Each row shows the body and a
 * time-or-date label, or a native ad when the package name is "facebookad". Rows have no click
 * handling. Each holder requests its own native ad in its constructor, and the ad's views are
 * added to the row when the load completes, separately from binding.
 */
package com.norlezo.unseenmessenger.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.unseenmessenger.R;
import com.norlezo.unseenmessenger.model.NotificationItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Chat Adapter - This adapter is responsible for showing Chat screen
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder> {

    /**
     * Read by position on every bind; the list is stored as passed.
     */
    private List<NotificationItem> items;

    public ChatListAdapter(List<NotificationItem> items) {
        // getItemId returns the position, so the stable ids mark slots, not messages.
        setHasStableIds(true);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means holders are only reused for the same position, and each
        // new position creates a holder and a native ad request.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        bindChatViewHolder(holder, position);
    }

    public void bindChatViewHolder(ChatViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        // Ad rows only toggle visibility, so their message and time views stay as inflated.
        if (item.getPackageName().equals("facebookad"))
            holder.showAd();
        else {

            holder.message.setText(item.getBody());

            String dataTime;
            // Index 0 is the yyyy.MM.dd day and index 1 is the time shown when that day is today.
            // Older days show the locale's short date, or today's date if the day fails to parse.
            String[] dateTime = item.getData().split("-");

            String currentDate = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
            if (dateTime[0].equals(currentDate)) {
                dataTime = dateTime[1];
            } else {
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                Date date = new Date();
                try {
                    date = simpleDateFormat.parse(dateTime[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dataTime = df.format(date);
            }

            holder.time.setText(dataTime);
        }
    }

    public ChatViewHolder createChatViewHolder(ViewGroup parent, int type) {
        // type is unused; every row shares chat_native_layout, which holds both the message views
        // and the ad container.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_native_layout, parent, false);
        return new ChatViewHolder(view);
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {

        LinearLayout adContainer;
        private NativeAd nativeAd;
        TextView message, time;
        ConstraintLayout constraintLayout;

        ChatViewHolder(final View view) {
            super(view);

            // Kept as a final local so the ad listener below can use it after the constructor
            // returns.
            final Context context = view.getContext();

            message = (TextView) view.findViewById(R.id.chat_message);
            time = (TextView) view.findViewById(R.id.chat_time);
            adContainer = (LinearLayout) view.findViewById(R.id.chat_native_ad_container);
            constraintLayout = (ConstraintLayout) view.findViewById(R.id.chat_constraint);

            // The placement id comes from a string resource. Loading starts at the end of the
            // constructor for every holder, whether or not its row is an ad.
            nativeAd = new NativeAd(context, context.getString(R.string.facebook_native_ad_id));
            nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }

                    // Looks up the same container the field already holds and assigns it again.
                    adContainer = (LinearLayout) view.findViewById(R.id.chat_native_ad_container);
                    LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.facebook_native_ad_layout, adContainer, false);
                    // Inflated without attaching to take the container's layout params. Each run
                    // of onAdLoaded() adds one more view.
                    adContainer.addView(adView);

                    ImageView icon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView title = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView media = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView social = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView body = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button button = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    title.setText(nativeAd.getAdTitle());
                    social.setText(nativeAd.getAdSocialContext());
                    body.setText(nativeAd.getAdBody());
                    button.setText(nativeAd.getAdCallToAction());

                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);

                    media.setNativeAd(nativeAd);

                    // The AdChoices icon goes into a container found in the row view, outside
                    // adView.
                    LinearLayout adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(title);
                    clickableViews.add(button);

                    // The whole container is registered as the ad view; only the title and the
                    // button are clickable.
                    nativeAd.registerViewForInteraction(adContainer, clickableViews);
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            nativeAd.loadAd();
        }

        void showAd() {
            // Hides the message layout and shows the ad container; bind never switches a holder
            // back.
            constraintLayout.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }
    }
}
