package com.dalrator.sdk.settings;

import com.dalrator.sdk.tools.AyLog;

/** What this build runs with; DalratorShowConfig lists these fields. */
public class DalratorProductionConfiguration {
	private String serverHost = DalratorConfSetting.ServerHost;
	private String currentHost = DalratorConfSetting.CurrentHost;
	private long homePageId = DalratorConfSetting.HomePageId;
	private String language = DalratorConfSetting.LANG_value;
	private boolean production = AyLog.isProduction;
}
