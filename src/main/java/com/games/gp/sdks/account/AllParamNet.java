/*
 * Builds the request for the combined parameter call: the token plus two counters derived from
 * Global.curTime and Global.regTime, both in seconds since the epoch, posted as the data field.
 * Any exception yields an empty string.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.ad.AdSDKApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AllParamNet extends BaseNet {

	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	public String getAllParam(String token) {
		try {
			JSONObject params = new JSONObject();
			params.put("token", token);
			params.put("day_count", String.valueOf(getDayCount()));
			params.put("reg_count", String.valueOf(getRegCount()));
			return HttpClientUtil.postString("https://api.game-service.example/game/getAllParam", "data", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Counts calls made on the same calendar day and persists the count, so every call increments
	 * it. With login_time equal to today and day_count 2, it stores and returns 3; on a new day it
	 * resets to 1 and records today's date.
	 */
	private int getDayCount() {
		SharedPreferences spf = AdSDKApi.GetContext().getSharedPreferences("day_count_file", Context.MODE_PRIVATE);
		String curTime = format.format(new Date(Global.curTime * 1000L));
		String loginTime = spf.getString("login_time", "");

		boolean isTodayLogin = false;
		if ("".equals(loginTime)) {
			isTodayLogin = false;
		} else {
			if (curTime.equals(loginTime)) {
				isTodayLogin = true;
			} else {
				isTodayLogin = false;
			}
		}

		int dayCount = 1;

		SharedPreferences.Editor edit = spf.edit();
		if (isTodayLogin) {
			dayCount = spf.getInt("day_count", 0) + 1;
			edit.putInt("day_count", dayCount);
		} else {
			edit.putInt("day_count", 1);
			edit.putString("login_time", curTime);
		}
		edit.commit();
		return dayCount;
	}

	private int getRegCount() {
		String beginDateStr = format.format(new Date(Global.regTime * 1000L)); // 注册时间
		String endDateStr = format.format(new Date(Global.curTime * 1000L));//当前时间
		long day = 0;
		try {
			// Rounded, so a 23- or 25-hour day across a daylight saving change still counts as one.
			day = Math.round((format.parse(endDateStr).getTime() - format.parse(beginDateStr)
					.getTime()) / (24 * 60 * 60 * 1000.0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// Buckets the day difference: 0 or less gives 0, days 1 to 3 map to themselves, 4 to 7
		// give 4, and anything larger gives 5. A parse failure leaves day at 0.
		if( day <= 0){//当天注册
			return 0;
		}else if(day == 1){//注册第二天
			return 1;
		}else if(day == 2){//注册第三天
			return 2;
		}else if(day == 3){//注册第四天
			return 3;
		}else if(day > 3 && day <= 7){//注册第5-8天内
			return 4;
		}else{//注册第8天后
			return 5;
		}
	}
}
