/*
 * Shows one freight order held in the static currentOrderInfo and drives it forward for whichever
 * side the local user is on. initMainLayout fills the views from the local order data and builds
 * planList, the driver's fixed sequence of route steps. getOrderAllocation then asks the server
 * for the order's status, and refreshUi merges the returned step log and photos into that plan,
 * trims it to processList and works out again which buttons show. Each user action sends a server
 * task whose response listener calls back into the package-private methods here. Photos pass
 * through the crop activity and come back through sendCropImageMessage, routed by choosePic.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderImage;
import com.dalrator.sdk.ui.module.suyun.order.OrderOptions;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.StepHistoric;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderCurrentState;
import com.dalrator.sdk.ui.module.suyun.order.SuyunOrderStepTime;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.CashNotifyTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Freight / ride order details and tracking (type 100058; the order is handed over in currentOrderInfo).
 * Both sides see the order, its route and the other party (call, live map). The driver works through
 * the route's steps (go to pickup, loaded with a photo, arrive and unloaded with a photo at each stop),
 * then uploads the goods and receipt photos and reports the order delivered (shipping status 14); the
 * customer confirms it done, cancels it while no driver has taken it, and both can report a cash payment.
 * Its listeners are the SuyunServiceOrderDetailsModule...Listener classes beside it.
 */
public class SuyunServiceOrderDetailsModule extends SpotliveModule {
	/**
	 * Shared static input; setAndStart builds nothing when it is null, and the methods below read
	 * it without a null check.
	 */
	public static OrderResponseItem currentOrderInfo;

	/**
	 * Shipment status codes sent with each step report and matched against the server log's
	 * shipmentStatus.
	 */
	private static final int state_pickup_on_the_way = 24;
	private static final int state_loading_done = 26;
	private static final int state_unloading = 27;
	private static final int state_unloading_done = 28;
	/**
	 * Also compared with the order's shippingStatus, and in string form with the server state's,
	 * to decide delivery.
	 */
	private static final int state_delivery_done = 14;

	ScrollView mainLayout;
	Handler mHandler = new Handler();
	UpdateUiHandler uiHandler;
	AyDialog ayDialog;
	/**
	 * Server-side status; every reader here treats null as no log, no photos and no related user.
	 */
	SuyunOrderCurrentState suyunOrderCurrentState;
	CashNotifyTask cashNotifyTask;

	TextView orderState, orderNumber, orderMoney, carName, useTime, createTime, demand, message;
	AyListView addressList;
	AddressAdapter addressAdapter;

	LinearLayout relatedUserLayout;
	TextView relatedUserName, relatedUserPhone, relatedUserMap;

	/** All steps of the route for the driver, in order. */
	List planList = new ArrayList();
	/** The steps shown: the finished ones and, for the driver, the one to do next. */
	List processList = new ArrayList();
	AyListView processListView;
	SuyunProcessAdapter processAdapter;
	/**
	 * Step whose photo is being taken; read when the cropped image comes back with choosePic set
	 * to choose_process_pic.
	 */
	SuyunProcess currentUploadImgProcess;

	private static final int choose_goods_pic = 0;
	private static final int choose_price_pic = 1;
	private static final int choose_process_pic = 2;
	/**
	 * Which slot the next cropped image fills; starts at the goods photo.
	 */
	int choosePic = choose_goods_pic;
	/**
	 * Local paths of the cropped goods and receipt photos; uploadFile sends nothing until both are
	 * set.
	 */
	String goodsPicUrl, pricePicUrl;

	LinearLayout receiptLayout;
	SpotliveImageView goodsImg, priceImg;
	EditText commonTxt;
	Button submit;
	Button notifyBtn;

	public SuyunServiceOrderDetailsModule(Context context) {
		super(context);
	}

	/** The shunfengche app runs and the stored user is a driver. */
	public static boolean isSiji() {
		// Static, and it re-reads the stored user on every call rather than caching the side.
		if (!CurrentApp.currentAppIsShunfengche()) {
			return false;
		}
		UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
		return user != null && user.isSijiInWLSJ();
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		this.transaction = ayTransaction;
		setTitle("订单详情");
		// Without an order only the title is set, and the status request is skipped too.
		if (currentOrderInfo == null) {
			return;
		}
		// Views are filled from the local order first, so the screen has content before the status
		// request answers.
		initMainLayout();
		getOrderAllocation();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		if (uiHandler != null) {
			uiHandler.recycle();
		}
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		// The chosen image goes to the crop activity; its result comes back through
		// sendCropImageMessage.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_CropImage);
	}

	@Override
	public void sendCropImageMessage(String cropImagePath) {
		super.sendCropImageMessage(cropImagePath);
		switch (choosePic) {
		case choose_goods_pic:
			goodsPicUrl = cropImagePath;
			showLocalImage(goodsImg, cropImagePath);
			break;
		case choose_price_pic:
			pricePicUrl = cropImagePath;
			showLocalImage(priceImg, cropImagePath);
			break;
		case choose_process_pic:
			// A step photo is stored on the step, redrawn at once from the local file and uploaded
			// immediately; with no current step the image is dropped.
			if (currentUploadImgProcess != null) {
				currentUploadImgProcess.imgPath = cropImagePath;
				processAdapter.notifyDataSetChanged();
				uploadProcessImage(currentUploadImgProcess);
			}
			break;
		default:
			break;
		}
	}

	private void initMainLayout() {
		uiHandler = new UpdateUiHandler(new SuyunServiceOrderDetailsModuleRefreshUiListener(this));
		mainLayout = (ScrollView) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.suyun_service_order_details"), null);
		currentLayout.addView(mainLayout, params);

		orderState = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_state"));
		orderNumber = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_order_number"));
		orderMoney = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_money"));
		carName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_car"));
		useTime = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_use_time"));
		createTime = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_create_time"));
		demand = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_demand"));
		message = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_message"));
		addressList = (AyListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_address_list"));

		relatedUserLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_user_layout"));
		relatedUserName = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_user_name"));
		relatedUserPhone = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_user_phone"));
		relatedUserMap = (TextView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_user_map"));
		// Hidden until refreshUi receives a related user.
		relatedUserLayout.setVisibility(View.GONE);
		relatedUserPhone.setOnClickListener(new SuyunServiceOrderDetailsModuleCallListener(this));
		relatedUserMap.setOnClickListener(new SuyunServiceOrderDetailsModuleMapListener(this));

		processListView = (AyListView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_process_list"));
		processAdapter = new SuyunProcessAdapter();
		processListView.setAdapter(processAdapter);
		processListView.setOnItemClickListener(new SuyunServiceOrderDetailsModuleProcessClickListener(this));

		receiptLayout = (LinearLayout) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_receipt_layout"));
		goodsImg = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_goods_img"));
		priceImg = (SpotliveImageView) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_price_img"));
		commonTxt = (EditText) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_common"));
		goodsImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.suyun_service_take_photo"));
		priceImg.setImageResource(ResourceRegistry.getResourceId("R.drawable.suyun_service_take_photo"));
		goodsImg.setOnClickListener(new SuyunServiceOrderDetailsModuleGoodsImageListener(this));
		priceImg.setOnClickListener(new SuyunServiceOrderDetailsModulePriceImageListener(this));

		submit = (Button) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_submit"));
		submit.setOnClickListener(new SuyunServiceOrderDetailsModuleSubmitListener(this));
		notifyBtn = (Button) findViewById(mainLayout, ResourceRegistry.getResourceId("R.id.suyun_service_notify"));
		notifyBtn.setOnClickListener(new SuyunServiceOrderDetailsModuleNotifyListener(this));

		// Order matters: initPlan must fill planList before initProcessList walks it, and
		// updateButtons runs last because allStepsDone reads the hasComplete flags that
		// initProcessList sets.
		showOrderInfo();
		initPlan();
		initProcessList();
		updateButtons();
	}

	private void showOrderInfo() {
		OrderOptions options = OrderOptions.getOrderOptions(currentOrderInfo.options);
		// A null options object is replaced by an empty one, so the fields below print as blank.
		if (options == null) {
			options = new OrderOptions();
		}
		orderState.setText(OrderResponseItem.getOrderStateName(currentOrderInfo));
		orderState.setTextColor(ThemeColors.colorCrimson);
		orderNumber.setText("订单编号: " + notNull(currentOrderInfo.invoiceNumber));
		// The pay way is appended in parentheses only when present.
		orderMoney.setText("订单金额: ¥" + currentOrderInfo.totalDue
				+ (options.payWay == null ? "" : " (" + options.payWay + ")"));
		carName.setText("车型: " + notNull(options.carName));
		useTime.setText("用车时间: " + notNull(options.time));
		createTime.setText("下单时间: " + getTimeStr(currentOrderInfo.orderDate));
		demand.setText("特殊要求: " + notNull(options.demand));
		message.setText("留言: " + notNull(options.message));

		addressAdapter = new AddressAdapter(context);
		addressAdapter.setList(getAddresses());
		addressList.setAdapter(addressAdapter);
	}

	private List getAddresses() {
		// Never null, so callers can take size() directly.
		return currentOrderInfo.getAddresses() == null ? new ArrayList() : currentOrderInfo.getAddresses();
	}

	/** The driver's steps: go to the pickup, loaded (photo), then at each stop arrived and unloaded (photo). */
	private void initPlan() {
		planList.clear();
		List addresses = getAddresses();
		int size = addresses.size();
		// No addresses leaves the plan empty, which allStepsDone reports as not done.
		if (size == 0) {
			return;
		}
		// Two steps per address: with a pickup and two stops (size 3) the plan is 24/0, 26/0,
		// 27/1, 28/1, 27/2, 28/2. Only loading done and unloading done want a photo, and inTransit
		// is "no" for the first step and the final unload, "yes" for the rest.
		planList.add(newProcess(state_pickup_on_the_way, 0, "出发前往取货地: " + getStreet(addresses, 0), "no", false));
		planList.add(newProcess(state_loading_done, 0, "到达取货地, 装货完成", "yes", true));
		for (int i = 1; i < size; i++) {
			planList.add(newProcess(state_unloading, i, "到达卸货地: " + getStreet(addresses, i), "yes", false));
			planList.add(newProcess(state_unloading_done, i, "卸货完成", i == size - 1 ? "no" : "yes", true));
		}
	}

	private static String getStreet(List addresses, int index) {
		return notNull(((SuyunSingleAddressInfo) addresses.get(index)).street);
	}

	/**
	 * pathStep is the index of the address the step belongs to; 0 is the pickup.
	 */
	private static SuyunProcess newProcess(int orderState, int pathStep, String desc, String inTransit, boolean needUploadImg) {
		SuyunProcess process = new SuyunProcess();
		process.orderState = orderState;
		process.pathStep = pathStep;
		process.processDesc = desc;
		process.inTransit = inTransit;
		process.needUploadImg = needUploadImg;
		return process;
	}

	/** Marks the steps the server has logged as done and lists them (with the next one for the driver). */
	private void initProcessList() {
		// Rebuilt on every call; the plan is walked in order and stops at the first step with no
		// log, so a step logged after a gap is not shown.
		processList.clear();
		boolean delivered = isDelivered();
		for (int i = 0; i < planList.size(); i++) {
			SuyunProcess process = (SuyunProcess) planList.get(i);
			SuyunOrderStepTime log = getStepLog(process.orderState, process.pathStep);
			// Once the order is delivered every planned step counts as done, with a blank time
			// where the log has no entry. E.g. with only 24/0 and 26/0 logged on a three-address
			// order, the list is those two done plus 27/1 pending.
			if (log != null || delivered) {
				process.hasComplete = true;
				process.time = log == null ? "" : getTimeStr(log.checkinDate);
				processList.add(process);
			} else {
				process.hasComplete = false;
				// The pending step is listed only for the driver and only when supportDate is
				// positive; the customer sees completed steps only.
				if (isSiji() && currentOrderInfo.supportDate > 0) {
					processList.add(process);
				}
				break;
			}
		}
		if (delivered) {
			// A final delivered row is appended, its log looked up at any stop (-1); with no
			// addresses its pathStep comes out as -1.
			SuyunProcess done = newProcess(state_delivery_done, getAddresses().size() - 1, "已送达, 等待货主确认", "no", false);
			done.hasComplete = true;
			SuyunOrderStepTime log = getStepLog(state_delivery_done, -1);
			done.time = log == null ? "" : getTimeStr(log.checkinDate);
			processList.add(done);
		}
		processAdapter.notifyDataSetChanged();
	}

	/** The server's log entry of a step (any stop when pathStep is -1), or null. */
	private SuyunOrderStepTime getStepLog(int orderState, int pathStep) {
		if (suyunOrderCurrentState == null || suyunOrderCurrentState.orderStepTimes == null) {
			return null;
		}
		List logs = suyunOrderCurrentState.orderStepTimes;
		// Returns the first matching entry in log order.
		for (int i = 0; i < logs.size(); i++) {
			SuyunOrderStepTime log = (SuyunOrderStepTime) logs.get(i);
			if (log.shipmentStatus == orderState && (pathStep == -1 || log.pathStep == pathStep)) {
				return log;
			}
		}
		return null;
	}

	final boolean isDelivered() {
		// Any one of three sources is enough: the order's shippingStatus, a completed
		// serviceStatus, or the server state's shippingStatus string.
		if (currentOrderInfo.shippingStatus == state_delivery_done || currentOrderInfo.serviceStatus == OrderResponseItem.complete) {
			return true;
		}
		return suyunOrderCurrentState != null && String.valueOf(state_delivery_done).equals(suyunOrderCurrentState.shippingStatus);
	}

	private boolean allStepsDone() {
		for (int i = 0; i < planList.size(); i++) {
			if (!((SuyunProcess) planList.get(i)).hasComplete) {
				return false;
			}
		}
		// An empty plan is never all done, which keeps the driver's receipt part hidden for orders
		// without addresses.
		return planList.size() > 0;
	}

	private boolean isCashOrder() {
		// A cashTraded value at or above OrderResponseItem.cashTradedState counts as a cash order.
		return currentOrderInfo.cashTraded >= OrderResponseItem.cashTradedState;
	}

	/** Shows the receipt part and the buttons that fit the order's state and the user's side. */
	private void updateButtons() {
		boolean delivered = isDelivered();
		boolean complete = currentOrderInfo.serviceStatus == OrderResponseItem.complete;
		int cash = currentOrderInfo.cashTraded;
		// Driver: the receipt part appears once every planned step is done, but comment and submit
		// stay active only until delivery; the cash button shows after delivery on a cash order
		// until cashTraded records the driver's or both sides' confirmation.
		if (isSiji()) {
			boolean canDeliver = allStepsDone() && !delivered;
			receiptLayout.setVisibility(allStepsDone() ? View.VISIBLE : View.GONE);
			commonTxt.setEnabled(canDeliver);
			submit.setText("上传回单, 完成运输");
			submit.setVisibility(canDeliver ? View.VISIBLE : View.GONE);
			notifyBtn.setText("确认已收现金");
			boolean driverConfirmed = cash == OrderResponseItem.cashTradedState_siji_ok || cash == OrderResponseItem.cashTradedState_all_ok;
			notifyBtn.setVisibility(delivered && isCashOrder() && !driverConfirmed ? View.VISIBLE : View.GONE);
		} else {
			// Customer: the receipt part only displays the driver's upload, so the comment is
			// read-only; submit confirms completion while the order is delivered and not complete.
			receiptLayout.setVisibility(delivered ? View.VISIBLE : View.GONE);
			commonTxt.setEnabled(false);
			submit.setText("确认完成");
			submit.setVisibility(delivered && !complete ? View.VISIBLE : View.GONE);
			boolean userConfirmed = cash == OrderResponseItem.cashTradedState_user_ok || cash == OrderResponseItem.cashTradedState_all_ok;
			// A supportDate of 0 turns the second button into a cancel button, shown until the
			// order completes; otherwise it reports cash paid on a cash order until the customer's
			// side is recorded.
			if (currentOrderInfo.supportDate == 0) {
				notifyBtn.setText("取消订单");
				notifyBtn.setVisibility(complete ? View.GONE : View.VISIBLE);
			} else {
				notifyBtn.setText("通知司机已付现金");
				notifyBtn.setVisibility(isCashOrder() && !userConfirmed ? View.VISIBLE : View.GONE);
			}
		}
	}

	final void showReceiptLayout() {
		// Opens the receipt part directly after the last step, without waiting for a status
		// refresh.
		receiptLayout.setVisibility(View.VISIBLE);
		commonTxt.setEnabled(true);
		submit.setVisibility(View.VISIBLE);
	}

	final void hideSubmit() {
		submit.setVisibility(View.GONE);
	}

	private void getOrderAllocation() {
		// Asks for the order's current state with the checkStatus operation; the answer goes to
		// the state response listener.
		SuyunOperationOrderTask task = new SuyunOperationOrderTask(context, currentOrderInfo.orderSerialNumber,
				"checkStatus", null);
		task.setResponseListener(new SuyunServiceOrderDetailsModuleOrderStateResponseListener(this));
		task.executeFirst(taskTag);
	}

	/** Shows the other party and the server's step log and photos (after checkStatus). */
	final void refreshUi() {
		// There is nothing to merge until a server state exists.
		if (suyunOrderCurrentState == null) {
			return;
		}
		UserInfo user = suyunOrderCurrentState.suyunRelatedUser;
		if (user != null) {
			relatedUserLayout.setVisibility(View.VISIBLE);
			// The label depends on which side the local user is on.
			relatedUserName.setText((isSiji() ? "货主: " : "司机: ") + user.getShowName());
			relatedUserPhone.setText("电话: " + user.getPhone());
		}
		// Comment and photos come first, then the step list, then the buttons, which depend on the
		// step flags just set.
		setCommentLayoutData();
		initProcessList();
		updateButtons();
	}

	private void setCommentLayoutData() {
		String dropComment = suyunOrderCurrentState.dropComment;
		// The literal string "null" is treated as no comment.
		if (dropComment != null && !dropComment.equals("null")) {
			commonTxt.setText(dropComment);
		}
		List orderImages = suyunOrderCurrentState.orderImages;
		if (orderImages != null && orderImages.size() > 0) {
			// Photos are placed by position, the first as goods and the second as receipt, the
			// same order uploadFile sends them in.
			setImgForSiv(goodsImg, (OrderImage) orderImages.get(0));
			if (orderImages.size() > 1) {
				setImgForSiv(priceImg, (OrderImage) orderImages.get(1));
			}
		}
	}

	final void setImgForSiv(SpotliveImageView siv, OrderImage orderImage) {
		// Builds a thumbnail request from the image id and its timestamp; the view loads it
		// remotely with the configured fallback drawable.
		PostImageState pis = MousekeTools.getImagePis(orderImage.id + "", "0",
				DalratorConfSetting.backGroundImageSize, "pimgthumb", "0_0");
		String url = MousekeTools.makeMerchantsImageUrl(orderImage.ts, pis);
		siv.setImageUrl("true", url, pis, null, DalratorConfSetting.defaultFallbackResource);
	}

	private static void showLocalImage(SpotliveImageView siv, String path) {
		// An unreadable file leaves the view's current image in place.
		Bitmap bitmap = WebImageCache.readBitMap(path);
		if (bitmap != null) {
			siv.setImageBitmap(bitmap);
		}
	}

	/** The photo the server holds for a step of the route, or null. */
	final OrderImage getOrderImageWithPathStep(int pathStep) {
		if (suyunOrderCurrentState == null || suyunOrderCurrentState.historics == null) {
			return null;
		}
		List historics = suyunOrderCurrentState.historics;
		for (int i = 0; i < historics.size(); i++) {
			StepHistoric historic = (StepHistoric) historics.get(i);
			// Matched by pathStep alone, and only the first image is used; within the plan each
			// photo step has its own pathStep (0 for loading, the stop index for each unload).
			if (historic.pathStep == pathStep && historic.imgs != null && historic.imgs.size() > 0) {
				return (OrderImage) historic.imgs.get(0);
			}
		}
		return null;
	}

	/** A step that wants a photo which has been neither taken nor uploaded yet. */
	final boolean isNeedUploadImg(SuyunProcess process) {
		// A step already done never asks for a photo, and a server copy counts as uploaded even
		// when no local file exists.
		return process.needUploadImg && !process.hasComplete && process.imgPath == null
				&& getOrderImageWithPathStep(process.pathStep) == null;
	}

	/** Reports a step of the route done (shipmentStep with its shipping status and stop). */
	final void updateCurrentOrderState(SuyunProcess process) {
		// Completed steps are not reported again.
		if (process.hasComplete) {
			return;
		}
		// Sets the list screen's static flag before the request is sent.
		SuyunOrderListModule.Just_submit_an_order = true;
		// inTransit is sent along as initPlan set it.
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "shipmentStep",
				currentOrderInfo.orderSerialNumber, process.orderState, String.valueOf(process.pathStep),
				process.inTransit);
		task.setResponseListener(new SuyunServiceOrderDetailsModuleProcessStateResponseListener(this, process));
		task.executeFirst(taskTag);
	}

	/** After a step is done: list the next one, or after the last stop open the receipt part. */
	final void putNextProcess(SuyunProcess process) {
		// The time shown is the device clock at this call, not the server log time, until
		// initProcessList reloads it from the log.
		process.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		int index = planList.indexOf(process);
		// A step not in the plan, such as the delivery step built by modifyShippingStatus14, only
		// gets its time.
		if (index < 0) {
			return;
		}
		// Appends the following planned step as the new pending row; after the last unload the
		// receipt part opens instead.
		if (index + 1 < planList.size()) {
			processList.add(planList.get(index + 1));
		} else {
			showReceiptLayout();
		}
	}

	/** The driver reports the order delivered (shipping status 14). */
	final void modifyShippingStatus14() {
		// A fresh step, never in planList and never complete, so updateCurrentOrderState always
		// sends it.
		SuyunProcess process = newProcess(state_delivery_done, getAddresses().size() - 1, "已送达, 等待货主确认", "no", false);
		updateCurrentOrderState(process);
	}

	/** The customer confirms the order done. */
	final void orderSuccess() {
		// Uses the service operation with no status (-1) and no stop or transit values.
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "service",
				currentOrderInfo.orderSerialNumber, -1, null, null);
		task.setResponseListener(new SuyunServiceOrderDetailsModuleOrderSuccessResponseListener(this));
		task.executeFirst(taskTag);
	}

	/** The customer withdraws an order no driver has taken yet. */
	final void cancelOrder() {
		// Same task, with the discard operation.
		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(context, "discard",
				currentOrderInfo.orderSerialNumber, -1, null, null);
		task.setResponseListener(new SuyunServiceOrderDetailsModuleCancelOrderResponseListener(this));
		task.executeFirst(taskTag);
	}

	/** Uploads the goods photo and the receipt photo with the driver's comment. */
	final void uploadFile() {
		// Both photos are required; a missing one shows a prompt and nothing is sent.
		if (goodsPicUrl == null || pricePicUrl == null) {
			ayDialog = new AyDialog(context);
			ayDialog.show("温馨提示", "请拍摄货物照片和回单照片");
			return;
		}
		List uploadFiles = new ArrayList();
		// Both go under the same images[] field, goods first, matching the positions
		// setCommentLayoutData reads back.
		uploadFiles.add(newUploadFile("images[]", goodsPicUrl));
		uploadFiles.add(newUploadFile("images[]", pricePicUrl));
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles,
				getPostMap(commonTxt.getText().toString(), -1));
		task.setCurrentUrl(DalratorConfSetting.CR_post_Order_Img);
		task.setUploadListener(new SuyunServiceOrderDetailsModuleOrderImagesUploadListener(this));
		task.executeFirst(taskTag);
	}

	/** Uploads the photo taken for a step of the route. */
	private void uploadProcessImage(SuyunProcess process) {
		List uploadFiles = new ArrayList();
		// A single file under the images field, with the step's pathStep in the request data.
		uploadFiles.add(newUploadFile("images", process.imgPath));
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, uploadFiles, getPostMap(null, process.pathStep));
		task.setCurrentUrl(DalratorConfSetting.CR_post_Order_Img);
		task.setUploadListener(new SuyunServiceOrderDetailsModuleProcessImageUploadListener(this));
		task.executeFirst(taskTag);
	}

	private static UploadFile newUploadFile(String name, String path) {
		UploadFile file = new UploadFile();
		file.fileName = name;
		file.filePath = path;
		return file;
	}

	/**
	 * All values travel as one JSON string under requestData; a null comment or a negative
	 * pathStep is left out. E.g. getPostMap(null, 2) carries orderNumber and pathStep 2 only.
	 */
	private Map getPostMap(String comment, int pathStep) {
		Map postMap = new HashMap();
		JSONObject json = new JSONObject();
		try {
			json.put("orderNumber", currentOrderInfo.orderSerialNumber);
			if (comment != null) {
				json.put("comment", comment);
			}
			if (pathStep >= 0) {
				json.put("pathStep", pathStep);
			}
		} catch (JSONException e) {
			// A JSON failure is only logged; whatever was put before it is still sent.
			e.printStackTrace();
		}
		postMap.put("requestData", json.toString());
		return postMap;
	}

	final void showBigPicture(OrderImage orderImage) {
		if (orderImage == null) {
			return;
		}
		Intent intent = new Intent(context, ShowBigPicture.class);
		intent.putExtra("bigPictureItemId", orderImage.id);
		intent.putExtra("bigPictureTimeKey", orderImage.ts);
		intent.putExtra("bigPictureTypeKey", "pimg");
		intent.putExtra("bigPicturePimg", true);
		context.startActivity(intent);
	}

	private static String getTimeStr(String time) {
		// Null, empty and the literal "null" all give an empty string.
		if (time == null || time.equals("") || time.equals("null")) {
			return "";
		}
		// All-digit strings are taken as timestamps and formatted by ShopOrder.getStrTime;
		// anything else is shown as stored.
		return time.matches("[0-9]+") ? ShopOrder.getStrTime(time) : time;
	}

	private static String notNull(String str) {
		// Treats the literal "null" the same as a missing value.
		return str == null || str.equals("null") ? "" : str;
	}

	/** The route's steps: what was done and when, the photo of the step, and the step to do next. */
	class SuyunProcessAdapter extends BaseAdapter {

		SuyunServiceOrderDetailsModule getModule() {
			return SuyunServiceOrderDetailsModule.this;
		}

		@Override
		public int getCount() {
			return processList.size();
		}

		@Override
		public Object getItem(int position) {
			return processList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once per recycled view, but their child views are looked up on
			// each bind.
			if (convertView == null) {
				convertView = View.inflate(context, ResourceRegistry.getResourceId("R.layout.suyun_service_process_item"), null);
			}
			TextView desc = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_service_process_desc"));
			TextView time = (TextView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_service_process_time"));
			SpotliveImageView photo = (SpotliveImageView) convertView.findViewById(ResourceRegistry.getResourceId("R.id.suyun_service_process_img"));

			SuyunProcess process = (SuyunProcess) processList.get(position);
			desc.setText(process.processDesc);
			// Done rows are grey with their time; the pending row is crimson and says whether a
			// photo must be taken first.
			if (process.hasComplete) {
				desc.setTextColor(ThemeColors.colorSlateGray);
				time.setText(notNull(process.time));
			} else {
				desc.setTextColor(ThemeColors.colorCrimson);
				time.setText(isNeedUploadImg(process) ? "请先拍照上传, 再点击此处完成" : "点击此处完成此步骤");
			}

			// Photo precedence: the server copy for the stop, then the local file, then the
			// take-photo placeholder.
			if (process.needUploadImg) {
				photo.setVisibility(View.VISIBLE);
				OrderImage image = getOrderImageWithPathStep(process.pathStep);
				if (image != null) {
					setImgForSiv(photo, image);
				} else if (process.imgPath != null) {
					showLocalImage(photo, process.imgPath);
				} else {
					photo.setImageResource(ResourceRegistry.getResourceId("R.drawable.suyun_service_take_photo"));
				}
				// A new listener is bound on each getView, so it always carries the row's current
				// step.
				photo.setOnClickListener(new SuyunServiceOrderDetailsModuleSuyunProcessAdapterPhotoListener(this, process));
			} else {
				// Rows without a photo step hide the image, which matters when a recycled view
				// came from a photo row.
				photo.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
