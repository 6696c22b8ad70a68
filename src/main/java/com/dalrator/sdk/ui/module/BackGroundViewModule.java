/*
 * Shows the parent item's tap images one at a time as this view's background, switching on a
 * timer. setAndStart looks up the parent item and parses its tap-image JSON into type "11" slides.
 * Each startTimer builds a new timer and task, and each tick posts message 1 to the Handler. The
 * Handler loads the next slide's image and wraps showIndex back to zero past the end. stopTimer
 * cancels that timer and task.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.DalratorTimer;
import com.dalrator.sdk.ui.stage.protocole.DalratorBgLayoutInterface;
import com.dalrator.sdk.ui.stage.protocole.ImageInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundViewModule extends ImageViewDisplayHandler implements DalratorBgLayoutInterface, ImageInterface {

	List bgItems;
	Item parentItem;
	PostImageState pis;
	private BitmapDisplaySize bitmapDisplaySize;
	private AyTransaction transaction;

	private DalratorTimer timer;
	private TimerTask timerTask;
	private boolean hasShowTopBg = false;
	/**
	 * A Handler created with no arguments binds to the looper of the constructing thread, so image
	 * loads run there and not on the timer thread.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				int size = bgItems.size();
				if (size == 0)
					return;
				// Example with three slides: size becomes 2, indexes 0, 1 and 2 are shown, then
				// showIndex 3 exceeds 2 and resets to 0.
				size--;
				if (showIndex > size) {
					showIndex = 0;
				}
				Item item = (Item) bgItems.get(showIndex);
				showIndex++;
				pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
				// Unlike the gallery module, the parent item is passed to the URL builder.
				String url = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
				setImageUrl(item.getImage(), url, pis, null, null);
				break;
			}
			super.handleMessage(msg);
		};
	};
	private int timeDelay = 0;

	private int keepTime = 0;

	public BackGroundViewModule(Context context) {
		super(context);
		bgItems = new ArrayList();
	}

	public BackGroundViewModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void startTimer() {
		timer = new DalratorTimer();
		timerTask = new TimerTask() {
			@Override
			public void run() {

				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		// While hasShowTopBg is false the first image loads at once; otherwise the first tick
		// waits one bg_chixu_time period.
		if (!hasShowTopBg)
			timeDelay = 0;
		else
			timeDelay = DalratorConfSetting.bg_chixu_time;
		
		keepTime = DalratorConfSetting.bg_chixu_time;
		timer.aySchedule(timerTask, timeDelay, keepTime);// 延迟 timeDelay 后开始计时，每 keepTime 执行一次
	}

	@Override
	public void stopTimer() {
		DalratorTimer.cancelTimer(timer, timerTask);
	}

	public void setBitmapSize(int width, int height) {
		bitmapDisplaySize = new BitmapDisplaySize();
		bitmapDisplaySize.setHeight(height);
		bitmapDisplaySize.setWidth(width);
	}

	@Override
	public int getBgSizeFromTransaction() {
		return bgItems != null ? bgItems.size() : 0;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction, Context context) {
		this.transaction = ayTransaction;
		// parentItem is kept for building image URLs in the Handler; setBGItems repeats the same
		// lookup.
		parentItem = MousekeTools.getItemFromItemId(ayTransaction.getTransactionId(), ayTransaction.getParentId());
		setBackgroundColor(ThemeColors.colorSilver);
		// showIndex is not reset here; if it exceeds the new list, the Handler wraps it to 0 on
		// the next tick.
		bgItems = setBGItems();
	}

	/**
	 * Applies the same parsing rules as the gallery module: "null" or empty text yields no slides,
	 * non-object entries are skipped, a JSONException keeps the slides already parsed, and only
	 * type "11" is kept.
	 */
	private List setBGItems() {
		List slideItems = new ArrayList();

		Item item = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		if (item == null) {
			return slideItems;
		}
		String taps_img = item.getTapImg();
		if (taps_img == null || "".equals(taps_img) || "null".equals(taps_img)) {
			return slideItems;
		}
		try {
			JSONArray taps_imgJsons = new JSONArray(taps_img);

			int length = taps_imgJsons.length();
			for (int i = 0; i < length; ++i) {
				JSONObject rev = taps_imgJsons.optJSONObject(i);
				if (rev == null) {
					continue;
				}
				Item slideItem = new Item();
				if (rev.has("item_id")) {
					slideItem.setItemId(rev.getLong("item_id"));
				}
				if (rev.has("screen_dpi")) {
					slideItem.setScreen_dpi(rev.getString("screen_dpi"));
				}
				if (rev.has("timestamp")) {
					slideItem.setTime(rev.getString("timestamp"));
				}
				if (rev.has("title")) {
					slideItem.setTitle(rev.getString("title"));
				}
				if (rev.has("type")) {
					slideItem.setType(rev.getString("type"));
				}

				if ("11".equals(slideItem.getType())) {
					slideItems.add(slideItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return slideItems;
	}

	/**
	 * Position of the next slide to show; only the Handler advances and wraps it.
	 */
	int showIndex = 0;

}
