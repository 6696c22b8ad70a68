/*
 * onCreate reads the two extras, makes the screen fit the chosen channel (title, hint and
 * keyboard), and fills the text. onClick passes both buttons through the double-click guard. send
 * checks the recipient with the phone or e-mail check, builds an ACTION_SENDTO intent with the
 * matching scheme, and closes the screen only once another app has been started.
 */
package com.dalrator.sdk.ui.stage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.EmailAddressIslegal;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.CheckPhoneNO;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

/**
 * Sends a scanned text by e-mail or SMS: the user enters the address or the
 * phone number, the text (extra "sendContext") can be edited, and the mail or
 * SMS app of the phone is opened with both (extra "sendType": "email"/"sms").
 */
public class SendEmailOrSMSActivity extends DalratorActivity implements View.OnClickListener {
	private static final String TYPE_EMAIL = "email";
	private static final String TYPE_SMS = "sms";

	String sendType;
	EditText toEdit;
	EditText contextEdit;
	View backView;
	View sendView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.send_email_or_sms"));
		sendType = getIntent().getStringExtra("sendType");
		// Any value other than exactly "sms", null included, becomes e-mail, so later code only
		// tests for TYPE_SMS.
		if (!TYPE_SMS.equals(sendType)) {
			sendType = TYPE_EMAIL;
		}
		String sendContext = getIntent().getStringExtra("sendContext");

		TextView title = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.send_email_or_sms_title"));
		toEdit = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.send_email_or_sms_to"));
		contextEdit = (EditText) findViewById(ResourceRegistry.getResourceId("R.id.send_email_or_sms_context"));
		backView = findViewById(ResourceRegistry.getResourceId("R.id.send_email_or_sms_back"));
		sendView = findViewById(ResourceRegistry.getResourceId("R.id.send_email_or_sms_send"));
		if (TYPE_SMS.equals(sendType)) {
			title.setText("短信发送");
			toEdit.setHint("对方手机号");
			toEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			title.setText("邮件发送");
			toEdit.setHint("对方邮箱地址");
			// The e-mail variation is combined with the text class because a variation alone names
			// no input class.
			toEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		}
		// With no "sendContext" extra the text starts empty.
		contextEdit.setText(sendContext == null ? "" : sendContext);
		backView.setOnClickListener(this);
		sendView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The guard covers both buttons, so a fast double tap cannot open two send apps.
		if (!AvoidDoubleClick.clickAble()) {
			return;
		}
		if (v == backView) {
			finish();
		} else if (v == sendView) {
			send();
		}
	}

	final void send() {
		// The recipient is trimmed before the check, while the text is sent as typed.
		String to = toEdit.getText().toString().trim();
		String text = contextEdit.getText().toString();
		Intent intent;
		if (TYPE_SMS.equals(sendType)) {
			if (!CheckPhoneNO.usingPatternRegex(to)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
			// "sms_body" is the extra that SMS apps read to prefill the message.
			intent.putExtra("sms_body", text);
		} else {
			if (!EmailAddressIslegal.isEmail(to)) {
				Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
			// The mail subject is the app's name.
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(ResourceRegistry.getResourceId("R.string.app_name")));
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		try {
			// The screen finishes only when an app opened; otherwise a toast is shown and what the
			// user typed stays.
			startActivity(intent);
			finish();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, TYPE_SMS.equals(sendType) ? "没有可用的短信应用" : "没有可用的邮件应用",
					Toast.LENGTH_SHORT).show();
		}
	}
}
