/*
 * Shows the WhatsApp tab: one row per title among stored notifications from the com.whatsapp
 * package, newest first. onCreate() loads the rows before onCreateView() wraps the list in a
 * WhatsAppAdapter. The listener given to MainActivity reloads from SQLite into that same list and
 * notifies the adapter.
 */
package com.norlezo.unseenmessenger.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlezo.unseenmessenger.MainActivity;
import com.norlezo.unseenmessenger.R;
import com.norlezo.unseenmessenger.adapter.WhatsAppAdapter;
import com.norlezo.unseenmessenger.model.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhatsAppFragment extends Fragment {

  /**
   * Shared by reference with WhatsAppAdapter, so it is refilled in place on every load.
   */
  private List<NotificationItem> notifications = new ArrayList<NotificationItem>();
  private RecyclerView.Adapter adapter;
  private TextView noTextView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_whatsapp, container, false);
    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
    noTextView = (TextView) rootView.findViewById(R.id.wa_no_text);
    // The empty text appears when the load in onCreate() found no WhatsApp rows.
    if (notifications.isEmpty()) {
      noTextView.setVisibility(View.VISIBLE);
    }

    recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
    recyclerView.setLayoutManager(layoutManager);

    DividerItemDecoration itemDecoration = new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(itemDecoration);

    adapter = new WhatsAppAdapter(notifications);
    recyclerView.setAdapter(adapter);

    MainActivity activity = (MainActivity) getActivity();
    // Registered once the adapter exists. Each call re-reads the table, shows or hides the empty
    // text, and refreshes the rows.
    activity.setWhatsAppListener(new MainActivity.WhatsAppListener() {
      @Override
      public void onChanged() {
        loadNotifications();
        noTextView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
      }
    });

    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    loadNotifications();
  }

  private void loadNotifications() {
    // The shared database is opened and closed within each load. The create statement makes the
    // query safe to run on a first launch.
    SQLiteDatabase db = getContext().openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE,null);

    db.execSQL("create table if not exists notifications(package_name varchar(50)," +
        "title varchar(250)," +
        "body varchar(1000)," +
        "time datetime default CURRENT_DATE );");
    // One row per title among this package's rows, newest first.
    String select = "select distinct * from notifications where package_name='com.whatsapp' group by title order by time desc;";

    // One row comes back per title, and SQLite supplies the body and time from one of that title's
    // stored rows.
    Cursor cursor = db.rawQuery(select, null);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");

    // Clearing instead of reassigning keeps the adapter bound to this list.
    notifications.clear();

    NotificationItem notificationItem;
    while (cursor.moveToNext()) {
      notificationItem = new NotificationItem();
      // Columns are taken by position: package name, title, body, time.
      notificationItem.setPackageName(cursor.getString(0));
      notificationItem.setTitle(cursor.getString(1));
      notificationItem.setBody(cursor.getString(2));

      // The time column is read as epoch milliseconds and formatted as "yyyy.MM.dd-HH:mm".
      // WhatsAppAdapter later splits that text on the hyphen.
      Date d = new Date(cursor.getLong(3));
      notificationItem.setData(simpleDateFormat.format(d));
      notifications.add(notificationItem);
    }
    cursor.close();
    db.close();
  }
}
