/*
 * Shows an email-share form inside a module screen, checks the sender and recipient addresses, and
 * sends the share as a JSON record to the server. setAndStart sets the title and then builds the
 * form, and the send button's listener drives everything else. On a valid click the listener calls
 * sendMsg, which wraps the text from createEmail with MousekeTools.saveJson using code 8 and
 * passes it to sendToServer. The listener then finishes the activity on top of ActivityStack.
 */
package com.dalrator.sdk.tools.ayshare.ItemsModule;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.EmailAddressIslegal;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyEmailModule extends SpotliveModule{
	
	LinearLayout emailLayout;
	/**
	 * These are bound in initEmailLayout, so they stay null until setAndStart has run.
	 */
	EditText shoujianren, msg, myName, myEmail, shareInfo;
	Button send;

	public AyEmailModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction at) {
		
		setTitle(context.getResources().getString(
				ResourceRegistry.getResourceId("R.string.ayshare_email_title")));
		
		// The form is added to the inherited currentLayout with the inherited params, so those
		// must already exist when this runs.
		initEmailLayout();
	}

	private void initEmailLayout(){
		
		emailLayout = (LinearLayout)View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.ayshare_email_layout"), null);
		currentLayout.addView(emailLayout, params);
		
		shoujianren = (EditText)emailLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_email_shoujianren_edit"));
		
		myName = (EditText)emailLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_email_myname_edit"));
				
		myEmail = (EditText)emailLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_email_myemail_edit"));
		
		shareInfo = (EditText)emailLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_email_shareinfo_edit"));
		// The config URL is only displayed, since the send handler never reads this field. Making
		// it non-focusable keeps it from taking keyboard focus.
		shareInfo.setText(DalratorConfSetting.CR_DownLoad_Zaap_URL);
		shareInfo.setFocusable(false);
				
		msg = (EditText)emailLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_email_msg_edit"));
		
		send = (Button)emailLayout.findViewById(
				ResourceRegistry.getResourceId("R.id.ayshare_send_btn"));
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String shoujianrenName = shoujianren.getText().toString().trim();
				String msgText = msg.getText().toString().trim();
				String myNameText = myName.getText().toString().trim();
				String myEmailText = myEmail.getText().toString().trim();
				
				// If the recipient, the name or the sender address is blank after trimming, the
				// click does nothing and shows no message. The message body may be empty.
				if("".equals(shoujianrenName) || "".equals(myNameText) || "".equals(myEmailText)){
					
				}else{
					// The sender is checked before the recipient, so when both are invalid only
					// the sender error toast appears. A duration of 0 is Toast.LENGTH_SHORT.
					if(!EmailAddressIslegal.isEmail(myEmailText)){//进行邮箱地址的合法性验证
						Toast.makeText(context, getResources().getString(
								ResourceRegistry.getResourceId("R.string.ayshare_email_myemailerror")), 0).show();
						return;
					}
					
					else if(!EmailAddressIslegal.isEmail(shoujianrenName)){
						Toast.makeText(context, getResources().getString(
								ResourceRegistry.getResourceId("R.string.ayshare_email_toemailerror")), 0).show();
						
						return;
					}else {
						// The activity is finished only after a send. The cast requires the top of
						// ActivityStack to be a UIViewAcitivity.
						sendMsg(shoujianrenName, msgText, myNameText,myEmailText);
						((UIViewAcitivity)ActivityStack.peek().get()).finish();
					}
				}
				
			}
		});
	}
	
	final void sendMsg(String toEmail, String message, String name,String fromEmail) {

		AyLog.d("分享", 
				"sendMsg");

		MousekeTools.sendToServer(MousekeTools.saveJson(
				AyEmailModule.createEmail(toEmail, message, name,fromEmail),
				8));

	}
	
	/**
	 * Returns a one-element array such as
	 * [{"data":{"name":..,"toEmail":..,"fromEmail":..,"message":..,"latitude":..,"longitude":..},"formname":"email"}].
	 * If a put throws, for example on a NaN coordinate, the array is still empty because the
	 * object is added last, and "[]" is returned.
	 */
	public static String createEmail(String toemail,String message,String name,String fromemail) {
		JSONArray jsonArray = new JSONArray();
		JSONObject obj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("name", name);
			dataObj.put("toEmail", toemail);
			dataObj.put("fromEmail", fromemail);
			dataObj.put("message", message);
			dataObj.put("latitude", SpotLiveEngine.instance.readLastKnownLocation().getLatitude());
			dataObj.put("longitude", SpotLiveEngine.instance.readLastKnownLocation().getLongitude());
			obj.put("data", dataObj);
			obj.put("formname", "email");
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

}
