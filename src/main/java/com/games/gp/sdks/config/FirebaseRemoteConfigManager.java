/*
 * Wraps one static remote config instance for the SDK. initModule creates it, turns on developer
 * mode for testers and starts a fetch. When a fetch succeeds, the fetched values are activated,
 * loadTypeV2 is saved through DataCenter, and an update check may show a dialog that, in forced
 * mode, ends the process on either button. The typed getters fall back to the caller's default
 * while the instance is null or the key's string value is empty. Until initModule has run, every
 * getter returns its default.
 */
package com.games.gp.sdks.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONObject;

public class FirebaseRemoteConfigManager {
	
	/**
	 * Null until initModule reaches getInstance; isHasKey and each getter check for null before
	 * touching it.
	 */
	private static FirebaseRemoteConfig mFirebaseRemoteConfig;
	
	/**
	 * Any exception is only printed, which can leave the instance null or set up with no fetch
	 * started.
	 */
	public static void initModule(){
		try {
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(Utils.isTester())
				.build();
        	mFirebaseRemoteConfig.setConfigSettings(configSettings);
        	fetchConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void fetchConfig() {
		Logger.i("RemoteConfig fetchConfig");
		// Seconds a cached fetch stays valid: 3600 reuses values up to an hour old, while
		// developer mode uses 0 so each fetch goes to the network.
		long cacheExpiration = 3600;
		if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
			cacheExpiration = 0;
        }
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(AdSDKApi.GetContext(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            	Logger.i("RemoteConfig onComplete " + task.isSuccessful());
            	// Reports the outcome for both success and failure, before anything is activated.
            	HttpClientUtil.setRemoteConfigComplete(task.isSuccessful());
                if (task.isSuccessful()) {
                	// Must come before the reads below, otherwise getLong and checkUpdate would
                	// see the previously active values.
                	mFirebaseRemoteConfig.activateFetched();
                	
                	try {
                		// Saved so that getLoadType has a value on later launches before this
                		// fetch finishes; the cast keeps only the low 32 bits of larger values.
                		int loadTypeV2 = (int)mFirebaseRemoteConfig.getLong("loadTypeV2");
                		DataCenter.SetIntToSp("loadTypeV2",loadTypeV2);
					} catch (Throwable e) {
						e.printStackTrace();
					}
                	
                	checkUpdate();
                }
            }
        });
	}
	
	/**
	 * Precedence is the live remote value, then the saved value, then 2 on a 2G network, else 0.
	 * Example: no remote key, saved 1 gives 1; nothing saved on 2G gives 2. Because -1 marks
	 * "absent", a real value of -1 also falls through.
	 */
	public static int getLoadType(){
		int reVal = 0;
		try {
			if(Sysgetter.is2GNet(AdSDKApi.GetContext())){
			   reVal = 2;
			}
			long type = getLong("loadTypeV2",-1);
			if(type == -1){
				type = DataCenter.GetIntFromSp("loadTypeV2", -1);
			}
			if(type == -1) type = reVal;
			reVal = (int)type;
			return  reVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reVal;
	}
	
	private static void checkUpdate() {
		try {
			// Expected value is "<ifUpdate>_<toCode>". For "2_105" on version 100 a forced dialog
			// appears; on version 105 nothing happens. A value with no "_" or with non-numbers
			// throws, is caught, and shows no dialog.
			if (!isHasKey("checkUpdate")) {
				return;
			}
			String updateFlags = mFirebaseRemoteConfig.getString("checkUpdate");
			Logger.i("updateFlags=>" + updateFlags);
    		String[] updateFlag = updateFlags.split("_");
    		int ifUpdate = Integer.parseInt(updateFlag[0]);
    		int toCode = Integer.parseInt(updateFlag[1]);
    		int curCode = Utils.getVersionCode(AdSDKApi.GetContext()); // 当前版本号
    		if (curCode >= toCode) {
    			return;
    		}
    		
    		showUpdateDialog(ifUpdate == 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts from resource strings; a non-empty updateMsg JSON may replace title, message,
	 * btnConfirm or btnCancel one at a time, and invalid JSON keeps all four resource strings.
	 */
	private static void showUpdateDialog(final boolean forceUpdate){
    	Context context = AdSDKApi.GetContext();
    	String title = Res.getString(context, "lab_update_tips");
    	String message = Res.getString(context, "lab_update_content_gp");
    	String btnConfirm = Res.getString(context, "lab_update_msg");
    	String btnCancel = Res.getString(context, "lab_cancel");
    	try {
    		String updateMsg = FirebaseRemoteConfigManager.getString("updateMsg", "");
    		if (!TextUtils.isEmpty(updateMsg)) {
    			JSONObject json = new JSONObject(updateMsg);
    			title = json.optString("title", title);
    			message = json.optString("message", message);
    			btnConfirm = json.optString("btnConfirm", btnConfirm);
    			btnCancel = json.optString("btnCancel", btnCancel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(btnConfirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				GPSDK.jumpToGP();
				// With forceUpdate, both buttons end the process, so the app cannot be used
				// without leaving to update.
				if (forceUpdate) System.exit(0);
			}
		});
		builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (forceUpdate) System.exit(0);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Back press and outside taps are blocked, so only the two buttons can close it.
		dialog.setCancelable(false);
		dialog.show();
    }
	
	/**
	 * A key counts as present only when its string value is non-empty, so a key set to "" acts as
	 * missing and the getters return their defaults.
	 */
	public static boolean isHasKey(String key) {
		try {
			if (mFirebaseRemoteConfig == null) return false;
			return !TextUtils.isEmpty(mFirebaseRemoteConfig.getString(key));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean getBoolean(String key,boolean defval) {
		if (!isHasKey(key)) {
			return defval;
		}
		if(mFirebaseRemoteConfig == null) return defval;
		return mFirebaseRemoteConfig.getBoolean(key);
	}
	
	public static String getString(String key,String defval) {
		if (!isHasKey(key)) {
			return defval;
		}
		if(mFirebaseRemoteConfig == null) return defval;
		return mFirebaseRemoteConfig.getString(key);
	}
	
	/**
	 * Also used by getLoadType with -1 as the "absent" default.
	 */
	public static long getLong(String key,long defval) {
		if (!isHasKey(key)) {
			return defval;
		}
		if(mFirebaseRemoteConfig == null) return defval;
		return mFirebaseRemoteConfig.getLong(key);
	}
	
	public static double getDouble(String key,double defval) {
		if (!isHasKey(key)) {
			return defval;
		}
		if(mFirebaseRemoteConfig == null) return defval;
		return mFirebaseRemoteConfig.getDouble(key);
	}

}
