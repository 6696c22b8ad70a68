/*
 * Fetches the current server location by sending two parallel requests, one for the cn region and
 * one for the intl region, and keeps the first successful reply. All static helpers share one
 * lazily created SharedPreferences store, which holds that reply's JSON, the time it was saved,
 * and the switch-state data. A saved time within the last three minutes suppresses new requests,
 * and a saved time of 0 lets the next one through at once. A Timer resends the pair on that same
 * period unless SpotLiveEngine's model handler has a task. Each successful reply also sets the app
 * language and DalratorConfSetting.map_state from its country.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrator.apps.theme.HostLocation;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Host;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentHostTask extends BaseTask {

	private static final String TAG = "GetCurrentHostTask";
	/**
	 * Process-wide and created only by startDalratorTimer when null, so repeated starts never
	 * schedule a second periodic job.
	 */
	private static Timer dalratorTimer;
	private static TimerTask dalratorTask;
	// 间隔3分钟发送一次数据
	private static final int betweenTime = 180 * 1000;
	private static final int scheduleTime = 2 * 60 * 1000;

	private String requestUrl;

	private HostListener hostListener;

	/**
	 * Set on both tasks once either succeeds, so a task that has not yet reached the check in
	 * doInBackground skips its request and returns null.
	 */
	private boolean end = false;

	/**
	 * Cleared when any request starts and by revertUpdate, and set on success or when hasUpdated
	 * sees a save inside the window.
	 */
	private static boolean hasUpdate = false;
	/**
	 * The latest cn and intl tasks; a successful onPostExecute calls into both, so both must be
	 * set when any task finishes successfully.
	 */
	private static GetCurrentHostTask hostTask_1;
	private static GetCurrentHostTask hostTask_2;

	// 保存最新的地址信息的sharedPreferences
	private static SharedPreferences preferences;
	private static final String getHostTaskSharedPreferences_name = "gethost";
	/**
	 * Key for the raw JSON of the last accepted reply; logout writes an empty string here.
	 */
	private static final String statesFromServerKey = "ay_state_from_server";
	// 保存获取host最新的地址信息的时间key
	private static final String hostSaveTimeKey = "last_save_time";

	public interface HostListener {
		void onSuccess();

		void onFailed();
	}

	/**
	 * Replaced on every successful reply, even when the throttle keeps that reply out of
	 * preferences.
	 */
	public static HostLocation currentStates;

	private static String switchStatesKey = "switchStatesKey";
	/**
	 * Key for the result field taken from the switch JSON, 01 or 00.
	 */
	private static String needSwitchOrNot = "needSwitchOrNot";

	/**
	 * The shared preferences are created on the first construction only; later instances reuse
	 * them.
	 */
	public GetCurrentHostTask(String requestUrl, Context context) {
		super(context);
		this.requestUrl = requestUrl;
		this.context = context;
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		hideDialog(true);
	}

	public static void stopGetHostRequest() {
		MousekeTools.stopAsyncTask(hostTask_1);
		MousekeTools.stopAsyncTask(hostTask_2);
	}

	static void sendGetHostRequest(Context context, HostListener hostListener) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		// Example: saved at 1,000,000 and called at 1,100,000 gives 100,000 − 180,000 = −80,000,
		// so nothing is sent and the listener is never called.
		Long lastSave_time = preferences.getLong(hostSaveTimeKey, 0);
		Long now = System.currentTimeMillis();
		Long between = now - lastSave_time - betweenTime;
		if (between >= 0) {
			// Both regions share one listener, so it may hear onSuccess or onFailed once per task
			// that finishes.
			hostTask_1 = new GetCurrentHostTask(
					DalratorConfSetting.ServerHost + "/pop.php?region=cn", context);
			hostTask_1.hostListener = hostListener;
			hostTask_1.execute();

			hostTask_2 = new GetCurrentHostTask(
					DalratorConfSetting.ServerHost + "/pop.php?region=intl", context);
			hostTask_2.hostListener = hostListener;
			hostTask_2.execute();
		}
	}

	/**
	 * 初始化最新的服务器地址
	 * 
	 * @param context
	 */
	public static void initBestHost(Context context, HostListener hostListener) {
		// Goes through the same throttle, so right after a save no request is sent and
		// hostListener gets no callback.
		sendGetHostRequest(context, hostListener);
	}

	/**
	 * 判断最近一个间隔内是否已更新过host信息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasUpdated(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		Long lastSave_time = preferences.getLong(hostSaveTimeKey, 0);
		Long now = System.currentTimeMillis();
		Long between = now - lastSave_time;
		// This only ever sets the flag. Once true, it stays true after the window passes until
		// revertUpdate or the next request start clears it.
		if (between < betweenTime) {
			hasUpdate = true;
		}
		return hasUpdate;
	}

	public static void revertUpdate() {
		hasUpdate = false;
	}

	/**
	 * 开启发送获取host的timer
	 * 
	 * @param context
	 */
	public static void startDalratorTimer(final Context context) {
		if (dalratorTimer == null) {
			dalratorTimer = new Timer();
		}
		if (dalratorTask == null) {
			dalratorTask = new TimerTask() {

				@Override
				public void run() {
					// The Timer thread passes a null listener, and skips the round while the model
					// handler reports a pending task.
					if (!SpotLiveEngine.spotliveModelHandler.hasTask())
						sendGetHostRequest(context, null);
				}
			};
			// The first run comes one minute after start, then runs repeat every betweenTime ms.
			dalratorTimer.schedule(dalratorTask, 1 * 60 * 1000, betweenTime);
		}
	}

	/**
	 * 停止发送获取host的timer
	 */
	public static void stopDalratorTimer() {
		if (dalratorTimer != null && dalratorTask != null) {
			// Both fields are nulled after cancelling because a cancelled java.util.Timer cannot
			// schedule again; this lets startDalratorTimer build a fresh one.
			dalratorTimer.cancel();
			dalratorTask.cancel();
			dalratorTimer = null;
			dalratorTask = null;
		}
	}

	/**
	 * Uses preferences without the lazy-init guard, so an earlier call must have created it. The
	 * zero save time makes the next sendGetHostRequest send at once.
	 */
	public static void clearDateAfterLogout() {
		preferences.edit().putString(statesFromServerKey, "").commit();
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// Cleared before sending, so hasUpdated reports false until a reply succeeds or it sees a
		// recent save.
		hasUpdate = false;
		HttpPost httpPost = new HttpPost(requestUrl);
		new Req_Get_Host().processHttpParams(httpPost, null);
		return end ? null : MousekeTools.sendRequest(httpPost, this.context);
	}

	private void setEndTag(boolean end) {
		this.end = end;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// The first task to succeed saves the reply, notifies, then ends and stops both tasks so
		// the slower one skips its request if it has not sent it yet.
		if (result.getResultCode() == 0) {
			hasUpdate = true;
			AyLog.d(TAG, "result = " + result.getContent());
			saveStatesJson(
					requestUrl
							.equals(DalratorConfSetting.ServerHost + "/pop.php?region=cn") ? DalratorConfSetting.ServerHost
							: DalratorConfSetting.ServerHost, result.getContent());
			if (hostListener != null)
				hostListener.onSuccess();
			hostTask_1.setEndTag(true);
			hostTask_2.setEndTag(true);
			MousekeTools.stopAsyncTask(hostTask_1);
			MousekeTools.stopAsyncTask(hostTask_2);
		} else {
			// A failure neither ends nor stops the sibling, so the other region can still succeed.
			if (hostListener != null)
				hostListener.onFailed();
			AyLog.d(TAG, "error result = " + result.getContent());
		}
	}

	/**
	 * A zero save time lets the next sendGetHostRequest and saveStatesJson pass their throttle
	 * checks immediately.
	 */
	public static void resetUpdateTime(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		preferences.edit().putLong(hostSaveTimeKey, 0).commit();
	}

	private static final String inChina = "CN";

	/**
	 * Values of the switch JSON's result field; only needSwitch makes showSwitchDialog consider
	 * showing a dialog.
	 */
	private static final String needSwitch = "01";
	private static final String notNeedSwitch = "00";

	private static void initCurrentStatesValue(HostLocation states) {
		currentStates = states;
	}

	/**
	 * 将获取到对于的host的相关基本信息存入本地，因为有俩个请求所以需要判断以最早返回的为基准
	 * 
	 * @param host
	 * @param result
	 */
	private void saveStatesJson(String host, String result) {
		HostLocation currentHostLocation = HostLocation.fromJson(result);
		// Set before the throttle check, so currentStates always reflects this reply.
		initCurrentStatesValue(currentHostLocation);
		AyLog.d(TAG, "host = " + host);
		if (host != null && !"".equals(host)) {
			Long lastSave_time = preferences.getLong(hostSaveTimeKey, 0);
			Long now = System.currentTimeMillis();
			Long between = now - lastSave_time;
			// Only the earlier of the two parallel replies passes. It writes the new time below,
			// which puts the later reply inside the window.
			if (between >= betweenTime) {
				// Registers again and points the interfaces at the new host before the stored
				// record is compared.
				SpotLiveEngine.instance.sendRegisterRequest();
				MousekeTools.initInterfaceWithNewHost(host);
				HostLocation hostOldLocation = HostLocation
						.fromJson(preferences.getString(statesFromServerKey, ""));

				String hostOld = hostOldLocation.getHost();
				AyLog.d(TAG, "hostOld = " + hostOld);
				// The stored JSON is overwritten only when it has no host or a different one, so a
				// same-host reply keeps the older record.
				if (hostOld == null) {
					AyLog.d(TAG, "result 存入数据库 ");
					preferences.edit().putString(statesFromServerKey, result)
							.commit();
				} else {
					if (hostOld != null && !hostOld.equals(host)) {
						AyLog.d(TAG, "result 存入数据库 ");
						preferences.edit().putString(statesFromServerKey, result)
								.commit();
					}
				}

				String countryOld = hostOldLocation.getCountry();
				String countryNew = currentHostLocation.getCountry();

				if (countryOld != null) {
					StringBuffer oldSb = new StringBuffer(), currentSb = new StringBuffer();
					oldSb.append(countryOld)
							.append(hostOldLocation.getRegion())
							.append(hostOldLocation.getCityName());
					currentSb.append(countryNew)
							.append(currentHostLocation.getRegion())
							.append(currentHostLocation.getCityName());

					AyLog.d(TAG, "old.toString().trim() -- > " + oldSb.toString().trim());
					AyLog.d(TAG, "current.toString().trim() -- > " + currentSb.toString().trim());
					// 比较新旧的国家代码、地区和城市名称，结果目前未被使用
					if (!oldSb.toString().trim().equals(currentSb.toString().trim())) {
					}
				}

				/*
				 * 更新获取host信息的时间
				 */
				preferences.edit().putLong(hostSaveTimeKey, now).commit();
			}
		}

		String currentLang;
		// 这里去获取当前请求回来的HostLocation，一定要等到知道当前的国家是什么属性后才设置语言
		String country = currentHostLocation.getCountry();
		// Runs for every successful reply, throttled or not: CN gives zh and map_state 0, and any
		// other country, including null, gives en and 1.
		if (inChina.equals(country)) {
			currentLang = "zh";
			DalratorConfSetting.map_state = 0;
		} else {
			currentLang = "en";
			DalratorConfSetting.map_state = 1;
		}

		// Creates SpotLiveEngine's next_ui preferences if they are not open yet, then stores the
		// language under DalratorConfSetting.appLang.
		if (SpotLiveEngine.userInfo == null) {
			SpotLiveEngine.userInfo = context.getSharedPreferences(
					"next_ui", Context.MODE_PRIVATE);
		}
		SpotLiveEngine.userInfo
				.edit()
				.putString(
						DalratorConfSetting.appLang,
						currentLang)
				.commit();
	}

	public static void saveSwitchStates2SharedP(Context context,
			String switchStates) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		// Keeps the raw JSON for the message and appKey getters, plus the derived flag read by
		// getSwitchOrNot.
		preferences.edit().putString(switchStatesKey, switchStates).commit();
		preferences
				.edit()
				.putString(needSwitchOrNot,
						getSwitchStatesStr(switchStates)).commit();
	}

	/**
	 * Example: {"result":"01"} yields 01, while invalid JSON or a missing result key yields 00.
	 */
	private static String getSwitchStatesStr(String switchStates) {
		String result = notNeedSwitch;
		try {
			JSONObject object = new JSONObject(switchStates);
			result = object.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将跳转状态设为不需要跳转
	 * 
	 * @param context
	 */
	public static void updateSwitchStatesToNoSwitch(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		preferences.edit().putString(needSwitchOrNot, notNeedSwitch)
				.commit();
	}

	private static boolean getSwitchOrNot(Context context) {
		boolean result = false;
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		// Any value other than exactly 01, including a missing key, means no switch.
		result = preferences.getString(needSwitchOrNot, "").equals(needSwitch) ? true
				: false;
		return result;
	}

	/**
	 * Returns the message field of the stored switch JSON, or an empty string when the JSON or the
	 * field is missing.
	 */
	private static String getSwitchMessage(Context context) {
		String result = "";
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		String switchStates = preferences.getString(switchStatesKey, "");
		try {
			JSONObject object = new JSONObject(switchStates);
			result = object.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the stored appKey, or a fixed fallback string when the JSON or the field is missing.
	 */
	public static String getSwitchStatesFromSharedP(Context context) {
		String result = "";
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		String switchStates = preferences.getString(switchStatesKey, "");
		try {
			JSONObject object = new JSONObject(switchStates);
			result = object.getString("appKey");
		} catch (JSONException e) {
			result = "YOUR_APP_KEY";
			e.printStackTrace();
		}
		return result;
	}

	public static void showSwitchDialog(final Context context) {
		// A dialog appears only when the flag is 01 and the stored appKey differs from
		// SpotLiveEngine.SecretKey.
		if (getSwitchOrNot(context)) {
			final String secretKey = getSwitchStatesFromSharedP(context);
			if (!secretKey.equals(SpotLiveEngine.SecretKey)) {
				AyDialog ayDialog = new AyDialog(context);
				ayDialog.setListener(new AyDialog.AyDialogListener() {
					GetAppInfoTask getAppInfo;

					@Override
					public void afterClick() {
						// Holding the task in the listener means repeated clicks on one dialog
						// start GetAppInfoTask only once.
						if (getAppInfo == null) {
							getAppInfo = new GetAppInfoTask(
									DalratorConfSetting.GetGuodutu_URL
											+ secretKey, context, true);
							getAppInfo.execute();
						}
					}
				});
				ayDialog.show(null, getSwitchMessage(context));
			}
		}
	}

	/**
	 * 获取当前从服务器端获取的最新的服务器地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentFastHost(Context context) {
		// As a side effect, map_state is set from the stored country; a null country leaves it
		// unchanged.
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		HostLocation states = HostLocation.fromJson(preferences.getString(
				statesFromServerKey, ""));
		String country = states.getCountry();
		if (country != null) {
			if (country.equals(inChina)) {
				DalratorConfSetting.map_state = 0;
			} else {
				DalratorConfSetting.map_state = 1;
			}
		}

		return states.getHost();
	}

	/**
	 * 获取上次从服务器请求到的最新host信息数据
	 * 
	 * @param context
	 * @return
	 */
	public static HostLocation getDalratorStates(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(
					getHostTaskSharedPreferences_name,
					Context.MODE_PRIVATE);
		// Parses the stored record anew on each call and, unlike getCurrentFastHost, leaves
		// map_state alone.
		HostLocation states = HostLocation.fromJson(preferences.getString(
				statesFromServerKey, ""));
		return states;
	}
}
