/*
 * Lists captured notifications from all packages in one tab, one row per package and title. The
 * rows come from the shared SQLite table that the per-app tabs also read. onCreate() loads them
 * into the notifications list before onCreateView() wraps that list in an AllListAdapter. The
 * listener given to MainActivity reloads the list on demand. Each load clears and refills the same
 * list object, so the adapter stays bound to it.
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
import com.norlezo.unseenmessenger.adapter.AllListAdapter;
import com.norlezo.unseenmessenger.model.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllFragment extends Fragment {

  private List<NotificationItem> notifications = new ArrayList<NotificationItem>();
  private RecyclerView.Adapter adapter;
  private TextView noTextView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_all, container, false);
    RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.all_recycler_view);
    noTextView = (TextView) rootView.findViewById(R.id.all_no_text);
    // onCreate() has already run the first load, which always adds the placeholder entry, so the
    // list holds at least one item here.
    if (notifications.isEmpty()) {
      noTextView.setVisibility(View.VISIBLE);
    }

    MainActivity activity = (MainActivity) getActivity();
    // The listener handed to MainActivity refills the list the adapter already holds, then updates
    // the empty text and redraws.
    activity.setAllListener(new MainActivity.AllListener() {
      @Override
      public void onChanged() {
        loadNotifications();
        noTextView.setVisibility(notifications.isEmpty()? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
      }
    });

    recyclerView.setHasFixedSize(true);
    // One vertical list with divider lines between rows.
    LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
    recyclerView.setLayoutManager(layoutManager);

    DividerItemDecoration itemDecoration = new DividerItemDecoration(rootView.getContext(), DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(itemDecoration);

    adapter = new AllListAdapter(notifications);
    recyclerView.setAdapter(adapter);

    return rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    loadNotifications();
  }

  private void loadNotifications() {
    // The database is opened on each load and closed at its end. The create statement lets the
    // query succeed even before any notification was stored.
    SQLiteDatabase db = getContext().openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE,null);

    db.execSQL("create table if not exists notifications(package_name varchar(50)," +
        "title varchar(250)," +
        "body varchar(1000)," +
        "time datetime default CURRENT_DATE );");
    // The package filter sits inside an SQL comment, so every package is included, one row per
    // package and title, newest first.
    String select = "select * from notifications group by package_name,title order by time desc /*having package_name='com.whatsapp'*/;";

    // With select * and group by, SQLite takes the body and time for each package and title group
    // from one of that group's rows.
    Cursor cursor = db.rawQuery(select, null);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");

    // The list is cleared rather than replaced, because the adapter keeps a reference to this
    // instance.
    notifications.clear();

    // The list always starts with a placeholder entry tagged "facebookad"
    NotificationItem notificationItem;
    notificationItem = new NotificationItem();
    notificationItem.setPackageName("facebookad");
    notificationItem.setTitle("facebookad");
    notificationItem.setBody("facebookad");
    Date d = new Date();

    // The placeholder carries the current time, so it is dated now whenever the list is loaded.
    notificationItem.setData(simpleDateFormat.format(d));
    notifications.add(notificationItem);

    while (cursor.moveToNext()) {
      notificationItem = new NotificationItem();
      // Columns are read by index in table order: package_name, title, body, time.
      notificationItem.setPackageName(cursor.getString(0));
      notificationItem.setTitle(cursor.getString(1));
      notificationItem.setBody(cursor.getString(2));
      // The time column is read as a long and treated as milliseconds since the epoch. It is then
      // formatted as "yyyy.MM.dd-HH:mm" for display.
      d = new Date(cursor.getLong(3));
      notificationItem.setData(simpleDateFormat.format(d));
      notifications.add(notificationItem);
    }
    cursor.close();
    db.close();
  }
}
