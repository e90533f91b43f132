/*
 * Builds a full-screen exit prompt around a promotional bitmap and reports user actions in the
 * background. The constructor lays out the views through InitUI and then sends an "exit_show"
 * report. Tapping the image sends "exit_click" and hands the item to ExitPushManager. "More games"
 * sends "exit_more" and opens the app wall or a web page. "Yes" ends the process, and Cancel or
 * the close icon dismisses the dialog. Landscape and portrait get different sizing and button
 * rows. The bitmap belongs to the dialog and is recycled on dismiss.
 */
package com.games.gp.sdks.exit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.URLConfig;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

public class ExitDialog extends Dialog{

	private Context mContext;
	private ExitPushItem mItem;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Must be non-null when constructed, since InitUI reads its size; recycled in dismiss, so the
	 * caller must not draw it afterward.
	 */
	private Bitmap mBitmap;
	

	public ExitDialog(Context context,ExitPushItem item,Bitmap imageBit) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mItem = item;
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		mBitmap = imageBit;
		// The "exit_show" report goes out when the object is built, not when show() is called, and
		// runs off the main thread because it is a network call.
		InitUI();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pkgName = mItem.linkUrl;
				// Keeps only the text before the first '&'; for example "com.a.b&ref=x" becomes
				// "com.a.b".
				if(pkgName.contains("&")){
					pkgName = pkgName.substring(0, pkgName.indexOf("&"));
				}
				String result = ADNet.getInstance().SendAdResult("exit_show", PushType.Null, 0, pkgName);
				Logger.i("send exit_show result : " + result);
			}
		}).start();
	}
	
	/**
	 * A square screen counts as portrait.
	 */
	protected boolean isHorizontal() {
		if(mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels){
			return true;
		}
		return false;
	}
	
	@Override
	public void dismiss() {
		// The bitmap is released only after the dialog is gone; a dismissed dialog cannot display
		// the image again.
		super.dismiss();
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	public void setBlueDrawable(View v){
		Utils.setViewColorDrawable(v, Color.BLUE);
	}
	
	public void setGrayDrawable(View v){
		Utils.setViewColorDrawable(v, Color.GRAY);
	}
	
	private void InitUI() {
		RelativeLayout rlMain = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlMain.setBackgroundColor(Color.BLACK);
		rlMain.setLayoutParams(relParams);

		RelativeLayout rlTop = new RelativeLayout(mContext);
		// Ids 1 to 3 tie the ABOVE and BELOW rules together, so the top title and the bottom row
		// take the space around the centered image.
		rlTop.setId(1);
		RelativeLayout.LayoutParams rlTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTopParams.addRule(RelativeLayout.ABOVE,2);
		rlTop.setLayoutParams(rlTopParams);
		rlMain.addView(rlTop);
		
		RelativeLayout rlCenter = new RelativeLayout(mContext);
		rlCenter.setId(2);
		RelativeLayout.LayoutParams rlCenterParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlCenterParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlCenter.setLayoutParams(rlCenterParams);
		rlMain.addView(rlCenter);

		
		/*********************计算图片的最优分辨率**********************/
		if(isHorizontal()){
			// Image area height is a fixed share of screen height, and its width follows the
			// bitmap's aspect ratio. Example: height 720 gives resH 499; for a 600x400 bitmap the
			// scale is 1.2475, so the width is 748.
			float scaleHeight = 0.6944444f;
			int resH = (int) (mDisplayMetrics.heightPixels*scaleHeight);
			Logger.d("densityDpi:"+mDisplayMetrics.densityDpi);
			Logger.d("density:"+mDisplayMetrics.density);
			Logger.d("scaledDensity:"+mDisplayMetrics.scaledDensity);
			Logger.d("xdpi:"+mDisplayMetrics.xdpi);
			Logger.d("ydpi:"+mDisplayMetrics.ydpi);
			
			float scaleW = 1.0f * resH / mBitmap.getHeight();
			int scaleWidth = (int)(mBitmap.getWidth() * scaleW);
			rlCenterParams.width = scaleWidth;
			rlCenterParams.height = resH;
			
		}else{
			// Image area width is a fixed share of screen width, and its height follows the aspect
			// ratio. Example: width 1080 gives resW 960; for an 800x600 bitmap the scale is 1.2,
			// so the height is 720.
			float scaleWidth = 784.0f/882.0f;
			int resW = (int) (mDisplayMetrics.widthPixels*scaleWidth);
			
			float scaleH = 1.0f*resW/mBitmap.getWidth();
			int scaleHeight = (int)(mBitmap.getHeight() * scaleH);
			rlCenterParams.width =resW;
			rlCenterParams.height = scaleHeight;
		}
		
		/***********************************************************/
		
		LinearLayout rlBottom = new LinearLayout(mContext);
		rlBottom.setGravity(Gravity.CENTER_VERTICAL);
		rlBottom.setOrientation(LinearLayout.HORIZONTAL);
		// The weights below fill this sum exactly: landscape uses 1.6 + 0.7 + 1.4 + 0.7 + 1.6, and
		// portrait uses 2 + 4.
		rlBottom.setWeightSum(6.0f);
		rlBottom.setId(3);
		rlBottom.setPadding(25, 8, 25, 8);
		RelativeLayout.LayoutParams rlBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlBottomParams.addRule(RelativeLayout.BELOW,2);
		rlBottom.setLayoutParams(rlBottomParams);
		rlMain.addView(rlBottom);

		/*****************top*****************/
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText("Are you sure to exit?");
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(24.0f);
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(tvTitleParams);
		rlTop.addView(tvTitle);
		/****************center******************/

		ImageView imgMain = new ImageView(mContext);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imgMain.setLayoutParams(imageParams);
		imgMain.setImageBitmap(mBitmap);
		rlCenter.addView(imgMain);
		
		imgMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String pkgName = mItem.linkUrl;
						if(pkgName.contains("&")){
							pkgName = pkgName.substring(0, pkgName.indexOf("&"));
						}
						String result = ADNet.getInstance().SendAdResult("exit_click", PushType.Null, 0, pkgName);
						Logger.i("send click result : " + result);
					}
				}).start();
				// What the click opens is left to ExitPushManager; the dialog stays open here.
				ExitPushManager.getInstance().OnClick(mItem);
			}
		});
		/*****************bottom*******************/
		Button btnMore = new Button(mContext);
		btnMore.setText("More games");
		setBlueDrawable(btnMore);
		LinearLayout.LayoutParams rlMoreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = ADNet.getInstance().SendAdResult("exit_more", PushType.Null, 0, "");
						Logger.i("send exit_more result : " + result);
					}
				}).start();
				// Falls back to the share URL in a web dialog when the app wall cannot be shown.
				if (AdSDKApi.canAppWallShow()) {
					AdSDKApi.showAppWall();
				} else {
					String url = URLConfig.getH5ShareUrl();
					Tools.showWebViewByDialog(url,null);
				}
			}
		});
		
		
		Button btnConfirmExit = new Button(mContext);
		btnConfirmExit.setTextColor(Color.WHITE);
		btnConfirmExit.setText("Yes");
		LinearLayout.LayoutParams rlConfirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(isHorizontal()){
			RelativeLayout rlEmpty1 = new RelativeLayout(mContext);
			LinearLayout.LayoutParams rlEmpty1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rlEmpty1Params.weight =1.6f;
			rlEmpty1.setLayoutParams(rlEmpty1Params);
			rlBottom.addView(rlEmpty1);

			setGrayDrawable(btnConfirmExit);
			rlMoreParams.weight = 1.4f;
			rlConfirmParams.weight = 0.7f;
			rlMoreParams.setMargins(12,0,12,0);
		}else{
			// Portrait has no Cancel button, so this icon in the top-left corner of the image is
			// its only way to dismiss.
			ImageView imgClose = new ImageView(mContext);
			RelativeLayout.LayoutParams rlCloseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imgClose.setLayoutParams(rlCloseParams);
			rlCloseParams.setMargins(8, 8, 8, 8);
			rlCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlCloseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgClose.setBackgroundDrawable(SDKDrawableUtil.getInstance(mContext).getDrawable("assets/ad/shell_close.png"));
			rlCenter.addView(imgClose);
			imgClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialog.this.dismiss();
				}
			});
			btnConfirmExit.setBackgroundColor(Color.TRANSPARENT);
			btnConfirmExit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			rlMoreParams.weight = 4.0f;
			rlConfirmParams.weight = 2.0f;
		}
		btnConfirmExit.setLayoutParams(rlConfirmParams);
		// The order of addView calls sets the left-to-right order: landscape gives spacer, Yes,
		// More, Cancel, spacer; portrait gives Yes, More.
		rlBottom.addView(btnConfirmExit);
		btnMore.setLayoutParams(rlMoreParams);
		
		rlBottom.addView(btnMore);
		
		/*********************** Cancel ***********************/
		btnConfirmExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the whole process immediately, without dismissing the dialog or finishing
				// activities.
				System.exit(0);
			}
		});
		if(isHorizontal()){
			Button btnCancel = new Button(mContext);
			btnCancel.setText("Cancel");
			LinearLayout.LayoutParams rlCancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rlCancelParams.weight = 0.7f;
			btnCancel.setLayoutParams(rlCancelParams);
			setGrayDrawable(btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialog.this.dismiss();
				}
			});
			rlBottom.addView(btnCancel);
			
			RelativeLayout rlEmpty2 = new RelativeLayout(mContext);
			LinearLayout.LayoutParams rlEmpty2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rlEmpty2Params.weight = 1.6f;
			rlEmpty2.setLayoutParams(rlEmpty2Params);
			rlBottom.addView(rlEmpty2);
		}
		// Called only after every child has been attached, so the full tree is set in one step.
		setContentView(rlMain);
	}
}
