/*
 * Turns a scanned QR code URL into an app switch or a web page. GetAppInfoTask itself sends no
 * request: doInBackground returns the noPostChangeRequest marker, so onPostExecute starts the
 * inner GetSwitchRightSecretKeyTask on the scanned URL. That task resolves short URLs and posts
 * Req_Switch_App. From the parsed ServerDataFromQrcode it either opens the URL view, shows a
 * disabled toast, or fills SwitchViewModule's static fields and records history. In the last case
 * it then switches at once or shows the switch screen.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.ScannerTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Switch_App;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.handler.ServerDataFromQrcode;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoTask extends BaseTask {

	private static final String TAG = "GetAppInfoTask";
	
	String appUrlInfoQrcode;
	boolean switchSoon = false;
	GetSwitchRightSecretKeyTask keyTask;
	final String noPostChangeRequest = "noPostChangeRequest";
	//从下载模块点击扫一扫
	boolean fromDownloadModule = false ;

	public GetAppInfoTask(String appUrlInfoQrcode, Context context, boolean switchSoon) {
		super(context);
		this.appUrlInfoQrcode = appUrlInfoQrcode;
		this.context = context;
		this.switchSoon = switchSoon;
		fromDownloadModule = false ;
	}

	/**
	 * The two shorter constructors leave fromDownloadModule false; this one also leaves switchSoon
	 * false.
	 */
	public GetAppInfoTask(String appUrlInfoQrcode, Context context) {
		super(context);
		this.appUrlInfoQrcode = appUrlInfoQrcode;
		this.context = context;
		this.switchSoon = false;
		fromDownloadModule = false ;
	}
	
	//从下载模块点击二维码时使用
	public GetAppInfoTask(String appUrlInfoQrcode, Context context,boolean fromDownloadModule,boolean switchSoon) {
		super(context);
		this.appUrlInfoQrcode = appUrlInfoQrcode;
		this.context = context;
		this.fromDownloadModule = fromDownloadModule;
		this.switchSoon = switchSoon;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		String rightSecretKey = getSecretKeyFromUrl(appUrlInfoQrcode);
		AyLog.d(TAG, "rightSecretKey" + rightSecretKey);
		// Both branches return the same marker, so the extracted key is only logged.
		if(rightSecretKey == null){
			return new AyResponse(0, noPostChangeRequest);
		}
		return new AyResponse(0, noPostChangeRequest);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();//显示dialog
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);//隐藏dialog
		AyLog.d(TAG, "是否发送切换请求"+result.getContent());
		AyLog.d(TAG, "appUrlInfoQrcode-->"+ appUrlInfoQrcode);
		if (result.getResultCode() == 0) {
			String resultStr = result.getContent();
			// Stays empty if the JSON cannot be parsed, in which case the request goes to
			// GetGuodutu_URL with nothing appended.
			String secretKey = "";

			// doInBackground only ever returns this marker with code 0, so this branch is the one
			// taken.
			if (resultStr.equals(noPostChangeRequest)) {
				keyTask = new GetSwitchRightSecretKeyTask(context, appUrlInfoQrcode);
				keyTask.execute();
				return;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					if(jsonObject.has("appKey")){
						secretKey =  jsonObject.getString("appKey");
					}else{
						secretKey = getSecretKeyFromUrl(appUrlInfoQrcode);
						AyLog.d(TAG, "appUrlInfoQrcode" + appUrlInfoQrcode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				keyTask = new GetSwitchRightSecretKeyTask(context, DalratorConfSetting.GetGuodutu_URL + secretKey);
				keyTask.execute();
			}
		} else {
			keyTask = new GetSwitchRightSecretKeyTask(context, appUrlInfoQrcode);
			keyTask.execute();
		}
	}

	/**
	 * Relies on SwitchViewModule's static fields being filled by GetSwitchRightSecretKeyTask
	 * before it calls this. The current key is saved as the old one before the new values are
	 * written and switchApp is called.
	 */
	private void afterOK() {
		MousekeTools.getAppSettingHandler().writeSetting("old_secretkey_name", SpotLiveEngine.SecretKey, "old_secretkey_domain");
		MousekeTools.getAppSettingHandler().deleteSingleSetting("isRegistered_name", "isRegistered_domain");// 清除是否注册过的标记；
		MousekeTools.getAppSettingHandler().writeSetting("uni_key", SwitchViewModule.dalratorSecretKey, "dalrator");
		MousekeTools.getAppSettingHandler().writeSetting("appid_name", SwitchViewModule.appID, "appid_domain");
		MousekeTools.getAppSettingHandler().writeSetting("modify_time_Name", SwitchViewModule.modifyTime, "modify_time_Domain");
		MousekeTools.getAppSettingHandler().writeSetting("push_title_Name", SwitchViewModule.name, "push_title_Domain");
		MousekeTools.switchApp(context);
	}

	public static void showLinkWebUrlDialog(String url, Context context) {
		// The URL is stored in the static ScannedCodeModule.scannedUrl before the UI with id
		// 100025 is requested.
		ScannedCodeModule.scannedUrl = url;
		MousekeTools.displayNextUi(null, null, 100025, "", 0L, SpotLiveEngine.userInfo, context);
	}

	private String getSecretKeyFromUrl(String url) {
		AyLog.d(TAG,"getSecretKeyFromUrl--url-->"+url);
		// Returns the text after "id=" only when it occurs once with something after it. A URL
		// ending in ?id=abc gives abc. One ending in id= splits into one part, since split drops
		// trailing empty strings, and gives null.
		String[] urlsp= url.split("id=");
		String sc = null;
		if(urlsp.length == 2){
			sc=urlsp[1];
		}
		return sc;
	}

	class GetSwitchRightSecretKeyTask extends BaseTask {

		/**
		 * Replaced by the redirect target when it is a short URL, and that resolved value is later
		 * stored in SwitchViewModule.guodutu_url.
		 */
		String url;

		public GetSwitchRightSecretKeyTask(Context context, String url) {
			super(context);
			this.url = url;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			String requestUrl = null;
			if (ScannerTools.isShortUrl(url)) {
				url = ScannerTools.fetchRirectedUrl(url);
			}
			requestUrl = url;
			HttpPost request = new HttpPost(requestUrl);
			AyLog.d(TAG,"url --> "+url);
			Req_Switch_App processor = new Req_Switch_App(false, SpotLiveEngine.SecretKey);
			processor.processHttpParams(request, null);
			AyResponse result = MousekeTools.sendRequest(request, context);
			return result;
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			if (result.getResultCode() == 0) {
				String resultStr = result.getContent();
				if(resultStr.equals(DalratorConfSetting.NULL_result)){
					// 直接点击一个正确路径的二维码没有appkey，跳转到webview
					showLinkWebUrlDialog(appUrlInfoQrcode, context);
					return;
				}
				ServerDataFromQrcode tempServerData_info = JsonParser.getDataFromQrcode(resultStr);
				if (tempServerData_info == null) {
					showLinkWebUrlDialog(appUrlInfoQrcode, context);
					return;
				}

				
				/*
				 * 1表示该app已经被平台冻结
				 */
				String isDisabled = tempServerData_info.getDisabled();
				if (isDisabled != null && isDisabled.equals("1")) {
					MousekeTools.showToast(context.getString(ResourceRegistry.getResourceId("R.string.app_has_disabled_yes")), context);
					return;
				}
				
				// Any non-null version other than the fixed string opens the URL from
				// getGoogle_play_url instead.
				if (tempServerData_info.getVersion() != null
						&& !"201308091806".equals(tempServerData_info.getVersion())) {
					showLinkWebUrlDialog(tempServerData_info.getGoogle_play_url(), context);
					return;
				}
				// tempServerData_info is non-null here and every other non-null version has
				// returned above, so this is true only when the version is null, which falls back
				// to the scanned URL.
				if (tempServerData_info == null || !"201308091806".equals(tempServerData_info.getVersion())) {
					showLinkWebUrlDialog(appUrlInfoQrcode, context);
					return;
				}

				SwitchViewModule.modifyTime = tempServerData_info.getModify_time();
				SwitchViewModule.dalratorSecretKey = tempServerData_info.getSecretKey();
				SwitchViewModule.appID = tempServerData_info.getApp_id();
				SwitchViewModule.name = tempServerData_info.getServer_name();
				SwitchViewModule.description = tempServerData_info.getDescription();
				SwitchViewModule.guodutu_url = url;
				//历史添加
				MousekeTools.getHistoryHandler().writeHistory(appUrlInfoQrcode, SwitchViewModule.name, 
						SwitchViewModule.dalratorSecretKey, SwitchViewModule.appID, SwitchViewModule.modifyTime);
				// switchSoon switches immediately through afterOK; otherwise the switch screen
				// with id 100013 is shown, told whether the scan came from the download module.
				if (switchSoon) {
					//检测切换模块
					GetCurrentHostTask.updateSwitchStatesToNoSwitch(context);
					afterOK();
				} else {
					SwitchViewModule.setFromDownloadModule(fromDownloadModule);
					MousekeTools.displayNextUi(null, null, 100013, "", 0L, SpotLiveEngine.userInfo, context);
				}
			} else {
				AyLog.d("Qrn", result.getContent()+"");
				// "noUpdate" stays when the content is null or has no "update" key (getString
				// throws), and then the scanned URL is opened; otherwise the update URL is opened.
				String targetUrl = "noUpdate";
				String content;
				try {
					content = result.getContent();
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						targetUrl = obj.getString("update");
						showLinkWebUrlDialog(targetUrl, context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (targetUrl.equals("noUpdate")) {
					showLinkWebUrlDialog(appUrlInfoQrcode, context);
				}
			}
		}
	}

}
