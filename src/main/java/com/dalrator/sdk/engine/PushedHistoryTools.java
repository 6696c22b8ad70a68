/*
 * Records push notifications in the push history table and reads them back. Each saved entry is
 * stamped with the current time in milliseconds. Reads return either every row or the newest rows
 * by id, cut to a limit.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.ormdb.entities.CoreData.PushHistory;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistoryDao;

import java.util.ArrayList;
import java.util.List;

public class PushedHistoryTools {
	public static void savePushMessage(String appIcon, String appName, String content) {
		Long time = System.currentTimeMillis();
		PushHistory pushH = new PushHistory();
		pushH.setAppIcon(appIcon);
		pushH.setAppName(appName);
		pushH.setPushTime(time);
		pushH.setPushContent(content);
		SpotLiveEngine.pushHistoryDao.insert(pushH);
	}
	
	/**
	 * When all is true, limit is ignored and rows come in loadAll order. Otherwise rows are sorted
	 * by descending id, and when there are more than limit, only the first limit are copied; seven
	 * rows with limit 5 give the five highest ids. A limit of zero or less gives an empty list.
	 */
	public static List getPushMsgList(boolean all, int limit) {
		List pHList = null;
		if(all) 
			pHList = SpotLiveEngine.pushHistoryDao.loadAll();
		else {
			pHList = SpotLiveEngine.pushHistoryDao.queryBuilder().orderDesc(PushHistoryDao.Properties.Id).list();
			if(pHList != null && pHList.size() > limit) {
				List pushLimitList = new ArrayList();
				for(int i=0; i<limit; i++) {
					PushHistory push = (PushHistory)pHList.get(i);
					pushLimitList.add(push);
				}
				return pushLimitList;
			}
		}
		return pHList;
	}
	
}
