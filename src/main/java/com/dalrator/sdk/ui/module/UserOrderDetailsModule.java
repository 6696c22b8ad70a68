/*
 * Shows one shop order, taken from the static currentShopOrder, as a details page with a status
 * line, consignee data, payment, delivery, invoice, the goods list and up to two action buttons.
 * setAndStart builds the layout and then wires the title-bar button and the bottom button, and
 * both choose their label and action from the order's status code. Button actions either start
 * payment or run one of the two background tasks, which post an operation for the order key and,
 * on an "ok" result, set UserOrderListModule.refresh so the order list reloads. Callers must set
 * currentShopOrder before the module starts.
 */
package com.dalrator.sdk.ui.module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Operation_Goods;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.Fiap;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PluginPay;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderDetailsModule extends SpotliveModule {

	TextView_Login orderkey, totalmoney, username, userphone, useraddress,
			payway, fapiao, fapiaoContext, postway;
	RelativeLayout orderDetailsLayout;
	AyButton bottomBtn, rightBtn;

	AyListView goodsList;
	GoodsListAdapter goodsListAdapter;

	/**
	 * Static and shared across instances, so whoever opens this page assigns it first;
	 * CancelOrderTask also removes this object, not its own order field, from
	 * UserOrderListModule.shopOrders.
	 */
	public static ShopOrder currentShopOrder;
	/**
	 * Replaced by the order's own goods list in initMainLayout; the adapter, the item click
	 * handler and gotoPay all read it.
	 */
	List currentGoodsList = new ArrayList();
	TextView_Login states;
	TextView_Login expressAndNumber;
	LinearLayout fapiaoLine;

	public UserOrderDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		showSlidelayout();
		setTitle("订单详情");
		// With no order set, only the slide layout and title are shown and no buttons are wired.
		if (currentShopOrder != null) {
			initMainLayout();

			editTitleRightBtn();
			editBottomBtnFunction();
		}
	}

	private void editTitleRightBtn() {
		// Status 3 and 4 leave the title button untouched; 5 to 7 hide it but still set its text
		// and listener; every other status shows it. Clicks act only for status 1 (cancel) and 2
		// (return); for example, status 8 shows a button whose click does nothing.
		final int orderStatus = currentShopOrder.getOrderStatus();
		if (orderStatus == 3
				|| orderStatus == 4)
			return;
		rightBtn = (AyButton) title_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.title_right"));
		switch (orderStatus) {
		case 5:
		case 6:
		case 7:
			rightBtn.setVisibility(View.GONE);
			break;
		default:
			rightBtn.setVisibility(View.VISIBLE);
		}
		rightBtn.setText(currentShopOrder
				.getNextOperationWithStates(orderStatus));
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// AvoidDoubleClick gates the action so a fast double tap does not post the same
				// operation twice.
				if (AvoidDoubleClick.clickAble()) {
					switch (orderStatus) {
					case 1:
						cancleOrder();
						break;
					case 2:
						returnGoods();
						break;
					}
				}
			}
		});
	}

	final void cancleOrder() {
		// The dialog is built on the activity at the top of ActivityStack. The negative button,
		// labelled with R.string.positive, is the one that confirms and starts CancelOrderTask;
		// the positive button, labelled R.string.cancle, only dismisses.
		new CustomDialog.Builder((Context) ActivityStack.peek().get())
				.setTitle("确定取消订单 ?")
				.setNegativeButton(
						ResourceRegistry.getResourceId("R.string.positive"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// If the click guard rejects the tap, the dialog stays open and
								// nothing is sent.
								if (AvoidDoubleClick.clickAble()) {
									new CancelOrderTask(currentShopOrder,
											context).execute();
									dialog.dismiss();
								}
							}

						})
				.setPositiveButton(
						ResourceRegistry.getResourceId("R.string.cancle"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
								}
							}

						}).create().show();
	}

	final void returnGoods() {
		new OperationGoodsTask(context, currentShopOrder.getOrderKey(),
				OperationGoodsTask.returnOrder).execute();
	}

	private void editBottomBtnFunction() {
		// The button is created before the status check, so clearChildMemery always gets a
		// non-null bottomBtn even when it is never added to a layout.
		bottomBtn = new AyButton(context);
		final int orderStatus = currentShopOrder.getOrderStatus();
		// Status 4 to 7 get no bottom button; the remaining statuses show it, but only 1 (pay), 2
		// (remind to ship) and 3 (confirm receipt) act on a click.
		switch (orderStatus) {
		case 4:
		case 5:
		case 6:
		case 7:
			return;
		}
		underLoginUiViewLayout.setVisibility(View.VISIBLE);
		// Padding scales with screen width; a 1080-pixel-wide screen gives 21 pixels on every
		// side.
		int i = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		underLoginUiViewLayout.setPadding(i, i, i, i);
		underLoginUiViewLayout.addView(bottomBtn, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bottomBtn.setText(currentShopOrder
				.getBottomOperationWithStates(orderStatus));
		// Once the button is first laid out and measured, the sliding content gets bottom padding
		// equal to its height so the last rows can scroll above it. isFirst keeps later layout
		// passes from resetting the padding, since the listener is never removed.
		bottomBtn.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							hasSlideCurrentLayout.setPadding(0, 0, 0,
									bottomBtn.getMeasuredHeight());
						}
					}
				});
		bottomBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					switch (orderStatus) {
					case 1:
						gotoPay();
						break;
					case 3:
						getGoodsSure();
						break;
					case 2:
						remindSendGoods();
						// Disabled right after the request starts, whatever the server answers, so
						// the reminder can be sent only once per page visit.
						bottomBtn.setEnabled(false);
						break;
					}
				}
			}
		});
	}

	final void gotoPay() {
		// Builds the goods description by appending each name and a space, e.g. goods "Tea" and
		// "Cup" give "Tea Cup ".
		StringBuffer sb = new StringBuffer();
		for (Goods g : (List<Goods>) currentGoodsList) {
			sb.append(g.getGoodsName() + " ");
		}
		// Payment type 1 goes through Fiap with the order key, the description and the total; type
		// 2 goes through PluginPay with the trade number; any other value starts no payment.
		switch (currentShopOrder.getPayment()) {
		case 1:
			new Fiap((Activity) context, currentShopOrder.getOrderKey(),
					sb.toString()).android_pay(currentShopOrder.getTotalMoney());
			break;
		case 2:
			new PluginPay((Activity) context, currentShopOrder.getTradeNo())
					.pay();
			break;
		}
		// Set regardless of payment outcome or type, so the order list reloads the next time it is
		// shown.
		UserOrderListModule.refresh = true;
	}

	final void remindSendGoods() {
		new OperationGoodsTask(context, currentShopOrder.getOrderKey(),
				OperationGoodsTask.noticeConsignment).execute();
	}

	final void getGoodsSure() {
		new OperationGoodsTask(context, currentShopOrder.getOrderKey(),
				OperationGoodsTask.verifyOrder).execute();
	}

	@Override
	public void clearChildMemery() {
		// The list reference is dropped and each view field is passed to the inherited
		// allViewsInLayout collection; fields never assigned, such as rightBtn when the title
		// button was skipped, are added as null.
		if (goodsList != null) {
			goodsList = null;
		}
		allViewsInLayout.add(orderDetailsLayout);
		allViewsInLayout.add(states);
		allViewsInLayout.add(orderkey);
		allViewsInLayout.add(totalmoney);
		allViewsInLayout.add(username);
		allViewsInLayout.add(userphone);
		allViewsInLayout.add(useraddress);
		allViewsInLayout.add(payway);
		allViewsInLayout.add(bottomBtn);
		allViewsInLayout.add(rightBtn);
		allViewsInLayout.add(postway);
		allViewsInLayout.add(fapiao);
		allViewsInLayout.add(fapiaoContext);
		allViewsInLayout.add(expressAndNumber);
	}

	private void initMainLayout() {
		orderDetailsLayout = (RelativeLayout) View
				.inflate(
						context,
						ResourceRegistry
								.getResourceId("R.layout.user_order_details"),
						null);
		// params is inherited; the inflated page is added to the sliding container before any of
		// its children are looked up.
		hasSlideCurrentLayout.addView(orderDetailsLayout, params);

		states = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_states"));

		orderkey = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_orderkey"));
		totalmoney = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_totalmoney"));

		username = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_name"));
		userphone = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_phone"));
		useraddress = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_address"));
		payway = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_payway"));
		postway = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_postway"));
		fapiao = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_fapiao"));
		fapiaoContext = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_fapiao_context"));
		// Uses the inherited findViewById helper with the parent view instead of calling the
		// view's own method as the other lookups do.
		fapiaoLine = (LinearLayout) findViewById(
				orderDetailsLayout,
				ResourceRegistry.getResourceId("R.id.user_order_details_fapiao_line"));

		expressAndNumber = (TextView_Login) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_expressandnumber"));

		goodsList = (AyListView) orderDetailsLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.user_order_details_goodslist"));
		// Must be assigned before the adapter is attached, because getCount reads currentGoodsList
		// directly.
		currentGoodsList = currentShopOrder.getCurrentGoodsList();
		goodsListAdapter = new GoodsListAdapter();
		goodsList.setAdapter(goodsListAdapter);
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Opens the next level for the tapped goods' parent id; the row position
					// indexes currentGoodsList directly, since getItem does not return the Goods.
					displayNextLevel(((Goods)currentGoodsList.get(position)).getParentId(), null,
							"27", "", null);
				}
			}
		});

		states.setText(currentShopOrder.getOrderStatusString());
		orderkey.setText(currentShopOrder.getOrderKey());
		totalmoney.setText("¥" + currentShopOrder.getTotalMoney());

		username.setText(currentShopOrder.getConsignee());
		userphone.setText(currentShopOrder.getPhone());
		useraddress.setText(currentShopOrder.getAddress());
		payway.setText(currentShopOrder.getPaymentString());
		postway.setText(currentShopOrder.getDeliveryAtString());

		// Renders as company, two spaces, the waybill label and the number, e.g. "X  快递单号:123".
		expressAndNumber.setText(currentShopOrder.getKuaidiCompany() + "  "
				+ "快递单号:" + currentShopOrder.getYundanNum());

		String fapiaoContextStr = currentShopOrder.getInvoiceTitle();

		// Starts as the personal label so an invoice type outside 0 to 2 keeps that label while
		// hasFapiao stays false and the invoice line is hidden.
		String fapiaoString = "个人";
		boolean hasFapiao = false;
		switch (currentShopOrder.getInvoiceType()) {
		case 0:
			hasFapiao = false;
			fapiaoString = "不开发票";
			break;
		case 1:
			hasFapiao = true;
			fapiaoString = "个人";
			break;
		case 2:
			hasFapiao = true;
			fapiaoString = "公司";
			break;
		}

		// Type 1 or 2 shows the invoice title line; type 0 or an unknown type hides both the title
		// text and its line, but the invoice label is always set.
		if (hasFapiao) {
			fapiaoContext.setVisibility(View.VISIBLE);
			fapiaoLine.setVisibility(View.VISIBLE);
			fapiao.setText(fapiaoString);
			fapiaoContext.setText(fapiaoContextStr);
		} else {
			fapiao.setText(fapiaoString);
			fapiaoLine.setVisibility(View.GONE);
			fapiaoContext.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups; pis is rebuilt on
	 * every bind.
	 */
	class ViewHolder {
		SpotliveImageView goodIcon;
		TextView goodName, goodPrice, goodNum;
		PostImageState pis;
	}

	class GoodsListAdapter extends BaseAdapter {
		BitmapDisplaySize displaySize;

		public GoodsListAdapter() {
			// Icons are square at a fifth of the screen width, e.g. 216 by 216 pixels on a
			// 1080-pixel screen.
			int width = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			displaySize = new BitmapDisplaySize();
			displaySize.setHeight(width);
			displaySize.setWidth(width);
		}

		public int getCount() {
			return currentGoodsList.size();
		}

		public Object getItem(int position) {
			// Returns the boxed position itself and every id is 0; row data comes from
			// currentGoodsList instead.
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a freshly inflated row gets its views looked up and its colours and text sizes
			// set (two below the window title size); a recycled row reuses the holder stored in
			// its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.user_order_details_goodlist"),
								null);
				viewHolder.goodIcon = (SpotliveImageView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_order_details_shoplist_icon"));
				viewHolder.goodName = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_order_details_shoplist_goodsname"));
				viewHolder.goodNum = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_order_details_shoplist_goodsnum"));
				viewHolder.goodPrice = (TextView) convertView
						.findViewById(ResourceRegistry
								.getResourceId("R.id.user_order_details_shoplist_goodsprice"));
				viewHolder.goodName.setTextColor(ThemeColors.colorSlateGray);
				viewHolder.goodNum.setTextColor(ThemeColors.colorSlateGray);
				viewHolder.goodPrice.setTextColor(ThemeColors.colorSlateGray);
				viewHolder.goodName
						.setTextSize(DalratorConfSetting.window_title_txtsize - 2);
				viewHolder.goodNum
						.setTextSize(DalratorConfSetting.window_title_txtsize - 2);
				viewHolder.goodPrice
						.setTextSize(DalratorConfSetting.window_title_txtsize - 2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Goods goods = (Goods) currentGoodsList.get(position);
			viewHolder.goodName.setText(goods.getGoodsName());
			viewHolder.goodNum.setText("x" + goods.getGoodsNum());
			// The image state comes from the goods' image id, and the URL combines the inherited
			// parentItem, the goods' modify time and that state, so a changed modify time yields a
			// different URL for the same image.
			viewHolder.pis = MousekeTools.getImagePis(
					goods.getGoodsImageId(),
					"0",
					DalratorConfSetting.backGroundImageSize,
					"explorer", "0_0");
			String imageUrl = MousekeTools.makeImageUrl(parentItem,
					goods.getModifyTime(), viewHolder.pis);
			viewHolder.goodIcon.setImageUrl("true", imageUrl,
					viewHolder.pis, displaySize,
					DalratorConfSetting.defaultFallbackResource, true);
			return convertView;
		}
	}

	class CancelOrderTask extends BaseTask {
		ShopOrder order;

		public CancelOrderTask(Context context) {
			super(context);
		}

		public CancelOrderTask(ShopOrder order, Context context) {
			super(context);
			this.order = order;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			// Sends the fixed "cancelOrder" operation for this task's own order key to the
			// shopping-order endpoint.
			HttpPost post = new HttpPost(DalratorConfSetting.CR_Shopping_Order);
			new Req_Operation_Goods(order.getOrderKey(), "cancelOrder")
					.processHttpParams(post, null);
			return MousekeTools.sendRequest(post, context);
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			AyLog.d("CancelOrderTask", result.getContent());
			// A non-zero result code shows the failure toast; a zero code with a body that is not
			// JSON or lacks "result" only logs the stack trace and shows nothing.
			if (result.getResultCode() == 0) {
				boolean cancelSuccess = false;
				try {
					JSONObject json = new JSONObject(result.getContent());
					cancelSuccess = json.getString("result").equals("ok");
					if (cancelSuccess) {
						Toast.makeText(context, "订单已取消", Toast.LENGTH_SHORT)
								.show();
						// On success the order is dropped from the shared list, the list is
						// flagged for reload and the top activity is removed from the stack,
						// leaving this page.
						UserOrderListModule.shopOrders.remove(currentShopOrder);
						UserOrderListModule.refresh = true;
						ActivityStack.removeLast();
					} else {
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class OperationGoodsTask extends BaseTask {
		public static final String verifyOrder = "verifyOrder";
		public static final String noticeConsignment = "noticeConsignment";
		public static final String returnOrder = "returnOrder";
		/**
		 * operation must be one of the three constants above; onPostExecute compares it with them
		 * to decide whether the order list needs a reload.
		 */
		String orderKey, operation;

		public OperationGoodsTask(Context context) {
			super(context);
		}

		public OperationGoodsTask(Context context, String orderKey,
				String operation) {
			super(context);
			this.orderKey = orderKey;
			this.operation = operation;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			// Same endpoint and request builder as CancelOrderTask, with the operation chosen by
			// the caller.
			HttpPost post = new HttpPost(DalratorConfSetting.CR_Shopping_Order);
			new Req_Operation_Goods(orderKey, operation).processHttpParams(
					post, null);
			return MousekeTools.sendRequest(post, context);
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			// A non-zero result code ends here with no toast. Any parse error, including a missing
			// "result" key, leaves success false.
			if (result.getResultCode() == 0) {
				boolean success = false;
				try {
					JSONObject json = new JSONObject(result.getContent());
					success = json.getString("result").equals("ok");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A successful confirm of receipt or return flags the order list for reload; a
				// successful shipping reminder changes nothing there and only shows the toast.
				if (operation.equals(verifyOrder)) {
					if (success) {
						UserOrderListModule.refresh = true;
					}
				} else if (operation.equals(returnOrder)) {
					if (success) {
						UserOrderListModule.refresh = true;
					}
				} else if (operation.equals(noticeConsignment)) {

				}
				if (success) {
					Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
