/*
 * Listens for posted notifications from four messaging packages and announces each arrival by
 * broadcast. It then copies the package, tag and title into a NotificationItem and passes that to
 * a per-app parser. The parser fills the body and returns whether the notification should be kept.
 * Kept items become a row in the notifications table of a local SQLite database. Per-app switches
 * read from shared preferences decide which parsers run.
 */
package com.norlezo.unseenmessenger.helper;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.norlezo.unseenmessenger.MainActivity;
import com.norlezo.unseenmessenger.model.NotificationItem;

public class NotificationReader14 extends NotificationListenerService
{
	/**
	 * Returns the last entry of the "android.textLines" array, trimmed. It returns "" when the
	 * array is missing or empty, or when its last entry is empty. For example, ["A: hi", " B: yo
	 * "] gives "B: yo".
	 */
	private String getLastTextLine(Notification notification)
    {
        CharSequence[] texts=notification.extras.getCharSequenceArray("android.textLines");
		String body="";
		if(texts!=null&&texts.length>0)
		{
			body=!TextUtils.isEmpty(texts[texts.length-1])?texts[texts.length-1].toString():"";
			body=body.trim();
		}
		return body;
	}

	/**
	 * There are three cases. With no tag and no text lines, the body is "android.text" (it stays
	 * null if that is absent) and the item is kept. With text lines and ticker text, the last line
	 * is parsed. Anything else, such as text lines without ticker text, is dropped.
	 */
	private boolean parseWhatsApp(NotificationItem item,Notification notification)
	{
		String body=getLastTextLine(notification);
		if(item.getTag()==null&&body.length()==0)
		{
			if(notification.extras.get("android.text")!=null)
				item.setBody(notification.extras.get("android.text").toString());
			return true;
		}
		else if(body.length()>0&&notification.tickerText!=null)
		{
			if(!item.getTitle().equals("WhatsApp")||!body.contains(":"))
			{
				item.setBody(body);
				return true;
			}
			// The last line has the form "sender: message".
			else
			{
				// The limit of 2 keeps later colons in the message, so "Ann: see 10:30" splits
				// into "Ann" and " see 10:30".
				String[] pieces=body.split(":",2);
				item.setTitle(pieces[0]);
				// Text after the last "@" becomes the title, text before it prefixes the body.
				int index=item.getTitle().lastIndexOf("@");
				// Worked example: the line "Ann @ Family: hi" gives the title "Ann @ Family" and
				// index 4, so the title becomes "Family" and the body "Ann: hi". The line "Ann:
				// hi" gives the title "Ann" and the body "hi". An "@" at position 0 is not split.
				if(index>0)
				{
					item.setTitle(item.getTitle().substring(index+1).trim());
					pieces[0]=pieces[0].substring(0,index).trim();
					body=pieces[0]+": "+pieces[1].trim();
				}
				else
					body=pieces[1].trim();
				item.setBody(body);
				return true;
			}
		}
		else
			return false;
	}

	/**
	 * Messenger notifications are always kept; the body falls back to "" when "android.text" is
	 * absent.
	 */
	private boolean parseMessenger(NotificationItem item,Notification notification)
	{
		item.setBody(notification.extras.get("android.text")!=null?notification.extras.get("android.text").toString():"");
		return true;
	}

	// Only notifications whose tag starts with "direct" are stored.
	private boolean parseInstagram(NotificationItem item,Notification notification)
	{
		if(item.getTag()!=null&&item.getTag().startsWith("direct"))
		{
			item.setBody(notification.extras.get("android.text")!=null?notification.extras.get("android.text").toString():"");
			return true;
		}
		else
			return false;
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
		super.onNotificationRemoved(sbn);
	}

	@Override
	public IBinder onBind(Intent i)
	{
		return super.onBind(i);
	}

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        Notification notification=sbn.getNotification();
		if(notification!=null)
		{
			// Notifications from any other package are ignored entirely, with no broadcast and no
			// row.
			if(sbn.getPackageName().equals("com.whatsapp")||sbn.getPackageName().equals("com.facebook.mlite")||sbn.getPackageName().equals("com.facebook.orca")||sbn.getPackageName().equals("com.instagram.android"))
			{
				// The broadcast goes out before parsing and regardless of the switches, so
				// receivers hear of every arrival from these packages, even from disabled apps.
				Intent intent=new Intent(MainActivity.packageName);
    			intent.putExtra("package_name",sbn.getPackageName());

    	        sendOrderedBroadcast(intent,null);

				SharedPreferences preference=getSharedPreferences("unseen",Context.MODE_PRIVATE);
				// Each switch defaults to true. When a package's switch is off, no branch below
				// matches, result stays false and nothing is stored.
				boolean messengerSwitch=preference.getBoolean("messenger_switch",true);
				boolean whatsappSwitch=preference.getBoolean("whatsapp_switch",true);
				boolean instagramSwitch=preference.getBoolean("instagram_switch",true);
				NotificationItem item=new NotificationItem();
		
            	item.setPackageName(sbn.getPackageName());
            	item.setTag(sbn.getTag());
            	if(notification.extras.get("android.title")!=null)
            		item.setTitle(notification.extras.get("android.title").toString());

				boolean result=false;
				if(whatsappSwitch&&sbn.getPackageName().equals("com.whatsapp"))
					result=parseWhatsApp(item,notification);
				else if(messengerSwitch&&(sbn.getPackageName().equals("com.facebook.mlite")||sbn.getPackageName().equals("com.facebook.orca")))
					result=parseMessenger(item,notification);
				else if(instagramSwitch&&sbn.getPackageName().equals("com.instagram.android"))
					result=parseInstagram(item,notification);
				if(result)
				{
					// Single quotes are doubled so the title and body stay inside their SQL string literals.
					String title=item.getTitle()!=null?item.getTitle().replace("'","''"):null;
					String body=item.getBody()!=null?item.getBody().replace("'","''"):null;
					// Values follow the table's column order. A null title or body is concatenated
					// as the text "null". The time column gets getPostTime() in milliseconds since
					// the epoch, so its current_time default is not used.
					String sql="insert into notifications values('"+item.getPackageName()+"','"+title+"','"+body+"','"+sbn.getPostTime()+"');";
					// The table is created first on every insert, so the first notification works
					// on a fresh database. Any failure is logged and that notification is dropped.
					try(SQLiteDatabase db=openOrCreateDatabase("bigstardb",Context.MODE_PRIVATE,null))
					{
						db.execSQL("create table if not exists notifications(package_name varchar(50),title varchar(250),body varchar(1000),time datetime default current_time );");
						db.execSQL(sql);
					}
					catch(Exception e)
					{
						Log.i("err",e.toString());
					}
		        }
        	}
		}
    }
}
