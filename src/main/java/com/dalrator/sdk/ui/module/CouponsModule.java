/*
 * Shows one coupon in a screen: the first item of type "31" for the current transaction, a button
 * to claim it, and a once-a-second countdown to its start or end time. setAndStart builds the
 * views and the UI handler. updateList then fills the views through that handler and starts the
 * timer. The timer thread bumps currentTime and posts a message, and the main-thread handler
 * redraws the countdown and enables the claim button only while the coupon is active. Times are in
 * whole seconds, and pausing the module stops the timer.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.EventTextAndColor;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.system.DalratorTimer;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHandler;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetYouhuiquanTask;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;
import java.util.TimerTask;

public class CouponsModule extends SpotliveModule {

	public CouponsModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
	}

	LinearLayout mainLayout;
	SpotliveImageView num_img, date_img;
	TextView title, subtitle, desc, num, date;
	float titleSize;
	GetYouhuiquanTask getYouhuiquanTask;
	Item currentItem;
	AyButton getYouhuiquan, myCouponsBtn;
	UpdateUiHandler uiHandler;
	/**
	 * Message code that the timer sends and the handler switches on.
	 */
	final int updateTime = 1;
	/**
	 * True while a timer is scheduled, so startTimer creates no second timer.
	 */
	boolean isStarted = false;
	TimerTask timerTask;
	DalratorTimer synchroTimer;
	long startTime;
	long endTime;
	long currentTime;
	/**
	 * Set once the end time has passed. After that, startTimer never schedules again.
	 */
	boolean eventIsOver = false;
	final int updateEveryTime = 1;

	@SuppressWarnings( "unchecked" )
	@Override
	public void clearChildMemery() {
		// Adds this module's views to the inherited allViewsInLayout list after the base class has
		// done its own work.
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(myCouponsBtn);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(desc);
		allViewsInLayout.add(num);
		allViewsInLayout.add(date);
		allViewsInLayout.add(num_img);
		allViewsInLayout.add(date_img);
		allViewsInLayout.add(getYouhuiquan);
	}

	private void editRightBtnToCouponsBtn() {
		// Reuses the title bar's right-hand button rather than inflating a new one.
		myCouponsBtn = ((AyButton) title_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.title_right")));
		myCouponsBtn.setVisibility(View.VISIBLE);
		myCouponsBtn.setText("我的优惠券");
		myCouponsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The AvoidDoubleClick gate drops rapid repeat taps before navigation runs.
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "100037", "", null);
				}
			}
		});
	}

	private void initMainUi() {
		titleSize = MousekeTools.getRightSize(14f, 12f, 16f);
		mainLayout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.coupons_contact"),
				null);
		// The slide view is added before mainLayout, so it comes first in the container's child
		// order.
		hasSlideCurrentLayout.addView(slideViewModule);
		hasSlideCurrentLayout.addView(mainLayout, params);

		title = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_title"));
		title.setTextSize(titleSize);
		subtitle = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_subtitle"));
		// Subtitle and description are two size units smaller than the title.
		subtitle.setTextSize(titleSize - 2);
		subtitle.setTextColor(Color.GRAY);
		desc = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_desc"));
		desc.setTextSize(titleSize - 2);
		num_img = (SpotliveImageView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_num_img"));
		num = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_num"));
		num.setSingleLine();
		date_img = (SpotliveImageView) mainLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.coupons_contact_date_img"));
		date = (TextView) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_date"));
		date.setSingleLine();
		getYouhuiquan = (AyButton) mainLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.coupons_contact_get"));
		getYouhuiquan.setText("      " + "立即领取"
				+ "      ");
		getYouhuiquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					if (currentItem != null) {
						// Only one claim request runs at a time. A running task gets a toast, and
						// a finished task is replaced by a new instance instead of being executed
						// again.
						if (getYouhuiquanTask == null) {
							getYouhuiquanTask = new GetYouhuiquanTask(""
									+ currentItem.getItemId(), context);
							getYouhuiquanTask.execute();
						} else {
							if (getYouhuiquanTask != null) {
								if (getYouhuiquanTask.isGetting()) {
									Toast.makeText(context, "正在领取...",
											Toast.LENGTH_SHORT).show();
								} else {
									getYouhuiquanTask = new GetYouhuiquanTask(
											"" + currentItem.getItemId(),
											context);
									getYouhuiquanTask.execute();
								}
							}
						}
					}
				}
			}
		});
	}

	private void sendUpdateUiMsg() {
		// Redraws through uiHandler, so initUiHandler must already have run, as setAndStart
		// ensures.
		uiHandler.sendUpdateUiMsg();
	}

	private void initUiHandler() {
		uiHandler = new UpdateUiHandler(new UpdateUiHandler.UpdateUiListener() {
			@Override
			public void onUpdateUi() {
				updateMainUi();
			}
		});
	}

	final void updateMainUi() {
		List<Item> itemResult = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), "31",
				0);
		// With no matching item, the last currentItem is kept and shown again.
		if (itemResult.size() > 0) {
			currentItem = itemResult.get(0);
		}
		if (currentItem != null) {
			title.setText(currentItem.getTitle());
			subtitle.setText(currentItem.getSubtitle());
			desc.setText(Html.fromHtml(currentItem.getDescription()));

			num_img.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.coupon_icon"));
			String num_str = currentItem.getOption0();
			// An empty claimed count shows as 0.
			if (num_str.equals("")) {
				num_str = "0";
			}
			int fontSize = (int) MousekeTools.getRightSize(12f, 11f, 13f);
			num.setTextSize(fontSize);
			num.setText("已领:" + num_str + "张  剩余:" + currentItem.getOption6()
					+ "张");

			date_img.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.clock_icon"));
			initStartAndEndTime();
			currentTime = getCurrentTime();
			// Shows a first value at once so the field is not blank until the timer's first tick
			// calls setTime.
			date.setText(getTimingString(endTime - currentTime));
			date.setTextSize(fontSize);
		}
	}

	/**
	 * Splits a span of seconds into days, hours, minutes and seconds. For example, 90061 gives
	 * "1天01时01分01秒". Java's % keeps the sign, so any negative span makes some field negative and
	 * returns the expired text. For example, -5 gives second -5.
	 */
	private String getTimingString(long between) {
		int day = (int) (between / (60 * 60 * 24));
		String day_str = day + "";
		int hour = (int) (between % (60 * 60 * 24) / (60 * 60));
		String hour_str = hour + "";
		if (hour < 10 && hour > 0) {
			hour_str = "0" + hour;
		}
		int minute = (int) (between % (60 * 60) / 60);
		String minute_str = minute + "";
		if (minute < 10 && minute > 0) {
			minute_str = "0" + minute;
		}
		int second = (int) (between % 60);
		String second_str = second + "";
		if (second < 10 && second > 0) {
			second_str = "0" + second;
		}
		// The expiry check runs after padding, so the padded strings go unused in that case.
		if (day < 0 || hour < 0 || minute < 0 || second < 0) {
			return "优惠券已过期";
		}
		return day_str + "天" + hour_str + "时" + minute_str + "分"
				+ second_str + "秒";
	}

	private void stopTimer() {
		if (synchroTimer != null) {
			// isStarted is reset only when a timer object exists.
			DalratorTimer.cancelTimer(synchroTimer, timerTask);
			isStarted = false;
		}
	}

	boolean couponStart = false;

	private EventTextAndColor checkTime() {
		EventTextAndColor timeColor = new EventTextAndColor();
		timeColor.setColor(Color.BLACK);
		String textString = "优惠券已过期";
		// The comparison is strict, so at currentTime == startTime the code still counts down to
		// the start, showing all zeros.
		if (currentTime > startTime) {
			if (currentTime <= endTime) {
				textString = getResources().getString(
						ResourceRegistry.getResourceId("R.string.event_shengxia"))
						+ getTimingString(endTime - currentTime);
				// The text turns red in the last five seconds before the end.
				if (endTime - currentTime <= 5) {
					timeColor.setColor(Color.RED);
				}
				couponStart = true;
			} else {
				couponStart = false;
				eventIsOver = true;
				textString = "优惠券已过期";
				timeColor.setColor(Color.GRAY);
				// Once expired, ticking stops, and eventIsOver keeps the timer from restarting.
				stopTimer();
			}
		} else {
			if (startTime - currentTime <= 5) {
				timeColor.setColor(Color.RED);
			}
			textString = "离开始:" + getTimingString(startTime - currentTime);
			couponStart = false;
		}
		timeColor.setText(textString);
		return timeColor;
	}

	int hour = 60 * 60;
	int seconds = 1;
	int minutes = 60;
	int day = hour * 24;

	final void setTime() {
		EventTextAndColor timeColor = checkTime();
		// The claim button is enabled only in the window that checkTime just marked as started.
		if (couponStart) {
			getYouhuiquan.setEnabled(true);
		} else {
			getYouhuiquan.setEnabled(false);
		}
		date.setText(timeColor.getText());
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Ticks stop while paused, so the clock is re-read here before the timer resumes.
		currentTime = getCurrentTime();
		if (isUpdate()) {
			startTimer();
		}
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		stopTimer();
	}

	/**
	 * Created with no looper argument, so it runs on the thread that builds the module. Views are
	 * only touched from here, not from the timer thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case updateTime:
				setTime();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initStartAndEndTime() {
		AyLog.d("活动时间", "startTime -->" + currentItem.getOption4());
		AyLog.d("活动时间", "endTime -->" + currentItem.getOption3());
		try {
			// Times are parsed as epoch seconds, with endTime taken from option4 and startTime
			// from option3. A value that won't parse becomes 0.
			endTime = Long.parseLong(currentItem.getOption4());
		} catch (Exception e) {
			endTime = 0;
		}
		try {
			startTime = Long.parseLong(currentItem.getOption3());
		} catch (Exception e) {
			startTime = 0;
		}
		AyLog.d("活动时间", "startTime:" + startTime);
		AyLog.d("活动时间", "endTime:" + endTime);
	}

	private long getCurrentTime() {
		long timeResult = 0;
		AyLog.d("活动时间", "timeResult:" + timeResult);
		// Also writes the currentTime field as a side effect.
		currentTime = System.currentTimeMillis() / 1000;
		timeResult = currentTime;
		return timeResult;
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		super.setAndStart(trans);
		// UI set-up comes after super.setAndStart so the inherited layouts exist first.
		showSlide();
		initMainUi();
		initUiHandler();
		editRightBtnToCouponsBtn();
	}

	@Override
	public void updateList() {
		super.updateList();
		currentTime = getCurrentTime();
		if (isUpdate()) {
			startTimer();
		}
		// isStarted is set after startTimer has run.
		isStarted = true;
		sendUpdateUiMsg();
	}

	private void startTimer() {
		if (!eventIsOver) {
			if (isUpdate()) {
				if (!isStarted) {
					synchroTimer = new DalratorTimer();
					timerTask = new TimerTask() {
						@Override
						public void run() {
							sendUpdateTime();
						}
					};
					// Runs with no initial delay and then every 1000 ms.
					synchroTimer.aySchedule(timerTask, 0, 1000);
					isStarted = true;
				}
			}
		}
	}

	final void sendUpdateTime() {
		// Counting from the last clock read keeps each tick one second apart without calling the
		// clock again.
		currentTime++;
		Message msg = new Message();
		msg.what = updateTime;
		handler.sendMessage(msg);
	}
}
