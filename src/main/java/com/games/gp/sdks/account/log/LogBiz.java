/*
 * Holds one log object per log type (1 death, 2 consume, 3 charge, 8 page) behind a single shared
 * instance, and forwards field setters and send requests to those objects. A caller checks canSend
 * for the type, then calls initLog to create a fresh log object. It then fills that object through
 * the matching setters and finally calls sendLog. Every setter and sendLog use the field for their
 * type, so initLog for that type must run before them.
 */
package com.games.gp.sdks.account.log;

import com.games.gp.sdks.account.Constants;

public class LogBiz {
	/**
	 * Created on the first getInstance call and then kept, so all callers share the same four log
	 * fields.
	 */
	private static LogBiz instance = null;
	private BaseLog chargeLog = null;
	private BaseLog consumeLog = null;
	private BaseLog deathLog = null;
	private BaseLog pageLog = null;
	
	private LogBiz() {}
	public static LogBiz getInstance() {
        if (instance == null) {
        	instance = new LogBiz();
        }
        return instance;
	}
	/**
	 * 1 deathLog
	 * 2 consumeLog
	 * 3 chargeLog
	 * 8 pageLog
	 */
	
	public static boolean canSend(int logType){
		// Type n reads flag index n - 1, so type 8 reads element 7. A type can be sent only when
		// its flag equals 1, and a null array makes every type unsendable. An index past the
		// array's end throws ArrayIndexOutOfBoundsException.
		if(Constants.arrLogInit!= null && 
				Constants.arrLogInit[logType - 1] == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces any earlier object for the type, so values set before a second initLog for the same
	 * type are dropped. Types other than 1, 2, 3 and 8 are ignored.
	 */
	public void initLog(int logType) {
		switch(logType) {
		case 1:
			deathLog = new DeathLog();
			break;
		case 2:
			consumeLog = new ConsumeLog();
			break;
		case 3:
			chargeLog = new ChargeLog();
			break;
		case 8:
			pageLog = new PageLog();
			break;
		}
	}
	
	public void sendLog(int logType) {
		// Sends with an empty callback string.
		sendLog(logType, "");
	}
	
	/**
	 * Types other than 1, 2, 3 and 8 do nothing. For a listed type whose initLog has not run, the
	 * field is still null and the call throws NullPointerException.
	 */
	public void sendLog(int logType, String callback) {
		switch(logType) {
		case 1:
			deathLog.sendLog(callback);
			break;
		case 2:
			consumeLog.sendLog(callback);
			break;
		case 3:
			chargeLog.sendLog(callback);
			break;
		case 8:
			pageLog.sendLog(callback);
			break;
		}
	}
	
	/**
	 * These death setters write straight into the current object for type 1, as the consume,
	 * charge and page setters below do for their types.
	 */
	public void setDeathScore(int score) {
		deathLog.setScore(score);
	}
	public void setDeathDistance(int distance) {
		deathLog.setDistance(distance);
	}
	public void setDeadRoadName(int deadRoadName) {
		deathLog.setDeadRoadName(deadRoadName);
	}
	public void setDeathRevieveCount(int revieveCount) {
		deathLog.setRevieveCount(revieveCount);
	}
	public void setDeathItemCosts(String itemCosts) {
		deathLog.setItemCosts(itemCosts);
	}
	public void setDeathDiamondNum(int diamondNum) {
		deathLog.setDiamondNum(diamondNum);
	}
	public void setDeathResult(int result) {
		deathLog.setResult(result);
	}
	public void setDeathItems(String items) {
		deathLog.setItems(items);
	}
	public void setDeathGameStar(int gameStar) {
		deathLog.setGameStar(gameStar);
	}
	public void setDeathCoinCollection(int coinCollection) {
		deathLog.setCoinCollection(coinCollection);
	}
	public void setDeathGameTime(int gameTime) {
		deathLog.setGameTime(gameTime);
	}
	public void setDeathPath(int path) {
		deathLog.setPath(path);
	}
	public void setDeathHeroId(String heroId) {
		deathLog.setHeroId(heroId);
	}
	public void setDeathParam(String param) {
		deathLog.setParam(param);
	}
	public void setDeathParam2(String param2) {
		deathLog.setParam2(param2);
	}

	/**
	 * Consume setters need initLog(2) first.
	 */
	public void setConsumeItemId(int itemId) {
		consumeLog.setItemId(itemId);
	}
	public void setConsumeDistance(int distance) {
		consumeLog.setDistance(distance);
	}
	public void setConsumeMaxLevel(int maxLevel) {
		consumeLog.setMaxLevel(maxLevel);
	}
	public void setConsumeCardNum(int cardNum) {
		consumeLog.setCardNum(cardNum);
	}
	public void setConsumeDiamondNum(int diamondNum) {
		consumeLog.setDiamondNum(diamondNum);
	}
	public void setConsumePath(int path) {
		consumeLog.setPath(path);
	}
	public void setConsumeHeroId(String heroId) {
		consumeLog.setHeroId(heroId);
	}
	public void setConsumeParam(String param) {
		consumeLog.setParam(param);
	}
	public void setConsumeParam2(String param2) {
		consumeLog.setParam2(param2);
	}

	/**
	 * Charge setters need initLog(3) first, and the money value is passed on as a float.
	 */
	public void setChargeMoney(float money) {
		chargeLog.setMoney(money);
	}
	public void setChargeId(int chargeId) {
		chargeLog.setChargeId(chargeId);
	}
	public void setChargeLevel(int level) {
		chargeLog.setLevel(level);
	}
	public void setChargeMaxLevel(int level) {
		chargeLog.setMaxLevel(level);
	}
	public void setChargePath(int path) {
		chargeLog.setPath(path);
	}
	public void setChargeHeroId(String heroId) {
		chargeLog.setHeroId(heroId);
	}
	public void setChargeParam(String param) {
		chargeLog.setParam(param);
	}
	public void setChargeParam2(String param2) {
		chargeLog.setParam2(param2);
	}
	
	/**
	 * Page setters need initLog(8) first.
	 */
	public void setPageType(int type) {
		pageLog.setType(type);
	}
	public void setPageFrom(String from) {
		pageLog.setFrom(from);
	}
	public void setPageTo(String To) {
		pageLog.setTo(To);
	}
	public void setPageRemark(String remark) {
		pageLog.setRemark(remark);
	}
	public void setPageParam(String param) {
		pageLog.setParam(param);
	}
	public void setPageParam2(String param2) {
		pageLog.setParam2(param2);
	}
}
