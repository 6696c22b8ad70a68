package com.dalrator.sdk.engine;

import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;

import java.util.List;

/**
 * The app's stored settings (table VarSetting): one value per key within a
 * domain. Reached through MousekeTools.getAppSettingHandler().
 */
public class AppSettingHandler {

	/** Stores the value, replacing the one already kept under that key and domain. */
	public void writeSetting(String key, String value, String domain) {
		VarSetting setting = readSingleSettingWithKey(key, domain);
		if (setting == null) {
			SpotLiveEngine.varSettingDao.insert(new VarSetting(null, key, value, domain));
		} else {
			setting.setValue(value);
			SpotLiveEngine.varSettingDao.update(setting);
		}
	}

	/** The setting kept under that key and domain, or null. */
	public VarSetting readSingleSettingWithKey(String key, String domain) {
		List<VarSetting> settings = find(key, domain);
		return settings.isEmpty() ? null : settings.get(0);
	}

	public void deleteSingleSetting(String key, String domain) {
		List<VarSetting> settings = find(key, domain);
		for (VarSetting setting : settings) {
			SpotLiveEngine.varSettingDao.delete(setting);
		}
	}

	private List<VarSetting> find(String key, String domain) {
		return SpotLiveEngine.varSettingDao.queryBuilder()
				.where(VarSettingDao.Properties.Key.eq(String.valueOf(key)),
						VarSettingDao.Properties.Domain.eq(String.valueOf(domain)))
				.list();
	}
}
