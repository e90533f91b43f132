package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mails of the all-params reply. Each mail: {"id", "title", "content", "reward", "is_read"}.
 * A mail is read when the server says is_read 1 or it was opened here; opened ones are kept in
 * mail_file / read_ids, so a mail's reward is given once.
 */
public class MailBiz {

	private static final String SP_FILE = "mail_file";
	private static final String KEY_READ = "read_ids";
	private static MailBiz instance = null;
	/**
	 * Guarded by this; every access is inside a synchronized block or method.
	 */
	private final List<JSONObject> mails = new ArrayList<JSONObject>();

	private MailBiz() {
	}

	public static MailBiz getInstance() {
		if (instance == null) {
			instance = new MailBiz();
		}
		return instance;
	}

	/**
	 * Replaces the kept mails (null keeps none) and tells the game the unread count.
	 */
	public void getMailList(JSONArray array) {
		synchronized (this) {
			mails.clear();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject mail = array.optJSONObject(i);
				if (mail != null) {
					mails.add(mail);
				}
			}
		}
		// Called outside the lock, so the game's callback runs without it held.
		notifyCount();
	}

	public synchronized int getNeverReadMailNum() {
		Set<String> ids = loadReadIds();
		int count = 0;
		for (JSONObject mail : mails) {
			if (!isRead(mail, ids)) {
				count++;
			}
		}
		return count;
	}

	synchronized List<JSONObject> getMails() {
		// A copy, so callers can iterate without the lock while the list is replaced.
		return new ArrayList<JSONObject>(mails);
	}

	synchronized boolean isRead(JSONObject mail) {
		return isRead(mail, loadReadIds());
	}

	private static boolean isRead(JSONObject mail, Set<String> ids) {
		// Either counts as read: is_read 1 from the server, or the id kept locally.
		return mail.optInt("is_read", 0) == 1 || ids.contains(idOf(mail));
	}

	/**
	 * Marks the mail read. The first time, its reward goes to the game and the new unread count
	 * is reported.
	 */
	void readMail(JSONObject mail) {
		synchronized (this) {
			// The check and the save happen under one lock, so two taps on one mail give its
			// reward only once.
			if (isRead(mail)) {
				return;
			}
			Set<String> ids = loadReadIds();
			ids.add(idOf(mail));
			saveReadIds(ids);
		}
		// The reward and the new count go out after the lock is released.
		String reward = mail.optString("reward", "");
		if (!TextUtils.isEmpty(reward) && SDKCallbacks.mInf != null) {
			SDKCallbacks.mInf.giveUserReward(reward);
		}
		notifyCount();
	}

	private void notifyCount() {
		if (SDKCallbacks.mInf != null) {
			SDKCallbacks.mInf.onMailCountChanged(getNeverReadMailNum());
		}
	}

	/**
	 * A mail without an id is known by its whole text.
	 */
	private static String idOf(JSONObject mail) {
		String id = mail.optString("id", "");
		// For example {"title":"x"} gets the id {"title":"x"}. Any change to the mail's text then
		// makes it unread again.
		return TextUtils.isEmpty(id) ? mail.toString() : id;
	}

	/**
	 * Read from the preferences each time; none before the game context is set.
	 */
	private Set<String> loadReadIds() {
		Set<String> ids = new HashSet<String>();
		SharedPreferences spf = getSp();
		if (spf == null) {
			return ids;
		}
		try {
			// A missing key reads as an empty array. A corrupt value is logged, and only the ids
			// read before the error count.
			JSONArray array = new JSONArray(spf.getString(KEY_READ, "[]"));
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.getString(i));
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return ids;
	}

	private void saveReadIds(Set<String> ids) {
		SharedPreferences spf = getSp();
		if (spf != null) {
			// commit writes synchronously, so the read state is on disk before the reward is
			// given.
			spf.edit().putString(KEY_READ, new JSONArray(ids).toString()).commit();
		}
	}

	private static SharedPreferences getSp() {
		if (Global.gameContext == null) {
			return null;
		}
		return Global.gameContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
	}
}
