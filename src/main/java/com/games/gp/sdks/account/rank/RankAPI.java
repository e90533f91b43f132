/*
 * Exposes the rank calls to Unity as fire-and-forget methods. Each method logs its arguments,
 * starts a new thread, runs the matching CommonRankBiz call there and passes the returned string
 * to a Unity callback. Results go to the method named callbackName on the Unity object SDKLinkUI,
 * so callers never get a return value. Each call has its own thread, so callbacks from calls made
 * close together can arrive in any order and off the calling thread.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.UnityHelper;

import java.util.Arrays;

public class RankAPI {
	
	private static void printLog(String method, String... params) {
		// Arrays.deepToString lists the arguments in order, so ("a", "1.5") logs as [a, 1.5]. The
		// callers turn numeric arguments into strings before passing them.
		Logger.i("call method "+method+" and param is " + Arrays.deepToString(params));
	}
	
	private static void sendMessageToUnity(String callbackName, String msg) {
        // Any exception from the send is caught and logged, so a failed send ends only this
        // message and does not leave the worker thread with an uncaught exception.
        try {

            // A null or empty callback name means nothing is sent.
            if (callbackName == null || "".equals(callbackName)) {
                Logger.d("callbackName is null");
                return;
            }
            Logger.d("send msg to " + callbackName + " and message is " + msg);
            UnityHelper.UnitySendMessage("SDKLinkUI", callbackName, msg);
            Logger.d("send finish ");
        }catch (Exception e){
            Logger.d("send error " +e.toString());
            e.printStackTrace();
        }
    }
	
	public static void setPvpArchiveT(final String jsonData, final String callbackName) {
		printLog("setArchiveT", jsonData, callbackName);
		// The request runs on a new thread, and this method returns at once.
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().setPvpArchive(jsonData);
				// Only a null result is dropped. An empty string, as the network layer returns on
				// failure, is still sent to Unity.
				if (callbackName == null || null==ret) {
					return;
				}
		         sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void getPvpArchiveT(final String rank_type, final String callbackName) {
		// Only callbackName is logged here, not rank_type.
		printLog("getPvpArchiveT", callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().getPvpArchive(rank_type);
				if (callbackName == null || null == ret) {
					return;
				}
		        sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void getPvpRankT(final String rank_type, final int start
			, final int end, final boolean getOldRank, final String callbackName) {
		printLog("getPvpRankT", rank_type, "" + start, "" + end
					, "" + getOldRank, callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().getPvpRank(rank_type
											, start, end, getOldRank);
				if (callbackName == null || null == ret) {
					return;
				}
		        sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void setPvpRankT(final String rank_type, final float scoreChange, final String callbackName) {
		// The log label here is addPvpScoreT, so log lines for this method appear under that name.
		printLog("addPvpScoreT", rank_type, "" + scoreChange, callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().setPvpRank(rank_type, scoreChange);
				if (callbackName == null || null==ret) {
					return;
				}
		        sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void getPvpRivalT(final String rank_type, final String fuid, final String callbackName) {
		printLog("getPvpRivalT", rank_type, fuid, callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().getPvpRival(rank_type, fuid);
				if (callbackName == null || null==ret) {
					return;
				}
		        sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void getPvpNearUsersT(final String rank_type, final float rank_score
			, final String callbackName) {
		// The log label here is getPvpUserListT.
		printLog("getPvpUserListT", rank_type, "" + rank_score, callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().getPvpNearUsers(rank_type
						, rank_score);
				if (callbackName == null || null==ret) {
					return;
				}
		        sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void setRanksT(final String rank_type, final float score, 
			final float score_ext,  final String black_list,
			final String callbackName) {
		printLog("setRanksT", rank_type, "" + score, "" + score_ext, 
				black_list, callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().setRanks(
						rank_type, score, score_ext, black_list);
				if (callbackName == null || null==ret) {
					return;
				}
				sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
	
	public static void getRanksT(final String rank_type, final int limit, 
			final String black_list, final String callbackName) {
		// The log label here is setRanksT, so lines from this method and from setRanksT differ
		// only in their arguments.
		printLog("setRanksT", rank_type, "" + limit, 
				black_list, callbackName);
		new Thread() {
			@Override
			public void run() {
				String ret = CommonRankBiz.getInstance().getRanks(rank_type, limit, black_list);
				if (callbackName == null || null==ret) {
					return;
				}
		        sendMessageToUnity(callbackName, ret);
			}
		}.start();
	}
}
