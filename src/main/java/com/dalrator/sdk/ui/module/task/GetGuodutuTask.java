/*
 * Loads app settings from a URL built from SpotLiveEngine.SecretKey. On a successful reply it
 * stores the country list, checks whether a newer version is offered and reports that through
 * UpdateListener. Unless an update is mandatory, it then saves the modify time and app id through
 * the app setting handler. Optional-update prompts are rate-limited by a counter kept in
 * PreferenceUtil.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.appinfo.AppInfo;
import com.dalrator.sdk.engine.MatchCountriesTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Load_Setting;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.tools.PreferenceUtil;

import org.apache.http.client.methods.HttpPost;

public class GetGuodutuTask extends BaseTask {
	private String url = null;
	/**
	 * Counts optional-update checks: a prompt fires only at 0, and the count wraps to 0 on
	 * reaching 10, so one check in ten prompts.
	 */
	private int hasTishiCount = 0;

	public GetGuodutuTask(Context context) {
		super(context);
		PreferenceUtil.init(context);
		hasTishiCount = PreferenceUtil.getInt("hasTishiCount", 0);
	}

	public interface UpdateListener {
		void onMustUpdate(String message, String secket_key);

		void onCanUpdate(String message, String secket_key);
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	UpdateListener updateListener;

	@Override
	protected AyResponse doInBackground(String... params) {
		url = getGuodutuUrl();
		HttpPost httpPost = new HttpPost(url);
		new Req_Load_Setting().processHttpParams(httpPost, null);
		return MousekeTools.sendRequest(httpPost, this.context);
	}

	private String getGuodutuUrl() {
		return DalratorConfSetting.GetGuodutu_URL + SpotLiveEngine.SecretKey;
	}

	/**
	 * Compares three-part dotted versions numerically, part by part. For example, 1.2.3 against
	 * 1.3.0 has equal majors and 2 < 3, so it returns true. Equal versions, empty strings or any
	 * other part count give false, and a non-numeric part makes Integer.parseInt throw.
	 */
	private boolean needUpdate(String localAppVersion, String wangyiAppVersion) {
		if (localAppVersion.equals("") || wangyiAppVersion.equals(""))
			return false;
		String[] localAppVersionArray = localAppVersion.split("[.]");
		String[] wangyiAppVersionArray = wangyiAppVersion.split("[.]");
		int localLength = localAppVersionArray.length;
		int wangyiLength = wangyiAppVersionArray.length;
		if (localLength != 3 || wangyiLength != 3)
			return false;
		if (firstXiaoyuSecond(localAppVersionArray[0], wangyiAppVersionArray[0]))
			return true;
		else if (firstDengyuSecond(localAppVersionArray[0],
				wangyiAppVersionArray[0])) {
			if (firstXiaoyuSecond(localAppVersionArray[1],
					wangyiAppVersionArray[1]))
				return true;
			else if (firstDengyuSecond(localAppVersionArray[1],
					wangyiAppVersionArray[1])) {
				if (firstXiaoyuSecond(localAppVersionArray[2],
						wangyiAppVersionArray[2]))
					return true;
			}
		}
		return false;
	}

	/**
	 * Parses both as ints, so 10 vs 9 compares numerically (false), unlike string order.
	 */
	private boolean firstXiaoyuSecond(String first, String second) {
		int result = Integer.parseInt(first) - Integer.parseInt(second);
		return result < 0;
	}

	private boolean firstDengyuSecond(String first, String second) {
		int result = Integer.parseInt(first) - Integer.parseInt(second);
		return result == 0;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		AyLog.d("Xxw", result.getContent());

		if (result.getResultCode() == 0
				&& !result.equals(DalratorConfSetting.NULL_result)) {
			ServerDataFromQrcode sdq = JsonParser.getDataFromQrcode(result
					.getContent());
			// A reply JsonParser cannot map ends processing before anything is stored.
			if (sdq == null)
				return;
			MatchCountriesTools.saveAllCountryJsonArrayStrToVarSettingDb(sdq.getCountry());
			boolean mustUpdate = false;
			AppInfo appUpdate = sdq.getAppUpdate();
			if (appUpdate != null) {
				String appVersion = appUpdate.getVersion(context);
				String AppName = appUpdate.getName();
				String AppDescription = appUpdate.getSessionId();
				if (needUpdate(appVersion, AppName)) {
					/* show update dialog */
					if (appUpdate.isActive()) {
						// An active update is mandatory, and mustUpdate is set even with no
						// listener, which blocks the settings save below.
						mustUpdate = true;
						// An empty description is replaced by a default text built around the app
						// name resource.
						if ("".equals(AppDescription)) {
							AppDescription = "亲，"
									+ MousekeTools.getTextFromResId(context,
											ResourceRegistry.getResId("R.string.app_name"))
									+ "有新版本哦,为了让您的体验更好，赶快去更新吧~";
						}
						if (updateListener != null) {
							updateListener.onMustUpdate(AppDescription,
									appUpdate.getAppKey());
							mustUpdate = true;
						}
					} else {
						if (hasTishiCount == 0) {
							if ("".equals(AppDescription))
								AppDescription = MousekeTools.getTextFromResId(
										context, ResourceRegistry.getResId("R.string.app_name")) + "有新版本了!";
							if (updateListener != null)
								updateListener.onCanUpdate(AppDescription,
										appUpdate.getAppKey());
						}
						hasTishiCount++;
						// Example: a stored 9 becomes 10 and wraps to 0, so the next check prompts
						// again.
						hasTishiCount = hasTishiCount >= 10 ? 0 : hasTishiCount;
						PreferenceUtil.commitInt("hasTishiCount", hasTishiCount);
					}
				}
			}
			// Skipped while a mandatory update is pending, so the app id and modify time are then
			// left as they were.
			if (sdq.getModify_time() != null && !mustUpdate) {
				SpotLiveEngine.AppId = sdq.getApp_id();
				MousekeTools
						.getAppSettingHandler()
						.writeSetting("modify_time_Name",
								sdq.getModify_time(),
								"modify_time_Domain");
				MousekeTools
						.getAppSettingHandler()
						.writeSetting("appid_name",
								SpotLiveEngine.AppId,
								"appid_domain");
			}
		}
	}
}
