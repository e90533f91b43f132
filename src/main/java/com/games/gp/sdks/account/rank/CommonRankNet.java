/*
 * Builds one JSON request per call and posts it to a rank service endpoint through
 * HttpClientUtil.postString, with an empty second argument, returning the response string. Every
 * value, numeric ones included, goes into the JSON as a string. Any exception while building or
 * posting is logged and turned into an empty string, so callers receive "" instead of an
 * exception.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONObject;

public class CommonRankNet extends BaseNet {
	public String setPvpArchive(String jsonData) {
		
		try {
			JSONObject jParam = new JSONObject();
			// jsonData is sent as a single string field, not as a nested JSON object.
			jParam.put("data", jsonData);
			return HttpClientUtil.postString("https://api.rank-service.example/commonpvp/setArchive"
													, "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		} 
		return "";
	}
	
	public String getPvpArchive(String rank_type) {
		
		try {
			JSONObject jParam = new JSONObject();
			jParam.put("type", rank_type);
			return HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getArchive"
													, "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
	
	public String getPvpRank(String rank_type, int start, int end, boolean getOld) {
		
		try {
			JSONObject jParam = new JSONObject();
			// Negative bounds are sent as "0" and others as their decimal text: start -3 gives
			// "0", start 20 gives "20", and the same rule applies to end.
			jParam.put("startR", start < 0 ? "0": "" + start);
			jParam.put("endR", end < 0 ? "0": "" + end);
			jParam.put("type", rank_type);
			// The flag becomes "1" for true and "0" for false.
			jParam.put("old", getOld ? "1": "0");
			
			return HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getRank"
													, "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
	
	public String setPvpRank(String rank_type, float scoreChange) {
		
		try {
			JSONObject jParam = new JSONObject();
			// Float-to-string concatenation gives Java's float text, so 5f is sent as "5.0" and
			// -1.5f as "-1.5".
			jParam.put("value", "" + scoreChange);
			jParam.put("type", rank_type);
			
			return HttpClientUtil.postString("https://api.rank-service.example/commonpvp/setRank"
													, "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
	
	public String getPvpRival(String rank_type, String fuid) {
		
		try {
			JSONObject jParam = new JSONObject();
			jParam.put("fuid", fuid);
			jParam.put("type", rank_type);
			
			return HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getRival"
													, "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
	
	public String getNearUsers(String rank_type, float rank_score) {
		
		try {
			JSONObject jParam = new JSONObject();
			jParam.put("value", "" + rank_score);
			jParam.put("type", rank_type);
			
			return HttpClientUtil.postString("https://api.rank-service.example/commonpvp/getNearUsers"
													, "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
	
	public String setRanks(String rank_type, float score, float score_ext, String black_list) {
		
		try {
			JSONObject jParam = new JSONObject();
			// The ranks endpoints take rank_type, black_ext_rules and score keys, where the
			// commonpvp endpoints above take type and value.
			jParam.put("rank_type", rank_type);
			jParam.put("black_ext_rules", black_list);
			jParam.put("score", "" + score);
			jParam.put("score_ext", "" + score_ext);
			
			return HttpClientUtil.postString("https://api.rank-service.example/ranks/setRanks", "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
	
	public String getRanks(String rank_type, int limit, String black_list) {
		
		try {
			JSONObject jParam = new JSONObject();
			jParam.put("rank_type", rank_type);
			jParam.put("black_ext_rules", black_list);
			// limit is sent as plain text, so 50 becomes "50"; unlike the bounds in getPvpRank, a
			// negative value is not clamped.
			jParam.put("limit", "" + limit);
			
			return HttpClientUtil.postString("https://api.rank-service.example/ranks/getRanks", "", jParam);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return "";
	}
}
