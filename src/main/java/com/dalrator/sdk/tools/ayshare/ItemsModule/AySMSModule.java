/*
 * Shows an SMS-share form, checks both phone numbers, and sends the share to the server as a JSON
 * record. setAndStart sets the title and then builds the form. The send button's listener rejects
 * blank fields and calls sendSms, which validates the numbers with CheckPhoneNO. sendSms then
 * sends createSms output through MousekeTools.saveJson with code 8 and sendToServer, and finishes
 * the context activity.
 */
package com.dalrator.sdk.tools.ayshare.ItemsModule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AySMSModule extends SpotliveModule{
	
	LinearLayout smsLayout;
	EditText shoujianren, myName, myPhone, shareInfo;
	Button send;

	public AySMSModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction at) {
		setTitle(context.getResources().getString(
				ResourceRegistry.getResourceId("R.string.ayshare_sms_title")));

		initEmailLayout();
	}

	private void initEmailLayout(){
		
		smsLayout = (LinearLayout)View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.ayshare_sms_layout"), null);
		// This relies on the inherited currentLayout and params being set before setAndStart is
		// called.
		currentLayout.addView(smsLayout, params);
		
		shoujianren = (EditText)smsLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_sms_shoujianren_edit"));
		
		myName = (EditText)smsLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_sms_myname_edit"));
				
		myPhone = (EditText)smsLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_sms_myphone_edit"));
		
		shareInfo = (EditText)smsLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_sms_shareinfo_edit"));
		// The config URL is display-only: it is not read when sending.
		shareInfo.setText(DalratorConfSetting.CR_DownLoad_Zaap_URL);
		shareInfo.setFocusable(false);
			
		
		send = (Button)smsLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_sms_send_btn"));
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String shoujianrenPhone = shoujianren.getText().toString().trim();
				String myNameText = myName.getText().toString().trim();
				String myPhoneText = myPhone.getText().toString().trim();
				
				// If any of the three fields is blank after trimming, nothing happens and no
				// feedback is shown.
				if("".equals(shoujianrenPhone) || "".equals(myNameText) || "".equals(myPhoneText)){
					
				}else{
					// The arguments go in as recipient phone, sender phone, the sender's name
					// (taking the message slot), and the context.
					sendSms(shoujianrenPhone, myPhoneText, myNameText,context);
				}
				
			}
		});
	}
	
	/**
	 * Validation happens here rather than in the listener. If either number fails the pattern, a
	 * toast is shown and nothing is sent. On success, context must be an Activity for the final
	 * cast.
	 */
	final void sendSms(String toMobile, String formMobile, 
			String message, Context context) {
		
		if(!CheckPhoneNO.usingPatternRegex(toMobile)
				||!CheckPhoneNO.usingPatternRegex(formMobile)){
			Toast.makeText(context, "请输入合法的电话号码", Toast.LENGTH_SHORT).show();
			return;
		}

		AyLog.d("分享", 
				"sendMsg");

		MousekeTools.sendToServer(MousekeTools.saveJson(
				AySMSModule.createSms(toMobile, formMobile, message),
				8));
		((Activity) context).finish();
	}
	
	/**
	 * Returns a one-element array such as
	 * [{"data":{"fromPhone":..,"name":..,"toPhone":..,"latitude":..,"longitude":..},"formname":"sms"}].
	 * If any put throws, "[]" is returned.
	 */
	public static String createSms(String toMobile, String formMobile, String message) {
		JSONArray jsonArray = new JSONArray();
		JSONObject obj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("fromPhone", formMobile);
			// The message parameter is stored under "name", and the click handler passes the
			// sender's name here.
			dataObj.put("name", message);
			dataObj.put("toPhone", toMobile);
			dataObj.put("latitude", SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
			dataObj.put("longitude", SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
			obj.put("data", dataObj);
			obj.put("formname", "sms");
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}


}
