/*
 * Shows a full-screen list of promoted games, each row with an icon, a title, a description and a
 * button that opens the game's store page. show() loads the list from AdSDKApi.getAllPushDatas. If
 * the list is empty, it reports no data to the callback, logs "no fill" and dismisses. Otherwise
 * it logs the display, builds the layout in InitUI and attaches ExitMoreAdapter. The adapter
 * builds rows in code and reuses them through the view tag. It takes each icon from a per-URL
 * entry, from ImageDownloader or from a background download, which posts to a main-thread handler
 * that rebinds the rows.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing but the callback and context is set in the constructor. items, downloader, mAdapter and
 * mDisplayMetrics stay null until show() finds data.
 */
public class ExitMoreDialog extends Dialog
{
	private Context mContext = null;
	private List<GameShowData> items = null;
	private ImageDownloader downloader = null;
	private ListView mListView = null;
	private ExitMoreAdapter mAdapter = null;
	private DisplayMetrics mDisplayMetrics = null;
	/**
	 * Icon edge in pixels for a 720-pixel-wide screen. show() rescales this field in place before
	 * any row is built.
	 */
	private int iconSize = 136;
	private OnResultListener mIntallListener = null;
	/**
	 * May be null. Only the no-data path of show() calls it.
	 */
	private AdResultCallback mCallback;
	
	
	
	public ExitMoreDialog(Context context, AdResultCallback callback) 
	{
		// A translucent, fullscreen theme with no title bar, so the view from InitUI covers the
		// whole window.
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Logger.e("Show App wall");
		mCallback = callback;
		mContext = context;
	}

	@Override
	public void show()
	{
		super.show();
		DataCenter.setIsVideoPlaying(false);
		items = AdSDKApi.getAllPushDatas();
		// A null or empty list ends show() right after super.show(), so the dialog is dismissed
		// before any content view is set.
		if(items == null || items.size() == 0)
		{
			Logger.e("app wall no data");
			if(mCallback != null)
				mCallback.OnNoData(PushType.Video.value);
			AdLogManager.sendNotAdLog("gp_wall", -1, "no fill");
			dismiss();
			return;
		}
		AdLogManager.sendNotAdLog("gp_wall", -1, "display");
		downloader = new ImageDownloader(mContext);
		mAdapter = new ExitMoreAdapter();
		// InitUI reads mDisplayMetrics for its heights, so this must be set first.
		mDisplayMetrics = mContext.getResources().getDisplayMetrics();
		InitUI();
		
		// scale the icon from a 720px-wide baseline
		iconSize = (int)(mDisplayMetrics.widthPixels/720.0f*iconSize);
		// iconSize is set before the adapter is attached because getView sizes each new icon from
		// it. On a 1080-pixel-wide screen, 1080/720*136 gives 204.
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}
	
	/**
	 * Holder kept as the row's tag, so a recycled row reaches its views without searching the
	 * hierarchy.
	 */
	class ExitMoreAdapterItem
	{
		public ImageView imgIcon;
		public TextView tvReward;
		public TextView tvTitle;
		public TextView tvDesc;
		public Button btnDown;
		public RelativeLayout rlContent;
	}
	
	/**
	 * Cache entry per icon URL. It keeps the loaded bitmap and a flag that stops a second download
	 * from starting.
	 */
	class ExitMoreAdapterTmp
	{
		public Bitmap bitmap;
		public boolean isDownloading = false;
	}
	
	/**
	 * Reads rows from the dialog's items list. That list must be non-null before the adapter is
	 * attached, because getCount reads its size.
	 */
	class ExitMoreAdapter extends BaseAdapter
	{
		private static final int MSG_IMG_DOWNLAOD_FINISH = 1;
		/**
		 * Keyed by icon URL. An entry with a null bitmap and isDownloading set marks a download in
		 * progress.
		 */
		private Map<String, ExitMoreAdapterTmp> imageCaches = Collections.synchronizedMap(new HashMap<String, ExitMoreAdapterTmp>());
		/**
		 * Bound to the main looper so worker threads never touch views; they only post a message
		 * here.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if(msg.what == MSG_IMG_DOWNLAOD_FINISH)
				{
					// arg1 is the position that was bound when the download started. The item and
					// entry checks only gate the rebind.
					int pos = msg.arg1;
					GameShowData data = items.get(pos);
					if(data == null)
						return;
					ExitMoreAdapterTmp tmp = (ExitMoreAdapterTmp)msg.obj;
					if(tmp == null)
						return;
					// The rows are bound again, so the icon shows on whichever row now shows its
					// item, and not on a row recycled for another item meanwhile.
					notifyDataSetChanged();
				}
			}
			
		};
		
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// An out-of-range position gives null instead of throwing.
			if(position >= 0 && position < items.size())
			{
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ExitMoreAdapterItem item = null;
			final GameShowData data = items.get(position);
			// A row is built only when ListView has none to recycle. Ids 1 to 6 are local to the
			// row and serve the RelativeLayout rules below.
			if(convertView == null)
			{
				item = new ExitMoreAdapterItem();
				item.rlContent = new RelativeLayout(mContext);
				item.rlContent.setBackgroundColor(Color.WHITE);
				item.rlContent.setPadding(10, 10, 10, 10);
				LayoutParams rlContentParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				item.rlContent.setLayoutParams(rlContentParam);
				
				//icon
				item.imgIcon = new ImageView(mContext);
				item.imgIcon.setId(1);
				LayoutParams imgIconParam = new LayoutParams(iconSize, iconSize);
				imgIconParam.addRule(RelativeLayout.CENTER_VERTICAL);
				imgIconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				item.imgIcon.setLayoutParams(imgIconParam);
				item.rlContent.addView(item.imgIcon);
				
				//btndown
				item.btnDown = new Button(mContext);
				item.btnDown.setId(3);
				item.btnDown.setBackgroundResource(Utils.getId(mContext, "pj_blue_btn_style", "drawable"));
				LayoutParams btnDownParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				btnDownParam.addRule(RelativeLayout.CENTER_VERTICAL);
				btnDownParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				item.btnDown.setLayoutParams(btnDownParam);
				item.rlContent.addView(item.btnDown);
				
				//llCenter
				LinearLayout llCenter = new LinearLayout(mContext);
				llCenter.setOrientation(LinearLayout.VERTICAL);
				llCenter.setId(2);
				LayoutParams llCenterParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				// The text column sits between the icon (id 1) and the button (id 3), and its top
				// and bottom follow the icon, so its height equals iconSize.
				llCenterParam.addRule(RelativeLayout.LEFT_OF, 3);
				llCenterParam.addRule(RelativeLayout.RIGHT_OF,1);
				llCenterParam.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
				llCenterParam.addRule(RelativeLayout.ALIGN_TOP, 1);
				llCenterParam.setMargins(10, 0, 10, 0);
				llCenter.setLayoutParams(llCenterParam);
				item.rlContent.addView(llCenter);
				
				//title
				item.tvTitle = new TextView(mContext);
				item.tvTitle.setId(4);
				item.tvTitle.setTextColor(Color.BLACK);
				item.tvTitle.setTextSize(16);
				LinearLayout.LayoutParams tvTitleParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				item.tvTitle.setLayoutParams(tvTitleParam);
				llCenter.addView(item.tvTitle);
				
				//llRewardLine
				LinearLayout llRewardLine = new LinearLayout(mContext);
				llRewardLine.setOrientation(LinearLayout.HORIZONTAL);
				llRewardLine.setId(5);
				LinearLayout.LayoutParams llRewardLineParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				llRewardLine.setLayoutParams(llRewardLineParam);
				llCenter.addView(llRewardLine);
				
				//desc
				item.tvDesc = new TextView(mContext);
				item.tvDesc.setTextColor(Color.BLACK);
				item.tvDesc.setTextSize(12);
				item.tvDesc.setId(6);
				// Bottom gravity with a MATCH_PARENT height puts the description at the column's
				// bottom edge, with the title at its top.
				item.tvDesc.setGravity(Gravity.BOTTOM);
				LinearLayout.LayoutParams tvDescParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				tvDescParam.gravity = Gravity.BOTTOM;
				item.tvDesc.setLayoutParams(tvDescParam);
				llCenter.addView(item.tvDesc);
				
				// Stored on the row root so the else branch can fetch the holder back from a
				// recycled convertView.
				item.rlContent.setTag(item);
			}
			else
			{
				item = (ExitMoreAdapterItem)convertView.getTag();
			}
			
			if(Tools.isInstall(mContext, data.packageName))
			{
				item.btnDown.setText("ACHIEVED");
				// This empty listener replaces any install listener a recycled row may still
				// carry, so tapping an achieved entry does nothing.
				item.btnDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
					}
				});
			}
			else
			{
				item.btnDown.setText("INSTALL");
				item.btnDown.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						Uri uri = Uri.parse("market://details?id=" + data.downloadUrl);
			            Tools.startIntent(Global.gameContext, uri, "com.android.vending");
			            //统计影响下载
			            AdLogManager.sendNotAdLog("gp_wall_download", position, Tools.getRealPackageName(data.packageName));
					}
				});
			}
			item.tvTitle.setText(data.title);
			item.tvDesc.setText(data.description);
			
			if(item.tvReward!=null)
			{
				item.tvReward.setText(String.format(AdSDKApi.mGMGWallRewardTipFormat, (int)(data.rewardMul*AdSDKApi.mGMGWallRwardBasicNum)));
			}
			
			ExitMoreAdapterTmp tmp = null;
			// The icon is looked for in order: the bitmap held in this URL's entry, then
			// getPicWithoutDownload, then a background download.
			if(imageCaches.containsKey(data.icon))
			{
				tmp = imageCaches.get(data.icon);
			}
			Bitmap bitmap = null;
			if(tmp != null)
			{
				bitmap = tmp.bitmap;
			}
			else
			{
				// On a first visit an empty entry is stored at once, so the isDownloading guard
				// below has an entry to mark.
				tmp = new ExitMoreAdapterTmp();
				tmp.bitmap = null;
				imageCaches.put(data.icon, tmp);
			}
			
			if(bitmap == null)
				bitmap = downloader.getPicWithoutDownload(data.icon);
			
			if(bitmap == null)
			{
				// A recycled row must not keep the icon of the item it showed before.
				item.imgIcon.setImageDrawable(null);
				// A failed download removes the placeholder, so the next bind tries again.
				if(!tmp.isDownloading)
				{
					// Set on the main thread before the thread starts, so binding the same URL
					// again while it runs starts no second download.
					tmp.isDownloading = true;
					new Thread(new Runnable() {
						@Override
						public void run()
						{
							// Blocking fetch, run off the main thread.
							Bitmap ret = downloader.getPic(data.icon);
							if(ret == null)
							{
								imageCaches.remove(data.icon);
								return;
							}
							
							ExitMoreAdapterTmp tmp = new ExitMoreAdapterTmp();
							tmp.bitmap = ret;
							
							// Replaces the placeholder with a fresh entry whose isDownloading is
							// false. The map is synchronized, as worker threads write it.
							imageCaches.put(data.icon, tmp);
							
							Message msg = new Message();
							msg.what = MSG_IMG_DOWNLAOD_FINISH;
							// The position is the one captured when this row was bound. It may not
							// match the row's current item by the time the message arrives.
							msg.arg1 = position;
							msg.obj = tmp;
							
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			}
			else
			{
				// Keeps a bitmap found by getPicWithoutDownload in the entry, so the next bind
				// skips the downloader.
				tmp.bitmap = bitmap;
				tmp.isDownloading = false;
				item.imgIcon.setImageBitmap(bitmap);
			}
			

			// The row root is returned. On reuse it is the same view as convertView.
			return item.rlContent;
		}
	}
	
	/**
	 * Builds a black root with a white title bar of one tenth of the screen height and a white
	 * list area below it.
	 */
	private void InitUI()
	{
		RelativeLayout root = new RelativeLayout(mContext);
		root.setBackgroundColor(Color.BLACK);
		LayoutParams rootParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(rootParam);
		
		// For a 1920-pixel-high screen this gives a 192-pixel title bar and a 1728-pixel list
		// area.
		int titleHeight = mDisplayMetrics.heightPixels/10;
		
		RelativeLayout rlTop = new RelativeLayout(mContext);
		rlTop.setBackgroundColor(Color.WHITE);
		rlTop.setId(1);
		LayoutParams rlTopParam = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
		rlTop.setLayoutParams(rlTopParam);
		root.addView(rlTop);
		
		RelativeLayout rlCenter = new RelativeLayout(mContext);
		rlCenter.setId(2);
		rlCenter.setBackgroundColor(Color.WHITE);
		LayoutParams rlCenterParam = new LayoutParams(LayoutParams.MATCH_PARENT, mDisplayMetrics.heightPixels - titleHeight);
		rlCenterParam.addRule(RelativeLayout.BELOW, 1);
		rlCenter.setLayoutParams(rlCenterParam);
		// These margins change the params object already set on rlCenter, so they still take
		// effect when it is added.
		rlCenterParam.setMargins(0, 8, 0, 8);
		root.addView(rlCenter);
		
		//set title
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText("Fun Games");
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(28);
		LayoutParams tvTitleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvTitleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(tvTitleParam);
		rlTop.addView(tvTitle);
		
		mListView = new ListView(mContext);
		// An 8-pixel black divider between white rows shows as gaps onto the black root.
		mListView.setDivider(new ColorDrawable(Color.BLACK));
		mListView.setDividerHeight(8);
		LayoutParams mListViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(mListViewParam);
		rlCenter.addView(mListView);
		
		setContentView(root);
	}
	
	private boolean checkIsAlreadyGetReward(GameShowData data)
	{
		String pkgName = Tools.getRealPackageName(data.packageName);
		int has = DataCenter.GetIntFromSp("gmg_wall_"+pkgName, 0);
		return has == 1;
	}
	
	private void setAlreadyGetReward(GameShowData data)
	{
		String pkgName = Tools.getRealPackageName(data.packageName);
		DataCenter.SetIntToSp("gmg_wall_"+pkgName, 1);
	}
	
}
