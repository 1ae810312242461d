/*
 * Binds stored notification items to rows of a chat list. Each row shows a title, a body, a
 * coloured badge with the title's first letter, and either a time or a short date, and a tap on
 * the row opens ChatActivity. onBindViewHolder reads each item from the list handed to the
 * constructor, so the owner must change that list and call a notify method for the rows to update.
 * Taps raise a counter kept in the "unseen" preferences. When the counter reaches a stored
 * threshold, the holder's interstitial is shown first and the chat opens after it closes.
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

public class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.MessengerViewHolder> {

  /**
   * Held by reference and never copied here, so a fragment that clears and refills this same list
   * only needs notifyDataSetChanged() to redraw.
   */
  private List<NotificationItem> items;

  public MessengerAdapter(List<NotificationItem> items) {
    // Stable ids come from getItemId(), which returns the position, so an item's id changes
    // whenever rows shift.
    setHasStableIds(true);
    this.items = items;
  }

  @Override
  public void onBindViewHolder(final MessengerViewHolder holder, int position) {

    final NotificationItem notificationItem = items.get(position);

    holder.titleView.setText(notificationItem.getTitle());
    holder.messageView.setText(notificationItem.getBody());

    // A null or empty title skips this, so the badge text for that row is not set on this bind.
    if (notificationItem.getTitle() != null && notificationItem.getTitle().length() > 0) {
      holder.circleView.setText(notificationItem.getTitle().substring(0, 1).toUpperCase());
    }

    // All six circle drawables are loaded on every bind, and the row position picks one in turn:
    // position 7 gives 7 % 6 = 1, the green circle.
    List<Drawable> drawables = new ArrayList<>();
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_purple));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_green));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_blue));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_orange));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_cyan));
    drawables.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_pink));
    holder.circleView.setBackground(drawables.get(position % 6));


    // getData() holds "yyyy.MM.dd-HH:mm" as the fragments format it, so splitting on "-" puts the
    // day in [0] and the hour and minute in [1].
    String[] splitDate = notificationItem.getData().split("-");

    String displayFormat = "";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    Date now = new Date();
    String displayDate = simpleDateFormat.format(now);
    // The stored day is compared as text with today's day in the same pattern; on a match only the
    // time part, such as 14:30, is shown.
    if (splitDate[0].equals(displayDate)) {
      displayFormat = splitDate[1];
    } else {
      DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
      // If parsing fails, the exception is printed and dt keeps the current time, so today's short
      // date is shown instead.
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
        // The count is raised and saved before the threshold test, so it also grows on taps that
        // open the chat directly.
        int countEntry=sharedPrefs.getInt("chat_entry_count",0);

        // With the default of 3, the first two taps save counts 1 and 2 and open the chat at once,
        // and the third reaches 3 and tries the ad.
        int adsFreq=sharedPrefs.getInt("chat_ads_frequency",3);

        countEntry++;


        SharedPreferences.Editor editor=sharedPrefs.edit();
        editor.putInt("chat_entry_count",countEntry);
        editor.apply();

         if(countEntry>=adsFreq){
           // The listener is replaced on each tap past the threshold, so its onAdClosed() opens the chat
           // for the item tapped last.
           holder.interstitialAd.setAdListener(new AdListener() {
             @Override
             public void onAdLoaded() {
             }

             @Override
             public void onAdFailedToLoad(int errorCode) {
             }

             @Override
             public void onAdClosed() {
               // The chat is started from the close callback, so it appears only after the user
               // dismisses the ad.
               Intent intent=new Intent(holder.context, ChatActivity.class);
               intent.putExtra("title", notificationItem.getTitle());
               intent.putExtra("packageName", notificationItem.getPackageName());
               holder.context.startActivity(intent);
             }

             @Override
             public void onAdOpened() {
             }
           });
           // The counter is reset only on this path. When isLoaded() returns false, the chat opens at
           // once and the count stays at or above the threshold, so the next tap tries again.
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

           // Below the threshold no ad is involved; the chat receives the same "title" and
           // "packageName" extras as on the other two paths.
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
    // The id is the row position, which matches the stable-id setting made in the constructor.
    return position;

  }

  public int getItemViewType(int position) {
    // Returning the position gives every row its own view type, so RecyclerView reuses a holder
    // only for a row at the same position.
    return position;
  }

  @Override
  public MessengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.messenger_list_layout, parent, false);

    return new MessengerViewHolder(v);
  }


  public static class MessengerViewHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    TextView messageView;
    TextView timeView;
    TextView circleView;
    RelativeLayout relativeLayout;

    InterstitialAd interstitialAd;

    Context context;

    MessengerViewHolder(View itemView) {
      super(itemView);

// This context is used for the drawables, the preferences, starting ChatActivity and building the
// interstitial.
context=itemView.getContext();
      titleView = (TextView) itemView.findViewById(R.id.msg_title);
      messageView = (TextView) itemView.findViewById(R.id.msg_message);
      timeView = (TextView) itemView.findViewById(R.id.msg_time);
      circleView = (TextView) itemView.findViewById(R.id.msg_circle);
      relativeLayout=(RelativeLayout)itemView.findViewById(R.id.msg_relative);

      // interstitialAd is still null when the constructor runs, so each new holder builds an
      // interstitial with the ad unit id from resources and requests an ad. isLoaded() in the
      // click handler stays false until that request finishes.
      if(interstitialAd==null || !interstitialAd.isLoaded()){
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.inter_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
      }
    }
  }

}
