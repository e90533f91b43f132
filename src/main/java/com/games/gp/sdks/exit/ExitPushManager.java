/*
 * Fetches exit-promotion data on a background thread, keeps the entries whose link is not an
 * installed package, and preloads their images. getCurPushItem picks the entry to show, using the
 * last shown id stored in SharedPreferences. canShowExit agrees only when that entry's image is
 * already on hand without a download. exitGame then either ends the process or shows ExitDialog
 * and saves the entry's id. Initialize must run first, since it sets mContext and mDownloader,
 * which the other methods use.
 */
package com.games.gp.sdks.exit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitPushManager
{
	private Context mContext = null;
	private ImageDownloader mDownloader = null;
	private ExitPushData mPushData;
	/**
	 * -1 until read. getLastPushItemId replaces it with the stored value, which defaults to 0.
	 */
	private int mLastPushItemId = -1;
	/**
	 * The choice cached by getCurPushItem. Only RefreshData clears it.
	 */
	private ExitPushItem mCurPushItem = null;
	
	private static ExitPushManager _instance;
	public static ExitPushManager getInstance()
	{
		if(_instance == null)
			_instance = new ExitPushManager();
		return _instance;
	}
	
	private ExitPushManager(){}
	
	public void Initialize(Context context)
	{
		mContext = context;
		mDownloader = new ImageDownloader(mContext);
		// Fetching and parsing run on a worker thread, so getData returns null until mPushData is
		// assigned there.
		new Thread(new Runnable() {
			
			@Override
			public void run()
			{
				mPushData = new ExitPushData();
				mPushData.items = new ArrayList<ExitPushItem>();
				// ADNet returns raw JSON text. A parse error jumps to the outer catch, keeping any
				// entries added so far.
				String jsonText = ADNet.getInstance().GetExitData();
				JSONObject json;
				try
				{
					json = new JSONObject(jsonText);
					if(!json.has("data"))
						return;
					json = json.optJSONObject("data");
					if(json == null)
						return;
					
					//解析images
					if(json.has("images"))
					{
						try
						{
							JSONObject imagesJson = json.optJSONObject("images");
							if(imagesJson != null)
							{
								Iterator<String> it = imagesJson.keys();
								if(it != null)
								{
									while(it.hasNext())
									{
										String idStr = it.next();
										JSONObject dataJson = imagesJson.optJSONObject(idStr);
										
										int id = 0;
										try
										{
											// A non-numeric key leaves the id at 0.
											id =Integer.parseInt(idStr);
										}catch(Exception e){}
										ExitPushItem item = ExitPushItem.Parse(id, dataJson);
									
										if(item == null)
											continue;
										// linkUrl is checked as a package name, and entries
										// already installed are left out.
										if(Tools.isInstall(mContext, item.linkUrl))
											continue;
										mPushData.items.add(item);
									}
								}
							}
							
							// Starts warming the chosen entry's image once the images block is
							// parsed, before mores is read.
							new Thread(new Runnable() {
								@Override
								public void run()
								{
									ExitPushItem curItem = getCurPushItem();
									if(curItem == null)
										return;
									Bitmap bitmap = mDownloader.getPic(curItem.imgUrl);
									if(bitmap != null)
									{
										// Only the download's effect in ImageDownloader is wanted,
										// so the returned bitmap is released at once.
										bitmap.recycle();
									}
								}
							}).start();
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					//解析more
					if(json.has("mores"))
					{
						try
						{
							JSONArray array = json.optJSONArray("mores");
							for(int i=0;i<array.length(); i++)
							{
								JSONObject itemJson = array.getJSONObject(i);
								// Entries from mores take their array index as id and go into the
								// same items list.
								ExitPushItem item = ExitPushItem.Parse(i, itemJson);
								if(item == null)
									continue;
								if(Tools.isInstall(mContext, item.linkUrl))
									continue;
								mPushData.items.add(item);
								// Downloads on this worker thread. A failed first attempt gets one
								// retry on its own thread.
								Bitmap bitmap = mDownloader.getPic(item.imgUrl);
								if(bitmap != null)
								{
									bitmap.recycle();
								}
								else
								{
									final ExitPushItem _item = item;
									new Thread(new Runnable() {
										@Override
										public void run()
										{
											Bitmap bitmap = mDownloader.getPic(_item.imgUrl);
											if(bitmap != null)
											{
												bitmap.recycle();
											}
										}
									}).start();
								}
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				
				}catch(Exception e)
				{
					
				}
				
				// Runs after a parse failure too (only the early returns skip it), so it warms the
				// image for whatever item was chosen.
				ExitPushItem curItem = getCurPushItem();
				if(curItem == null)
					return;
				Bitmap bitmap = mDownloader.getPic(curItem.imgUrl);
				if(bitmap != null)
				{
					bitmap.recycle();
				}
			}
		}).start();
	}
	
	public void OnClick(ExitPushItem item)
	{
		final String url = item.linkUrl;
		if(url.startsWith("http"))
		{
			Tools.callWebBrowser(mContext, url);
		}
		else if(url.startsWith("www"))
		{
			Tools.callWebBrowser(mContext, url);
		}
		else
		{
			Uri uri = Uri.parse("market://details?id=" + url);
	         Tools.startIntent(mContext, uri, "com.android.vending");
		}
	}
	
	public void RefreshData()
	{
		if(mPushData == null)
			return;
		// Returns early only when both lists are absent. Each list present is then pruned on its
		// own.
		if(mPushData.items == null && mPushData.mores == null)
			return;
		if(mPushData.items != null)
		{
			// Installed entries are gathered first and removed after the loop, so the index walk
			// is not disturbed.
			ArrayList<ExitPushItem> dels = new ArrayList<ExitPushItem>();
			
			for(int i=0;i<mPushData.items.size();i++)
			{
				ExitPushItem _item = mPushData.items.get(i);
				if(Tools.isInstall(mContext, _item.linkUrl))
					dels.add(_item);
			}
			if(dels.size() > 0)
				mPushData.items.removeAll(dels);
			// An installed current item is dropped, so the next exit chooses again.
			if(dels.contains(mCurPushItem))
				mCurPushItem = null;
		}
		
		if(mPushData.mores != null)
		{
			ArrayList<ExitPushItem> dels = new ArrayList<ExitPushItem>();
			
			for(int i=0;i<mPushData.mores.size();i++)
			{
				ExitPushItem _item = mPushData.mores.get(i);
				if(Tools.isInstall(mContext, _item.linkUrl))
					dels.add(_item);
			}
			
			if(dels.size() > 0)
				mPushData.mores.removeAll(dels);
		}
	}
	
	public int getLastPushItemId()
	{
		// Only a positive value is kept in memory, so a stored 0 makes each call read
		// SharedPreferences again.
		if(mLastPushItemId > 0)
			return mLastPushItemId;
		SharedPreferences sp = mContext.getSharedPreferences("exit_push", Context.MODE_PRIVATE);
		mLastPushItemId = sp.getInt("exit_push_last_id", 0);
		return mLastPushItemId;
	}
	
	public void setLastPushItemId(int id)
	{
		SharedPreferences sp = mContext.getSharedPreferences("exit_push", Context.MODE_PRIVATE);
		// commit writes the value before returning.
		sp.edit().putInt("exit_push_last_id", id).commit();
	}
	
	public ExitPushData getData()
	{
		return mPushData;
	}
	
	/**
	 * Chooses the first item, in list order, whose id is greater than the last shown id; if none
	 * is greater, it wraps to the first item. The choice is cached until RefreshData finds it installed.
	 */
	public ExitPushItem getCurPushItem()
	{
		if(mCurPushItem != null)
			return mCurPushItem;
		if(mPushData == null || mPushData.items == null || mPushData.items.size() == 0)
		{
			return null;
		}
		else
		{
			// For ids 3, 7 and 9 in list order, a last id of 7 picks 9. A last id of 9 finds none
			// greater and wraps to 3.
			int lastPushId = getLastPushItemId();
			for(int i=0;i<mPushData.items.size();i++)
			{
				ExitPushItem item = mPushData.items.get(i);
				if(item.id > lastPushId)
				{
					mCurPushItem =  item;
					return item;
				}
			}
			mCurPushItem = mPushData.items.get(0);
			return mCurPushItem;
		}
	}
	
	public boolean canShowExit()
	{
		// Needs the image on hand through getPicWithoutDownload, so the exit path never waits for
		// a download. The bitmap is released because exitGame fetches it again.
		ExitPushItem curItem = getCurPushItem();
		if(curItem == null)
			return false;
		if(mDownloader == null)
			return false;
		if(mPushData == null)
			return false;
		if(TextUtils.isEmpty(curItem.linkUrl))
			return false;
		if(TextUtils.isEmpty(curItem.imgUrl))
			return false;
		Bitmap bitmap = mDownloader.getPicWithoutDownload(curItem.imgUrl);
		if(bitmap == null)
			return false;
		else
		{
			bitmap.recycle();
			return true;
		}
	}

	public void exitGame()
	{
		// With nothing ready to show, the process ends at once.
		if(!canShowExit())
		{
			System.exit(0);
			return;
		}
		final ExitPushItem curItem = getCurPushItem();
		new ExitDialog(mContext,curItem, mDownloader.getPicWithoutDownload(curItem.imgUrl)).show();
		// The id is saved after the dialog is shown, so a later search for an entry starts past
		// this one. mCurPushItem itself stays cached until RefreshData finds it installed.
		setLastPushItemId(curItem.id);
	}
}
