package com.dalrator.sdk.engine;

import com.dalrator.sdk.ormdb.entities.CoreData.History;
import com.dalrator.sdk.ormdb.entities.CoreData.HistoryDao;

import java.util.List;

/**
 * The history of the apps the user switched to (by QR code, link or the
 * switch screens), newest first. Reached through MousekeTools.getHistoryHandler().
 */
public class HistoryHandler {

	/**
	 * Records a switch to an app; an earlier entry of the same app or link is
	 * replaced so the app moves to the top. The app key is not kept: the link
	 * leads back to it.
	 */
	public void writeHistory(String link, String appName, String secretKey, String appId, String modifyTime) {
		List<History> all = readAllHistory();
		for (History old : all) {
			if ((link != null && link.equals(old.getHistoryLink()))
					|| (appId != null && appId.equals(old.getAppId()))) {
				SpotLiveEngine.historyDao.delete(old);
			}
		}
		SpotLiveEngine.historyDao.insert(new History(null, appId,
				appName == null ? "" : appName, link, modifyTime));
	}

	public List<History> readAllHistory() {
		return SpotLiveEngine.historyDao.queryBuilder()
				.orderDesc(HistoryDao.Properties.Id).list();
	}
}
