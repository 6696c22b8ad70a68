/*
 * Shows one event page: a layout under a slide area, the event's title, subtitle and HTML
 * description, a four-row menu (details, sign-up, location, phone) and a countdown line. A timer
 * ticks once a second, adds one second to currentTime and posts a message to the handler; the
 * handler calls checkTime, which compares that clock with the start and end seconds read from the
 * item's options JSON. The timer stops on pause and once the event has ended. The sign-up row
 * slides in a message form whose OK button sends a JSON form record through MousekeTools. The
 * favorite icon follows a FavoriteTools lookup, refreshed on resume and in the setFavorite
 * callback. setAndStart must run before updateList and resume, because both use the views it
 * builds.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.EmailAddressIslegal;
import com.dalrator.sdk.helpers.EventTextAndColor;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorTimer;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.RelativeLayout_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动模块
 */
public class EventModule extends SpotliveModule  implements FavoriteListener{

	LocationManager locMan;

	TextView timingTxt;
	TextView title;
	TextView subtitle;
	TextView description;
	LinearLayout listViewLayout;
	LinearLayout eventMainLayout;
	
	/**
	 * Red span over the whole email error string; postMsg passes ssbuilder to setError so the
	 * error shows in red.
	 */
	int ecolor = Color.RED;
	ForegroundColorSpan fgcspan;
	SpannableStringBuilder ssbuilder;
	
	/**
	 * Guards startTimer against scheduling a second task while one is running; stopTimer clears it
	 * again.
	 */
	boolean isStarted = false;

	/**
	 * Set once checkTime sees the end time has passed; after that startTimer never schedules
	 * again.
	 */
	boolean eventIsOver = false;

	/**
	 * Clock in seconds, reset from the system on resume and advanced by one on each timer tick.
	 */
	long currentTime;
	/**
	 * Both are 0 until initStartAndEndTime runs from updateList.
	 */
	long eventStartTime;
	long eventEndTime;
	
	DalratorTimer synchroTimer;
	TimerTask timerTask;

	/**
	 * Second-based units for getTimingString: minutes = 60, hour = 3600, day = 86400.
	 */
	int seconds = 1;
	int minutes = 60 * seconds;
	int hour = minutes * 60;
	int day = hour * 24;
	
	public EventModule(Context context) {
		super(context);
	}
	
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// Adds this module's own views to allViewsInLayout after the superclass step.
		allViewsInLayout.add(textViewEmail);
		allViewsInLayout.add(textViewMsg);
		allViewsInLayout.add(editTextEmail);
		allViewsInLayout.add(editTextMsg);
		allViewsInLayout.add(btn_cancle);
		allViewsInLayout.add(btn_ok);
		allViewsInLayout.add(txt_cancle);
		allViewsInLayout.add(txt_ok);
		allViewsInLayout.add(msgLayout);
		allViewsInLayout.add(eventMainLayout);
		allViewsInLayout.add(listViewLayout);
		allViewsInLayout.add(timingTxt);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(description);
	}
	
	/**
	 * 检查当前页面内容是否为已经收藏
	 */
	private boolean checkIsFavorite() {
		Favorite item = FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId());
		// A favorite exists for this page when the lookup by transaction id returns non-null.
		return item != null ? true : false;
	}
	
	/** 是否已经收藏 */
	boolean currentEventHasBeFavorite = false;
	@Override
	public void spotliveOnResume() {
		// Picks the icon from the stored favorite state, so a change made elsewhere shows when the
		// page returns.
		if (checkIsFavorite()) {
			title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_success"));
			currentEventHasBeFavorite = true;
		} else {
			currentEventHasBeFavorite = false;
			title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_icon"));
		}
		
		// Resyncs the clock with the system before the timer resumes counting from it.
		currentTime = getCurrentTime();
		
		if (isUpdate()) {
			startTimer();
		}
		
		super.spotliveOnResume();
	}
	
	@Override
	public void spotliveOnPause() {
		// Cancels the tick before the superclass pause, so no countdown messages are posted while
		// paused.
		stopTimer();
		super.spotliveOnPause();
	}
	
	@Override
	public void setAndStart(AyTransaction transaction) {
		// The superclass runs first. The event layout must be inflated before initMainUi, because
		// findControls looks its views up in eventMainLayout.
		super.setAndStart(transaction);
		showSlide();
		eventMainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.event_layout"), null);
		hasSlideCurrentLayout.addView(eventMainLayout, params);
		slideViewModule = (SlideViewModule) eventMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.event_slide"));
		initMainUi();
	}
	
	public void startTimer() {
		// Starts only when the event is not over, isUpdate() holds and no timer is running; a
		// second call while running does nothing.
		if (!eventIsOver && isUpdate() && !isStarted) {
			synchroTimer = new DalratorTimer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					sendUpdateEventTime();
				}
			};
			// First tick fires immediately, then every 1000 ms; each tick is one second of
			// currentTime.
			synchroTimer.aySchedule(timerTask, 0,1000);
			isStarted = true;
		}
	}
	
	public void stopTimer() {
		if (synchroTimer != null) {
			// isStarted is cleared only when a timer was ever created; synchroTimer keeps its
			// reference after cancelling.
			DalratorTimer.cancelTimer(synchroTimer, timerTask);
			isStarted=false;
		}
	}
	
	/** 活动时间倒计时更新 */
	private static final int Update_Event_Time = 1;
	/** 更新控件的值 */
	private static final int SET_CONTROLS_VALUE = 0;
	/**
	 * Handler with no looper argument binds to the looper of the thread that creates the module.
	 * Timer ticks reach the views only through these messages.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Update_Event_Time:
				setEventTime();
				break;
				
			case SET_CONTROLS_VALUE:
				// Uses the item field as it is when the message is handled, not when it was sent.
				setControlsValue(item);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 定位时间变化时，以定位时间加上时区和夏令时偏移作为当前时间 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Turns the fix time into seconds shifted by the local zone and DST offsets. For
			// example, time 10,000 ms with a zone offset of 3,600,000 ms gives currentTime 3,610.
			// getCurrentTime, by contrast, gives plain epoch seconds.
			long time = location.getTime();
			AyLog.d("活动时间", "onLocationChanged_time:" + time + "   date:" + new Date(time));
			Calendar calendar = Calendar.getInstance();
			int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
			int dstOffset = calendar.get(Calendar.DST_OFFSET);
			calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			currentTime = (time + (zoneOffset + dstOffset)) / 1000;
		}
	};
	
	@Override
	public void updateList() {
		super.updateList();
		// Order matters: the item must be loaded before the times are read from it, and the times
		// before resume restarts the countdown.
		setItem();
		initStartAndEndTime();
		spotliveOnResume();
		// Marks the timer as running even if resume did not start one, so a later startTimer does
		// nothing until stopTimer clears the flag.
		isStarted = true;
		// Rebuilds the row labels so the phone row shows the reloaded item's number before the
		// adapter refreshes.
		setNameArrayList();
		adapter.notifyDataSetChanged();
		sendSetControlsValueMsg();
	}
	
	/** 初始化开始和结束的值 */
	private void initStartAndEndTime() {
		eventStartTime = getEventStartTime(item);
		eventEndTime = getEventEndTime(item);
	}
	
	EventAdapter adapter;
	private void initMainUi() {
		// The form is added first; findControls creates listView, and setItem loads the item the
		// phone label needs.
		initMsgLayout();
		findControls();
		setItem();
		editQrcodeToFavorite();
		setNameArrayList();
		sendSetControlsValueMsg();

		adapter = new EventAdapter();
		listView.setAdapter(adapter);
		MousekeTools.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;

				// Rows are offset by one: position 1 opens details, 2 sign-up, 3 location, 4
				// phone. Any other position does nothing.
				switch (position - 1) {
				// 查看详情
				case 0:
					details();
					break;

				// 我要报名
				case 1:
					toSignUp();
					break;

				// 活动位置
				case 2:
					eventLocation();
					break;
					
				// 咨询电话
				case 3:
					tel();
					break;
				}
			}
		});
	}

	/**
	 * 该页将收藏的item对象
	 */
	Item favoriteItem;
	private void editQrcodeToFavorite() {
		// Loaded here for the favorite listener. The icon starts as not-favorited until resume
		// checks the stored state.
		favoriteItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_icon"));
		title_qrcode.setOnClickListener(new EventModuleFavoriteListener(this));
	}
	
	/** 详情信息 */
	final void details() {
		if (item != null) {
			// Hands off through shared static fields, which must be set before displayNextUi opens
			// the next screen; an options string without a url gives "".
			DalratorConfSetting.AnotherLink = getUrl(item.getOptions());
			VarSetting webTitleName_settings = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("push_title_Name", "push_title_Domain");
			if (webTitleName_settings != null) {
				AnotherWebViewModule.webTitle = webTitleName_settings.getValue();
			}
			MousekeTools.displayNextUi(null, null,
					100011, "", 0,
					SpotLiveEngine.userInfo, context);
		}
	}

	/** 我要报名 */
	final void toSignUp() {
		// Opens the form only when it is hidden, and disables the list so rows can't be tapped
		// under it.
		if (msgLayout.getVisibility() == View.GONE) {
			listView.setEnabled(false);
			msgLayout.setVisibility(View.VISIBLE);
			msgLayout.startAnimation(inFromLeftAnimation());
		}
	}

	/** 活动位置 */
	final void eventLocation() {
		if (item != null) {
			displayNextLevel(item.getItemId(), item.getParentId(),
					"100026", "", null);
		}
	}
	
	/** 咨询电话 */
	final void tel() {
		// The phone number is the last label, set by setNameArrayList as the item's phone or " ".
		// An empty string becomes a single space before dialing.
		String tel = (String) nameArray.get(nameArray.size() - 1);
		tel = tel.equals("") ? " " : tel;
		DalratorConfSetting.call(tel, context);
	}

	/** 图片_可缩放 */
	int[] imgArray = {
			ResourceRegistry.getResourceId("R.drawable.event_xiangqing"),
			ResourceRegistry.getResourceId("R.drawable.event_baoming"),
			ResourceRegistry.getResourceId("R.drawable.event_position"),
			ResourceRegistry.getResourceId("R.drawable.event_phone") };
	List nameArray = new ArrayList();
	private class EventAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count comes from imgArray, so nameArray must hold at least four entries before
			// the list draws.
			return imgArray.length;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows get a ViewHolder stored in the tag; recycled rows reuse it, so the lookups
			// happen once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceRegistry.getResourceId("R.layout.pomenu_item"), null);
				convertView.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.groupItem = (TextView)convertView.findViewById(ResourceRegistry.getResourceId("R.id.popmenu_item_txt"));
				holder.groupItem.setTextColor(Color.BLACK);
				holder.img = (ImageView) convertView
						.findViewById(ResourceRegistry.getResourceId("R.id.popmenu_item_img"));
				holder.img_right = (ImageView) convertView
						.findViewById(ResourceRegistry.getResourceId("R.id.popmenu_item_right_img"));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.groupItem.setText((CharSequence) nameArray.get(position));
			holder.img.setImageBitmap(DalratorConfSetting.suofangBitmap(context, imgArray[position],
					DalratorConfSetting.event_listview_img_suofang_size));
			holder.img_right.setImageResource(ResourceRegistry.getResourceId("R.drawable.moreright"));
			return convertView;
		}

		private final class ViewHolder {
			ImageView img;
			TextView groupItem;
			ImageView img_right;
		}
	}

	/** 选择信息：消息框及其控件 */
	LinearLayout msgLayout;
	TextView_Login textViewEmail;
	TextView_Login textViewMsg;
	EditText_Login editTextEmail;
	EditText_Login editTextMsg;
	RelativeLayout_Login btn_cancle;
	RelativeLayout_Login btn_ok;
	TextView_Login txt_cancle;
	TextView_Login txt_ok;
	private void initMsgLayout() {
		msgLayout = (LinearLayout) View.inflate(context, ResourceRegistry
				.getResourceId("R.layout.contact_sendmsg_layout"), null);
		// Added hidden to this module's layout; toSignUp and the cancel and OK paths toggle its
		// visibility.
		addView(msgLayout, params);
		msgLayout.setVisibility(View.GONE);
		textViewEmail = (TextView_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_email_txt"));
		textViewMsg = (TextView_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_msg_txt"));
		editTextEmail = (EditText_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_email_edit"));
		editTextMsg = (EditText_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_msg_edit"));
		btn_cancle = (RelativeLayout_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_msg_btn_cancle"));
		btn_ok = (RelativeLayout_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_msg_btn_ok"));
		txt_cancle = (TextView_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_msg_txt_cancle"));
		txt_ok = (TextView_Login) msgLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.contact_sendmsg_msg_txt_ok"));
		fgcspan = new ForegroundColorSpan(ecolor);
		String emailerro = context.getResources().getString(ResourceRegistry.getResourceId("R.string.email_is_correct"));
		ssbuilder = new SpannableStringBuilder(emailerro);
		ssbuilder.setSpan(fgcspan, 0, emailerro.length(), 0);
		// Text and button of each action share a behavior through separate listener objects that
		// hold this module.
		txt_cancle.setOnClickListener(new EventModuleCancelTextListener(this));
		btn_cancle.setOnClickListener(new EventModuleCancelButtonListener(this));
		txt_ok.setOnClickListener(new EventModuleOkTextListener(this));
		btn_ok.setOnClickListener(new EventModuleOkButtonListener(this));
	}

	/** 隐藏消息输入框 */
	final void hideMsgLayout() {
		// Ignores rapid repeat taps; slides the form out to the left and enables the list again.
		if (!AvoidDoubleClick.clickAble())
			return;
		if (msgLayout.getVisibility() == View.VISIBLE) {
			msgLayout.startAnimation(outToLeftAnimation());
			msgLayout.setVisibility(View.GONE);
			listView.setEnabled(true);
		}
	}

	/** 发送消息 */
	final void postMsg() {
		if (!AvoidDoubleClick.clickAble())
			return;

		String msg = editTextMsg.getText().toString();
		// Email is optional: a blank address skips the check, but a non-blank one must pass
		// isEmail. The message must be non-blank.
		if (!editTextEmail.getText().toString().trim().equals("")
				&& !EmailAddressIslegal.isEmail(editTextEmail.getText().toString())) {
			editTextEmail.setError(ssbuilder);
			return;
		}
		if (msg.trim().equals("")) {
			Toast.makeText(context,
					ResourceRegistry.getResourceId("R.string.message_is_not_empty"), Toast.LENGTH_SHORT).show();
			return;
		}

		JSONObject data = new JSONObject();
		JSONObject item_Object = new JSONObject();
		JSONArray itemsArray = new JSONArray();

		try {
			// Reads the first type "23" item again, and assumes at least one exists because the
			// list is indexed at 0. The record sent is [{formname:"message", data:{item_id, email,
			// message, origin:""}}].
			data.put("item_id", ((Item) MousekeTools.getItemsFromType(
					transaction.getTransactionId(), "23", 0).get(0)).getItemId());
			data.put("email", editTextEmail.getText().toString());
			data.put("message", editTextMsg.getText().toString());
			data.put("origin", "");
			item_Object.put("formname", "message");
			item_Object.put("data", data);
			itemsArray.put(item_Object);
			AyLog.d("Message", itemsArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After sending, the fields are cleared and the form leaves to the right; cancel leaves to
		// the left.
		MousekeTools.sendToServer(MousekeTools.saveJson(itemsArray.toString(), 1));
		editTextEmail.setText("");
		editTextMsg.setText("");

		if (msgLayout.getVisibility() == View.VISIBLE) {
			msgLayout.startAnimation(outToRightAnimation());
			msgLayout.setVisibility(View.GONE);
			listView.setEnabled(true);
		}
	}

	/** Animation */
	protected Animation outToLeftAnimation() {
		// Offsets are fractions of the parent's width: 0 to -1 moves one full width left over 200
		// ms, speeding up.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	protected Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	protected Animation inFromLeftAnimation() {
		// Starts one parent width to the left and slides into place.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(200);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/** 设定nameArrayList */
	private void setNameArrayList() {
		// Cleared first so repeat calls from updateList keep exactly four labels; with no item the
		// phone label is " ".
		nameArray.clear();
		nameArray
				.add(getResources().getString(ResourceRegistry.getResourceId("R.string.eventLookDetail")));
		nameArray.add(getResources().getString(ResourceRegistry.getResourceId("R.string.eventJoin")));
		nameArray
				.add(getResources().getString(ResourceRegistry.getResourceId("R.string.eventLocation")));
		nameArray
				.add(item != null ? MousekeTools.getPhone(item) : " ");
	}

	/** 返回链接url */
	private String getUrl(String options) {
		String url = "";
		try {
			JSONObject obj = new JSONObject(options);
			url = obj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/** 设定活动时间控件显示及颜色 */
	final void setEventTime() {
		// Called from the handler on every tick; the first call makes the hidden countdown line
		// visible.
		EventTextAndColor et = checkTime();
		timingTxt.setVisibility(View.VISIBLE);
		timingTxt.setText(et.getText());
		timingTxt.setTextColor(et.getColor());
	}
	
	/** 发送去控制设定控件的值的消息 */
	private void sendSetControlsValueMsg() {
		Message msg = new Message();
		msg.what = SET_CONTROLS_VALUE;
		handler.sendMessage(msg);
	}
	
	/** 对倒计时器赋值，并让其产生更新时间事件 */
	final void sendUpdateEventTime() {
		// Advances the clock by tick count instead of rereading the system time; resume resyncs
		// it.
		currentTime += 1;
		Message msg = new Message();
		msg.what = Update_Event_Time;
		handler.sendMessage(msg);
	}

	/** 获取活动item */
	private void setItem() {
		// Uses the first type "23" item. With none, the slide area and favorite icon are hidden
		// and item keeps its previous value.
		List items = MousekeTools.getItemsFromType(transaction.getTransactionId(), "23", 0);
		if (items.size() > 0) {
			item = (Item) items.get(0);
			hasSlideCurrentLayout.setVisibility(View.VISIBLE);
			title_qrcode.setVisibility(View.VISIBLE);
		} else {
			hasSlideCurrentLayout.setVisibility(View.GONE);
			title_qrcode.setVisibility(View.GONE);
		}
	}
	
	/** 查找控件 */
	int currentTextSize = DalratorConfSetting.window_title_txtsize-2;
	private void findControls() {
		timingTxt = (TextView) eventMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.event_timing_txt"));
		timingTxt.setVisibility(View.GONE);
		timingTxt.setTextSize(currentTextSize);
		title = (TextView) eventMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.event_title_txt"));
		title.setTextSize(currentTextSize);
		subtitle = (TextView) eventMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.event_subtitle_txt"));
		subtitle.setTextSize(currentTextSize - 3);
		description = (TextView) eventMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.event_description_txt"));
		description.setTextSize(currentTextSize - 3);
		listViewLayout = (LinearLayout) eventMainLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.event_listview"));
		listView = new RefreshListView(context);
		listViewLayout.addView(listView, params);
	}
	
	/**
	 * 对页面内的控件赋值 
	 * @param item 设定此值到控件
	 * */
	final void setControlsValue(Item item) {
		if (item != null) {
			title.setText(item.getTitle());
			subtitle.setText(item.getSubtitle());
			// Description is rendered as HTML.
			description.setText(Html.fromHtml(item.getDescription()));
		}
	}
	
	/**
	 * 取得当前时间 
	 * @return 获取当前时间
	 * */
	private long getCurrentTime() {
		long timeResult = 0;
		AyLog.d("活动时间", "timeResult:" + timeResult);
		// Also stores the result in currentTime, so the caller's assignment repeats it.
		currentTime = System.currentTimeMillis() / 1000;
		return currentTime;
	}

	/**
	 * 返回比较的开始时间
	 * @return 获取开始时间
	 * */
	private long getEventStartTime(Item item) {
		String timeString = "";
		
		try {
			// A null item, bad JSON or a missing key is caught and leaves the string empty. An
			// empty or unparseable string gives 0.
			JSONObject optJbj = new JSONObject(item.getOptions());
			timeString = optJbj.getString("startTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long timeResult = 0;
		if (timeString.equals("")) {
			timeResult = 0;
		} else {
			try {
				timeResult = Long.parseLong(timeString);
			} catch (Exception e) {
			}
		}
		
		return timeResult;
	}
	
	/**
	 * 返回比较的结束时间
	 * @return 获取结束时间
	 * */
	private long getEventEndTime(Item item) {
		String timeString = "";
		
		try {
			// Same rules as getEventStartTime, with the "endTime" key.
			JSONObject optJbj = new JSONObject(item.getOptions());
			timeString = optJbj.getString("endTime");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long timeResult = 0;
		if (timeString.equals("")) {
			timeResult = 0;
		} else {
			try {
				timeResult = Long.parseLong(timeString);
			} catch (Exception e) {
			}
		}
		
		return timeResult;
	}
	
	/**
	 * 时间比较，判断倒数还是超时 
	 * @return 返回设定了值和颜色的EventTextAndColor对象
	 * */
	private EventTextAndColor checkTime() {
		String text = "";
		EventTextAndColor result = new EventTextAndColor();
		
		AyLog.d("倒计时", "当前时间:" + currentTime);
		result.setColor(Color.BLACK);
		// Strictly greater, so currentTime equal to start still counts as not started. Example
		// with start 100 and end 200: at 195 it shows 5 seconds left in red; at 201 it is over,
		// gray, and the timer stops; at 90 it counts 10 to the start in black, turning red from
		// 95.
		if (currentTime > eventStartTime) { // 开始了
			if (currentTime <= eventEndTime) { // 未结束
				text = getResources().getString(ResourceRegistry.getResourceId("R.string.event_shengxia")) + getTimingString(eventEndTime - currentTime);
				if (eventEndTime - currentTime <= 5l) {
					result.setColor(Color.RED);
				}
			} else { // 已结束
				eventIsOver = true;
				// Stopping here ends the ticks; eventIsOver keeps resume from restarting them.
				stopTimer();
				text = getResources().getString(ResourceRegistry.getResourceId("R.string.event_over"));
				result.setColor(Color.GRAY);
			}
		} else {
			if (eventStartTime - currentTime <= 5l) {
				result.setColor(Color.RED);
			} 
			text = getResources().getString(ResourceRegistry.getResourceId("R.string.event_start")) + getTimingString(eventStartTime - currentTime);
		}
		
		result.setText(text);
		return result;
	}
	
	/**
	 * 处理时间字符串
	 * @return 根据所传时间返回字符串
	 * */
	private String getTimingString(long timing) {		
		// Both callers pass a non-negative remainder. For example, 90061 seconds gives day 1, then
		// "01", "01", "01", shown as 1 plus the day label, then 01:01:01.
		String dayStr = (int) (timing / day) + "";
		
		String hourStr = (int) (timing % day / hour) + "";
		// Hours, minutes and seconds are padded to two digits; days are not padded.
		hourStr = (hourStr.length() < 2) ? ("0" + hourStr) : hourStr;
		
		String minuteStr = (int) (timing % hour / minutes) + "";
		minuteStr = (minuteStr.length() < 2) ? ("0" + minuteStr)
				: minuteStr;
		
		String secondStr = (int) (timing % minutes / seconds) + "";
		secondStr = (secondStr.length() < 2) ? ("0" + secondStr)
				: secondStr;
		
		return dayStr	
					+ getResources().getString(ResourceRegistry.getResourceId("R.string.ayevent_day"))
					+ hourStr + ":" + minuteStr + ":"
					+ secondStr;
	}
	
	/** 是否正在收藏 */
	boolean isFavoriting = false;
	@Override
	public void setFavorite() {
		AyLog.d("EventModule", "执行setFavorite");
		// Callback from the favorite flow: clears the in-progress flag, then sets the icon from
		// the stored state, as resume does.
		isFavoriting = false;
		if (checkIsFavorite()) {
			title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_success"));
			currentEventHasBeFavorite = true;
		} else {
			currentEventHasBeFavorite = false;
			title_qrcode.setImageResource(ResourceRegistry.getResourceId("R.drawable.favorite_icon"));
		}
	}
}
