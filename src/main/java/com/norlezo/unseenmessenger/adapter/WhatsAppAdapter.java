/*
 * Fills the WhatsApp tab's list with stored notifications. Each row shows the sender title, the
 * message body, a coloured initial badge, and a time for today or a short date for older entries.
 * Rows are read from the caller's list on each bind, so the owning fragment refills that list and
 * notifies. A tap opens ChatActivity. A preference counter shared with the other chat lists
 * decides whether the holder's interstitial is shown before the chat.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhatsAppAdapter extends RecyclerView.Adapter<WhatsAppAdapter.WhatsAppViewHolder> {

  /**
   * The fragment's own list instance is kept here and never copied, so clearing and refilling it
   * in place keeps the adapter current.
   */
  private List<NotificationItem> items;

  public WhatsAppAdapter(List<NotificationItem> items) {
    // getItemId() returns the position, so these stable ids follow positions, not items.
    setHasStableIds(true);
    this.items = items;
  }

  @Override
  public void onBindViewHolder(final WhatsAppViewHolder holder, int position) {

    final NotificationItem notificationItem = items.get(position);

    holder.titleView.setText(notificationItem.getTitle());
    holder.messageView.setText(notificationItem.getBody());

    // When the title is null or empty, the badge letter is left untouched on this bind.
    if (notificationItem.getTitle() != null && notificationItem.getTitle().length() > 0) {
      holder.circleView.setText(notificationItem.getTitle().substring(0, 1).toUpperCase());
    }

    // The row position picks a badge colour by cycling through these six, e.g. position 10 gives
    // 10 % 6 = 4, the cyan circle.
    List<Drawable> drawables = new ArrayList<>();
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_purple));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_green));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_blue));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_orange));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_cyan));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_pink));

    holder.circleView.setBackground(drawables.get(position % 6));

    // Data follows "yyyy.MM.dd-HH:mm", so the part before the hyphen is the day and the part after
    // is the hour and minute.
    String[] splitDate = notificationItem.getData().split("-");

    String displayFormat = "";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    Date now = new Date();
    String displayDate = simpleDateFormat.format(now);
    // A day equal to today's, written in the same pattern, shows only the hour and minute; any
    // other day is parsed back and printed as a locale short date.
    if (splitDate[0].equals(displayDate)) {
      displayFormat = splitDate[1];
    } else {
      DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
      // dt starts as now, so a day string that cannot be parsed shows today's date rather than
      // failing.
      Date dt = now;
      try {
        dt = simpleDateFormat.parse(splitDate[0]);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      displayFormat = df.format(dt);
    }
    holder.timeView.setText(displayFormat);

    holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        SharedPreferences sharedPrefs=holder.context.getSharedPreferences("unseen", Context.MODE_PRIVATE);
        // The counter and its threshold are stored in the same "unseen" preferences and under the
        // same keys as in the Messenger list, so taps in both lists add to one count.
        int countEntry=sharedPrefs.getInt("chat_entry_count",0);

        // The threshold defaults to 3 when unset: counts 1 and 2 open the chat, and count 3 meets
        // the threshold.
        int adsFreq=sharedPrefs.getInt("chat_ads_frequency",3);

        countEntry++;


        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putInt("chat_entry_count",countEntry);
        editor.apply();

        if(countEntry>=adsFreq){
          // Each qualifying tap sets a new listener, so onAdClosed() always opens the chat for the latest
          // tapped item.
          holder.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
              // This path starts the chat only once the ad is closed, passing the title and
              // package name ChatActivity reads.
              Intent intent=new Intent(holder.context, ChatActivity.class);
              intent.putExtra("title", notificationItem.getTitle());
              intent.putExtra("packageName", notificationItem.getPackageName());
              holder.context.startActivity(intent);
            }

            @Override
            public void onAdOpened() {
            }
          });
          // Only this branch resets the count to 0. If isLoaded() is false, the chat opens directly and
          // the count is left high, so the next tap tries the ad again.
          if(holder.interstitialAd.isLoaded()){
            editor=sharedPrefs.edit();
            editor.putInt("chat_entry_count",0);
            editor.apply();

            holder.interstitialAd.show();
          }else{
            Intent intent=new Intent(holder.context, ChatActivity.class);
            intent.putExtra("title", notificationItem.getTitle());
            intent.putExtra("packageName", notificationItem.getPackageName());
            holder.context.startActivity(intent);
          }
        }
        else{

          // Below the threshold the chat opens straight away with the same extras.
          Intent intent=new Intent(holder.context, ChatActivity.class);
          intent.putExtra("title", notificationItem.getTitle());
          intent.putExtra("packageName", notificationItem.getPackageName());
          holder.context.startActivity(intent);
        }



      }
    });
  }


  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, as the stable-id setting in the constructor expects.
    return position;

  }

  public int getItemViewType(int position) {
    // Each position is its own view type, so RecyclerView recycles a holder only into the same
    // position.
    return position;
  }

  @Override
  public WhatsAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.whatsapp_list_layout, parent, false);

    return new WhatsAppViewHolder(v);
  }


  public static class WhatsAppViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView messageView;
    TextView timeView;
    TextView circleView;
    RelativeLayout relativeLayout;
    InterstitialAd interstitialAd;

    Context context;

    WhatsAppViewHolder(View itemView) {
      super(itemView);

      // The item view's context drives the drawables, the preferences, the ad and the activity
      // start.
      context=itemView.getContext();

      titleView = (TextView) itemView.findViewById(R.id.title);
      messageView = (TextView) itemView.findViewById(R.id.message);
      timeView = (TextView) itemView.findViewById(R.id.time);

      circleView = (TextView) itemView.findViewById(R.id.circle);
      relativeLayout = (RelativeLayout) itemView.findViewById(R.id.wa_relative);

      // A freshly built holder has no interstitial yet, so this creates one for the ad unit id in
      // resources and starts loading it. Until loading finishes, isLoaded() is false and taps skip
      // the ad.
      if(interstitialAd==null || !interstitialAd.isLoaded()){
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.inter_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
      }
    }
  }

}
