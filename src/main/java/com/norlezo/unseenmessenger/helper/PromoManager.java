/*
 * Loads a promotional dialog in the background from a fixed server and publishes it through static
 * fields. getInstance builds one shared instance; its constructor picks the store link prefix and
 * then starts an AsyncTask. On the worker thread, if a network is up, the task reads a text
 * descriptor to choose a version, an id and a URL, then downloads three images named after the id.
 * On the UI thread it compares the version with the activity's stored code and decides whether
 * promoReady becomes true. It then saves the version back to the activity, so readers should check
 * promoReady before using the images or promoUrl.
 */
package com.norlezo.unseenmessenger.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.norlezo.unseenmessenger.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class PromoManager
{
	/**
	 * Cleared at the start of each load; set only in applyResult, and only when all three bitmaps
	 * loaded.
	 */
	public static boolean promoReady;
	
	public static Bitmap mainImage;
	public static Bitmap yesImage;
	public static Bitmap noImage;
	
	/**
	 * Either a URL listed by the server or the store prefix plus promoId, depending on the
	 * descriptor format.
	 */
	public static String promoUrl;
	
	private String baseUrl="http://www.data.promo-server.example/promo/android/dialog/";
	private static String storeUrlPrefix;

	private MainActivity activity;	
	private static PromoManager instance;	
	private static int promoVersion;
	private static String promoId;

	/**
	 * Only the first caller's activity is kept; later calls return the same instance without
	 * loading again.
	 */
	public static PromoManager getInstance(MainActivity activity)
	{
		if(instance==null)
			instance=new PromoManager(activity);
		
		return instance;
	}
	
	private PromoManager(MainActivity activity)
	{
		this.activity=activity;
		resolveStoreUrl();
		startLoad();
	}

	/**
	 * Only an HTTP 200 answer counts as reachable, so a redirect status or any exception gives
	 * false. setFollowRedirects is static and applies to connections opened later.
	 */
	private static boolean isUrlReachable(String url)
	{
	    boolean res=false;
	    try
		{
		    // HEAD request without following redirects.
		    HttpURLConnection.setFollowRedirects(false);
		    HttpURLConnection con=(HttpURLConnection)new URL(url).openConnection();
		    con.setRequestMethod("HEAD");
		    if(con.getResponseCode()==HttpURLConnection.HTTP_OK)
			    res=true;
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	    return res;
	}
	
	/**
	 * Returns the body stream on HTTP 200 and null for other statuses. Non-HTTP URLs and
	 * connection errors surface as IOException.
	 */
	private InputStream openPromoStream(String url)throws IOException
	{
		InputStream is=null;
		URL imageUrl=new URL(url);
		URLConnection uc=imageUrl.openConnection();
		if(!(uc instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");
		
		try
		{
			HttpURLConnection hc=(HttpURLConnection)uc;
			hc.setAllowUserInteraction(false);
			hc.setInstanceFollowRedirects(true);
			hc.setRequestMethod("GET");
			hc.connect();
			if(hc.getResponseCode()==HttpURLConnection.HTTP_OK)
				is=hc.getInputStream();
		}
		catch(Exception ex)
		{
			throw new IOException("Error connecting");
		}
		return is;
	}
	
	private void startLoad()
	{
		promoReady=false;
		new PromoLoadTask().execute(null,null,null);
	}
	
	/**
	 * Returns null on any failure, including data BitmapFactory cannot decode.
	 */
	private Bitmap loadBitmap(String url)
	{
		InputStream is=null;
		Bitmap bmp=null;
		try
		{
			is=openPromoStream(url);
			if(is!=null)
			{
				bmp=BitmapFactory.decodeStream(is);
				is.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return bmp;
	}
	
	private boolean isNetworkAvailable()
	{
		ConnectivityManager conMgr=(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo=conMgr.getActiveNetworkInfo();
		
		return netInfo!=null&&netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * The default locale "de_DE" selects "unseen_de.txt", falling back to "unseen_en.txt" when
	 * that file is not reachable. If the first line is 0, the file holds the version, a skipped
	 * line, a count, then count URLs followed by count ids. Otherwise the first line is itself the
	 * version, and the next line is an id that is appended to the store prefix.
	 */
	private void loadPromoText()
	{
		String textUrl="";
		String localeName="unseen_"+Locale.getDefault().toString().substring(0,2)+".txt";
		textUrl=baseUrl+localeName;
		if(!isUrlReachable(textUrl))
			textUrl=baseUrl+"unseen_en.txt";
		
		try 
		{
	        URL url=new URL(textUrl);

			BufferedReader in=new BufferedReader(new InputStreamReader(url.openStream()));
			
			Random rand=new Random();
			
			ArrayList<String> promoUrls=new ArrayList<String>();
			ArrayList<String> promoIds=new ArrayList<String>();
			int n=Integer.parseInt(in.readLine());
			if(n==0)
			{
				promoVersion=Integer.parseInt(in.readLine());
				String line=in.readLine();
				// The line read just above is discarded; this read takes the count.
				line=in.readLine();
				int count=Integer.parseInt(line);
				int m;
				for(m=count;m>0;m--)
				{
					line=in.readLine();
					promoUrls.add(line);
				}
				for(m=count;m>0;m--)
				{
					line=in.readLine();
					promoIds.add(line);
				}
				// One index picks both lists so the URL and the id stay paired. A count of 0 makes
				// nextInt throw, which the catch below handles.
				n=rand.nextInt(promoUrls.size());
				promoId=promoIds.get(n);
				promoUrl=promoUrls.get(n);
			}
			else
			{
				promoVersion=n;
				promoId=in.readLine();
				promoUrl=storeUrlPrefix+promoId;
			}
			in.close();
		}
		catch(Exception e)
		{
			// A failed load keeps the stored version, so the user's choice and count stay.
			promoVersion=activity.getCode();
		}
	}
	
	private void loadImages()
	{
		// Without an id, no images load, so promoReady cannot become true.
		if(promoId==null||promoId.equals(""))
			return;
			
		String url=baseUrl+promoId+"_main.png";
		mainImage=loadBitmap(url);
		url=baseUrl+promoId+"_no.png";
		noImage=loadBitmap(url);
		url=baseUrl+promoId+"_yes.png";
		yesImage=loadBitmap(url);
	}
	
	// Uses the market scheme when the Play Store app is installed.
	private void resolveStoreUrl()
	{
		try
		{
			// Throws when the store package is not installed, which selects the web prefix
			// instead.
			activity.getPackageManager().getPackageInfo("com.android.vending",0);
			storeUrlPrefix="market://details?id=";
		}
		catch(Exception e)
		{
			storeUrlPrefix="http://play.google.com/store/apps/details?id=";
		}
	}
	
	private class PromoLoadTask extends AsyncTask<Void,Void,Void>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			applyResult(result);
		}

		/**
		 * Runs on the worker thread through doInBackground; nothing loads when no network is
		 * active.
		 */
		protected Void loadInBackground(Void... arg0)
		{
			if(isNetworkAvailable())
			{
				loadPromoText();
				loadImages();
			}
			return null;
		}
		
		protected void applyResult(Void result)
		{
			// The network is rechecked here; if it is gone, neither promoReady nor the stored code
			// changes.
			if(!isNetworkAvailable())
				return;
			// A new version resets the user's choice and count and is shown once its images exist.
			// The same version is shown again only while the choice type is 0 and the no count is
			// below 1.
			if(promoVersion!=activity.getCode())
			{
				activity.resetChoiceAndCount();
				if(mainImage!=null&&yesImage!=null&&noImage!=null)
					promoReady=true;
			}
			else if((activity.getChoiceType()==0)&&(activity.getNoCount()<1))
			{
				if(mainImage!=null&&yesImage!=null&&noImage!=null)
					promoReady=true;
			}
			// Storing the version makes the next load treat this promo as already seen.
			activity.setCode(promoVersion);
		}
	}
}
