/*
 * Shows a form for requesting a cash withdrawal to an Alipay account, checks the amount and
 * account fields, posts the request, and remembers the last account used. The constructor loads
 * the saved account from PreferenceUtil. setAndStart then inflates the views, fills them, and
 * wires the listeners. Submitting runs canSubmit, then tixian, which uploads the request
 * asynchronously, then saveAlipay2File. canSubmit fills the current* fields, and saveAlipay2File
 * compares them with the *FromFile values loaded at construction.
 */
package com.dalrator.sdk.ui.module.wallet;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJCashToAlipayModule extends SpotliveModule {
	/**
	 * Preference keys for the last Alipay account and name; getAlipayFromFile reads them and
	 * saveAlipay2File writes them.
	 */
	private static final String alipayIdKey = "wlsj_alipayIdKey";
	private static final String alipayNameKey = "wlsj_alipayNameKey";
	/**
	 * Inclusive bounds checked by canSubmit, so amounts from 100 through 10000 pass these two
	 * checks.
	 */
	public static final int moneyTixianMin = 100;
	public static final int moneyTixianMax = 10000;
	LinearLayout mainLayout;
	TextView_Login tixianMoneyTitle;
	EditText_Login tixianMoney;
	TextView_Login aliPayIdTitle;
	EditText_Login aliPayId;
	TextView_Login changeId;
	TextView_Login alipayNameTitle;
	EditText_Login alipayName;
	TextView_Login tishi;
	AyButton submit;
	TextView_Login switch2Yinlian;
	int txtSize = DalratorConfSetting.window_title_txtsize - 3;
	AyDialog ayDialog;

	/**
	 * Loaded once at construction; setViewValue pre-fills the fields from them, and
	 * saveAlipay2File compares against them to skip unchanged writes.
	 */
	String alipayIdFromFile = "";
	String alipayNameFromFile = "";

	/**
	 * Set only by canSubmit, after the amount checks pass; saveAlipay2File reads them, so it must
	 * run after a successful canSubmit.
	 */
	String currentAlipayId = "";
	String currentAlipayName = "";
	int currentTixianMoney = 0;

	public WLSJCashToAlipayModule(Context context) {
		super(context);
		// Preferences must be initialised before getAlipayFromFile reads them.
		PreferenceUtil.init(context);
		getAlipayFromFile();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("提现到支付宝");
		initMainLayout();
		setViewValue();
		setViewFunction();
	}

	/**
	 * Sends the form built by getPostMap and shows the outcome in a dialog; on success, closing
	 * the dialog removes the last ActivityStack entry.
	 */
	final void tixian() {
		UploadFilesAndMapTask uploadFilesAndMapTask = new UploadFilesAndMapTask(
				context, null, getPostMap());
		uploadFilesAndMapTask
				.setUploadListener(new UploadFilesAndMapTask.SubsidyUploadListener() {
					@Override
					public void onSuccess(String jsonStr) {
						// Runs on every server reply, before it is parsed.
						DalratorLoginAdapter.tagEditUserInfo();
						ayDialog = new AyDialog(context);
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							// A reply without "err" shows no dialog; err 0 counts as success and
							// any other code shows a failure message.
							if (jsonObject.has("err")) {
								int errCode = jsonObject.getInt("err");
								if (errCode == 0) {
									ayDialog.show("温馨提示", "提现申请已成功发送");
									ayDialog.setListener(new AyDialog.AyDialogListener() {
										@Override
										public void afterClick() {
											ActivityStack.removeLast();
										}
									});
								} else {
									ayDialog.show("温馨提示", "提交失败");
								}
							}
						} catch (JSONException e) {
							// A malformed reply is only logged and shows no dialog.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed() {
						// Network or task failure shows the same failure text as a non-zero err.
						ayDialog = new AyDialog(context);
						ayDialog.show("温馨提示", "提交失败");
					}
				});

		uploadFilesAndMapTask.executeFirst(taskTag);
	}

	/**
	 * Nests the fields: the inner object holds name, account, amount and PAYREQ, and is stored as
	 * a string under "comment" in the outer object. The outer object is then sent as the
	 * "requestData" form value. The amount is taken from the raw field text, not from
	 * currentTixianMoney.
	 */
	private Map getPostMap() {
		Map m = new HashMap();

		JSONObject json1 = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			json.put("支付宝姓名", alipayName.getText().toString());
			json.put("支付宝账号", aliPayId.getText().toString());
			json.put(
					"提现金额",
					tixianMoney.getText()
							.toString());
			// PAYREQ is the current time in whole seconds, passed as a string to
			// ShopOrder.getStrTime.
			json.put(
					"PAYREQ",
					ShopOrder
							.getStrTime(System.currentTimeMillis() / 1000 + ""));
			json1.put("comment", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = json1.toString();
		AyLog.d("AuditTask", "提交的json-->" + jsonStr);
		m.put("requestData", jsonStr);

		return m;
	}

	private void setViewFunction() {
		switch2Yinlian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AvoidDoubleClick guards every listener here against repeated taps.
				if (AvoidDoubleClick.clickAble()) {
					// Opens the next UI and then removes the last ActivityStack entry.
					MousekeTools.displayNextUi(null, null, 100084, "", null,
							SpotLiveEngine.userInfo, context);
					ActivityStack.removeLast();
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					boolean canSubmit = canSubmit();
					if (canSubmit) {
						// tixian only starts the asynchronous upload, so the account is saved
						// right away, whatever the server later answers.
						tixian();
						saveAlipay2File();
					}
				}
			}
		});
		changeId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Clears both fields only; nothing is saved until a later successful submit.
					aliPayId.setText("");
					alipayName.setText("");
				}
			}
		});
	}

	/**
	 * Runs the checks in order, shows a dialog for the first one that fails, and returns true only
	 * if all pass. For example, "abc" parses to 0 and asks for an amount, and "50" is below the
	 * minimum. "20000" is over the maximum, and "500" with a withdrawable balance of 300 gives 500
	 * - 300 = 200 > 0, so it reports low balance.
	 */
	final boolean canSubmit() {
		boolean canSubmit = false;
		try {
			currentTixianMoney = Integer.parseInt(tixianMoney.getText()
					.toString());
		} catch (Exception e) {
			// non-numeric input counts as no amount
			currentTixianMoney = 0;
		}
		if (currentTixianMoney == 0) {
			AyDialog ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "请输入提现金额");
		} else if (currentTixianMoney < moneyTixianMin
				&& currentTixianMoney > 0) {
			AyDialog ayDialog = new AyDialog(context);
			// Only the wording of the below-minimum message depends on this flag.
			if (WuliushijieTools.isSijiOnWuliushijie()) {
				ayDialog.show("温馨提示", "最低提现100元");
			} else {
				ayDialog.show("温馨提示", "满100才元可以提现，现余额不足");
			}
		} else if (currentTixianMoney > moneyTixianMax) {
			AyDialog ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "最高提现10000元");
		} else if (currentTixianMoney
				- WuliushijieWalletModule.canTixinMoney > 0) {
			AyDialog ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "账户余额不足");
		} else {
			currentAlipayId = aliPayId.getText().toString();
			currentAlipayName = alipayName.getText().toString();
			// Empty account or name fails; whitespace-only text passes.
			if (currentAlipayId.equals("")
					|| currentAlipayName.equals("")) {
				AyDialog ayDialog = new AyDialog(context);
				ayDialog.show("温馨提示", "请输入账户信息");
			} else {
				canSubmit = true;
			}
		}
		return canSubmit;
	}

	/**
	 * Commits both keys when either value differs from what was loaded, so an unchanged account
	 * causes no write. The *FromFile fields are not refreshed here.
	 */
	final void saveAlipay2File() {
		if (!currentAlipayId.equals(alipayIdFromFile)
				|| !currentAlipayName.equals(alipayNameFromFile)) {
			PreferenceUtil.commitString(alipayIdKey, currentAlipayId);
			PreferenceUtil.commitString(alipayNameKey, currentAlipayName);
		}
	}

	private void getAlipayFromFile() {
		alipayIdFromFile = PreferenceUtil.getString(alipayIdKey, "");
		alipayNameFromFile = PreferenceUtil.getString(alipayNameKey, "");
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.wlsj_cash2alipay"), null);
		currentLayout.addView(mainLayout, params);
		tixianMoneyTitle = (TextView_Login) findViewById(
				mainLayout,
				ResourceRegistry
						.getResourceId("R.id.wlsj_2alipay_money_title"));
		tixianMoney = (EditText_Login) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_money"));
		aliPayIdTitle = (TextView_Login) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_id_title"));
		aliPayId = (EditText_Login) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_id"));
		changeId = (TextView_Login) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_id_change"));
		alipayNameTitle = (TextView_Login) findViewById(
				mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_name_title"));
		alipayName = (EditText_Login) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_name"));
		tishi = (TextView_Login) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_tishi"));
		submit = (AyButton) findViewById(mainLayout,
				ResourceRegistry.getResourceId("R.id.wlsj_2alipay_submit"));
		switch2Yinlian = (TextView_Login) findViewById(
				mainLayout,
				ResourceRegistry
						.getResourceId("R.id.wlsj_2alipay_switch"));
		// Only the submit button's drawables depend on this key comparison; the white drawable and
		// colours are shared.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			submit.setBackGroundResource(ResourceRegistry
					.getResourceId("R.drawable.bg_aybutton_red_wuliushijie"),
					ResourceRegistry
							.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
					Color.BLACK, ThemeColors.colorWhite);
		} else {
			submit.setBackGroundResource(ResourceRegistry
					.getResourceId("R.drawable.bg_aybutton_orange_wuliushijie"),
					ResourceRegistry
							.getResourceId("R.drawable.bg_aybutton_white_wuliushijie"),
					Color.BLACK, ThemeColors.colorWhite);
		}
		tixianMoneyTitle.setTextSize(txtSize);
		aliPayIdTitle.setTextSize(txtSize);
		alipayNameTitle.setTextSize(txtSize);
		tishi.setTextSize(txtSize);
		submit.setTextSize(txtSize);
		switch2Yinlian.setTextSize(txtSize);
		changeId.setTextSize(txtSize);
		tixianMoney.setTextSize(txtSize);
		aliPayId.setTextSize(txtSize);
		alipayName.setTextSize(txtSize);
		aliPayId.setTextColor(ThemeColors.colorSlateGray);
		alipayName.setTextColor(ThemeColors.colorSlateGray);
		tishi.setTextColor(Color.GRAY);
		changeId.setTextColor(ThemeColors.colorOrangeRed);
		switch2Yinlian.setTextColor(ThemeColors.colorOrangeRed);
		tixianMoney.setHintTextColor(ThemeColors.colorLightGray);
		aliPayId.setHintTextColor(ThemeColors.colorLightGray);
		alipayName.setHintTextColor(ThemeColors.colorLightGray);
		// With the flag set, the user types any amount. Without it, the amount is fixed at 100 and
		// the field is disabled, which matches the minimum in canSubmit.
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			tixianMoney.setHint("每日提现不能超过10000元");
		} else {
			tixianMoney.setText("100");
			tixianMoney.setEnable(false);
		}

	}

	private void setViewValue() {
		tixianMoneyTitle.setText("提现金额:");
		aliPayIdTitle.setText("支付宝账号:");
		alipayNameTitle.setText("支付宝姓名:");
		// The tip text mirrors the amount rules chosen in initMainLayout for the same flag.
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			tishi.setText("小提示: 每次提现金额不少于100元，并且每日累计提现不超过10000元");
		} else {
			tishi.setText("小提示: 每次提现金额100元");

		}
		submit.setText("提交");
		switch2Yinlian.setText("提现到储蓄卡");
		changeId.setText("更改");
		// Pre-fills the saved account; both fields are empty if nothing was stored.
		aliPayId.setText(alipayIdFromFile);
		alipayName.setText(alipayNameFromFile);

	}
}
