/*
 * Builds the exchange screen from the buy list and sends the exchange to the server. setAndStart
 * looks up and wires the views, then showGoods fills goodsList, the shared list that pointsOfGoods
 * and exchange both read, so showGoods has to run before either of them. loginSuccess hides the
 * login UI and refreshes the points shown. A submit press goes through exchange to the request,
 * whose answer reaches afterExchange, which saves the returned profile and sets exchanged.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanging goods of the baby points mall (type 100096, opened by
 * YXBBGoodsDetailsModule's 立即兑换 with the goods in ShoppingPeople's buy
 * list): the goods and the points they take, the user's points, and the
 * exchange, which the server makes (CR_Points_Exchange) and answers with the
 * profile and its points left.
 */
public class YXBBExchangeModule extends SpotliveModule {

	LinearLayout mainLayout;
	LinearLayout goodsLayout;
	TextView total;
	TextView balance;
	AyButton submit;
	/**
	 * Holds the buy list, taken in showGoods, and stays null until showGoods has run.
	 */
	List goodsList;
	/**
	 * Set only when the server answers with err 0; after that exchange refuses with the "nothing
	 * to exchange" toast, so this screen cannot send the same list twice.
	 */
	boolean exchanged = false;

	public YXBBExchangeModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("积分兑换");
		// The layout is attached to currentLayout first, and the views below are looked up inside
		// mainLayout.
		mainLayout = (LinearLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.yxbb_exchange"), null);
		currentLayout.addView(mainLayout, params);
		goodsLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.yxbb_exchange_goods"));
		total = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.yxbb_exchange_total"));
		balance = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.yxbb_exchange_balance"));
		submit = (AyButton) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.yxbb_exchange_submit"));
		total.setTextSize(currentTxtSize);
		total.setTextColor(ThemeColors.colorBrick);
		balance.setTextSize(currentTxtSize);
		balance.setTextColor(Color.GRAY);
		submit.setBackGroundResource(ResourceRegistry.getResourceId("R.drawable.bg_yellow_no_yuanjiao"),
				ResourceRegistry.getResourceId("R.drawable.bg_yellow_no_yuanjiao"), ThemeColors.colorWhite, ThemeColors.colorWhite);
		submit.setText("确认兑换");
		submit.setTextSize(currentTxtSize);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard keeps a quick second tap from sending a second request.
				if (AvoidDoubleClick.clickAble()) {
					exchange();
				}
			}
		});
		// The goods and the points are filled before the login check, so they are already in place
		// behind the login UI.
		showGoods();
		showBalance();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		}
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		hideLoginUi();
		// Reads the local profile again, which is stored once login succeeds.
		showBalance();
	}

	/** The points the goods take, all counted. */
	private int pointsOfGoods() {
		int points = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			Goods goods = (Goods) goodsList.get(i);
			// Each line counts its quantity times its unit price, e.g. 2 × "150" gives 300.
			points += goods.getGoodsNum() * parsePoints(goods.getGoodsPrice());
		}
		return points;
	}

	private static int parsePoints(String points) {
		try {
			// The price is read as a double and cut to an int, so "12.9" gives 12; a null or
			// unparseable price counts as 0.
			return (int) Double.parseDouble(points);
		} catch (Exception e) {
			return 0;
		}
	}

	private void showGoods() {
		goodsList = ShoppingPeople.shoppingPeople.getBuyShops();
		// Clearing the rows first means a second call does not duplicate them.
		goodsLayout.removeAllViews();
		for (int i = 0; i < goodsList.size(); i++) {
			Goods goods = (Goods) goodsList.get(i);
			TextView line = new TextView(context);
			line.setTextSize(currentTxtSize);
			line.setTextColor(Color.BLACK);
			line.setPadding(0, 6, 0, 6);
			// A line reads, for example, "name x2  积分:300", where 300 is the quantity times the
			// unit points.
			line.setText(goods.getGoodsName() + " x" + goods.getGoodsNum() + "  积分:"
					+ goods.getGoodsNum() * parsePoints(goods.getGoodsPrice()));
			goodsLayout.addView(line);
		}
		total.setText("共需积分:" + pointsOfGoods());
	}

	private void showBalance() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		// With no local profile the points show as "0".
		balance.setText("我的积分:" + (userInfo == null ? "0" : userInfo.getPoints()));
	}

	final void exchange() {
		// Without login nothing is sent; the login UI is shown instead.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
			return;
		}
		if (exchanged || goodsList.size() == 0) {
			MousekeTools.showToast("没有要兑换的商品", context);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			JSONArray goodsJson = new JSONArray();
			for (int i = 0; i < goodsList.size(); i++) {
				Goods goods = (Goods) goodsList.get(i);
				JSONObject one = new JSONObject();
				// The id sent is the goods' image id read as a long, and the sku is its serial
				// number.
				one.put("id", Long.parseLong(goods.getGoodsImageId()));
				one.put("sku", goods.getGoodsSerialnumber());
				one.put("count", goods.getGoodsNum());
				goodsJson.put(one);
			}
			json.put("goods", goodsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The body has the form {"goods":[{"id":..,"sku":..,"count":..},...]}.
		task.setRequestUrl(DalratorConfSetting.CR_Points_Exchange, json);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				afterExchange(result);
			}

			@Override
			public void onFailed(String result) {
				new AyDialog(context).show("温馨提示", "兑换失败");
			}
		});
		task.executeFirst(taskTag);
	}

	final void afterExchange(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// A missing "err" counts as -1, so only an explicit 0 is taken as success.
			if (json.optInt("err", -1) == 0) {
				exchanged = true;
				// exchanged is set before the profile is read, so even if "info" is missing and
				// getString throws, this screen still refuses a second exchange.
				DalratorLoginAdapter.saveUserInfoStr(json.getString("info"));
				showBalance();
				MousekeTools.showToast("兑换成功", context);
			} else {
				// Shows the server's "message", or "兑换失败" when it sends none.
				new AyDialog(context).show("温馨提示", json.optString("message", "兑换失败"));
			}
		} catch (JSONException e) {
			// A body that is not JSON shows nothing to the user.
			e.printStackTrace();
		}
	}
}
