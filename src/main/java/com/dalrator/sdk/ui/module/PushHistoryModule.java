/*
 * Shows the push notification history as a list of rows, each with an app icon beside the app
 * name, the message and the push time. setAndStart builds the screen and loads the history once.
 * spotliveOnResume shows a centered "no push" message only when the loaded list is empty. Rows are
 * built in code rather than inflated, and they are reused through a view holder kept in each row's
 * tag.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.PushedHistoryTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistory;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.Date;
import java.util.List;

public class PushHistoryModule extends SpotliveModule {
	List items;

	PushHistoryAdapter adapter;

	TextView noHistoryText;
	
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(noHistoryText);
	}
	
	/**
	 * The list view and the hidden empty-state text are created here so that setAndStart and
	 * spotliveOnResume can use them; the text size comes from getRightSize(16, 15, 20).
	 */
	public PushHistoryModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		noHistoryText = new TextView(context);
		noHistoryText.setText(getResources().getString(ResourceRegistry.getResourceId("R.string.no_push")));
		int padding = (int) MousekeTools.getRightSize(16.0f, 15.0f, 20.0f);
		noHistoryText.setTextSize(padding);
		noHistoryText.setTextColor(Color.GRAY);
		noHistoryText.setGravity(Gravity.CENTER);
		noHistoryText.setVisibility(View.GONE);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// A null list, as before setAndStart has run, hides the message instead of showing it.
		if (items != null && items.size() == 0) {
			showNoHistoryText();			
		} else {
			hideNoHistoryText();
		}
	}

	private void showNoHistoryText() {
		noHistoryText.setVisibility(View.VISIBLE);
	}

	private void hideNoHistoryText() {
		noHistoryText.setVisibility(View.GONE);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The message is added to the module itself, while the list goes into currentLayout. The
		// history is fetched once here and handed to the adapter.
		addView(noHistoryText, params);
		String title = context.getString(ResourceRegistry
				.getResourceId("R.string.title_push_history"));
		setTitle(title);
		currentLayout.addView(listView, params);

		items = PushedHistoryTools.getPushMsgList(true, 20);
		adapter = new PushHistoryAdapter(items, context);
		listView.setAdapter(adapter);
	}

	/**
	 * Adapter over the pushed-history list; layout and reLayout hold only the row currently being
	 * built and are replaced for each new row.
	 */
	class PushHistoryAdapter extends BaseAdapter {
		Context context;
		int imageSize;
		List items;
		LinearLayout layout;
		LinearLayout reLayout;

		public PushHistoryAdapter(List items, Context context) {
			this.items = items;
			this.context = context;
			// Side of the square icon in pixels, also used to split the height of the text column.
			imageSize = (int) MousekeTools.getRightSize(200, 0, 0);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int i, View view, ViewGroup parent) {
			SingleItemModuleViewHolder viewHolder;
			if (view == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT));
				reLayout.setOrientation(LinearLayout.VERTICAL);
				viewHolder = new SingleItemModuleViewHolder();

				viewHolder.spotliveImageView = new SpotliveImageView(context);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						imageSize, imageSize);
				layout.addView(viewHolder.spotliveImageView, params);
				viewHolder.txt_title = new TextView(context);
				viewHolder.txt_subTitle = new TextView(context);
				// Title text is one size below listview_title_text_size and the subtitle four
				// below; the date, set further down, is six below.
				int txt_title_size_padding = 1;
				int px = DalratorConfSetting.listview_title_text_size
						- txt_title_size_padding;
				viewHolder.txt_title.setTextSize(px);
				txt_title_size_padding = 4;
				px = DalratorConfSetting.listview_title_text_size
						- txt_title_size_padding;
				viewHolder.txt_title.setPadding(3, 3, 0, 3);
				viewHolder.txt_subTitle.setTextSize(px);
				viewHolder.txt_subTitle.setPadding(3, 3, 0, 3);
				viewHolder.txt_data = new TextView(context);
				viewHolder.txt_data.setTextSize(DalratorConfSetting.listview_title_text_size - 6);
				viewHolder.txt_data.setPadding(3, 3, 0, 3);
				// A width of -1 is MATCH_PARENT. The heights split the icon side 2/5, 2/5 and 1/5,
				// so a 200-pixel icon gives 80, 80 and 40.
				reLayout.addView(viewHolder.txt_title, new FrameLayout.LayoutParams(-1, imageSize * 2 / 5));
				reLayout.addView(viewHolder.txt_subTitle, new FrameLayout.LayoutParams(-1, imageSize * 2 / 5));
				reLayout.addView(viewHolder.txt_data, new FrameLayout.LayoutParams(-1, imageSize / 5));
				viewHolder.txt_title.setGravity(Gravity.BOTTOM);
				viewHolder.txt_subTitle.setGravity(Gravity.BOTTOM);
				viewHolder.txt_data.setGravity(Gravity.BOTTOM);
				reLayout.setPadding(8, 0, 0, 0);
				layout.addView(reLayout);
				layout.setPadding(5, 5, 5, 5);
				layout.setFocusable(false);
				layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));

				view = layout;
				view.setTag(viewHolder);
			} else {
				viewHolder = (SingleItemModuleViewHolder) view.getTag();
			}
			// Binding runs for new and reused rows alike. The line count and ellipsizing are set
			// on every bind, and the push time is passed to Date as epoch milliseconds.
			final PushHistory pushHistory = (PushHistory) items.get(i);
			viewHolder.txt_title.setLines(2);
			viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_subTitle.setLines(2);
			viewHolder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_data.setLines(1);
			viewHolder.txt_data.setEllipsize(TextUtils.TruncateAt.END);
			Date date = new Date(pushHistory.getPushTime());
			viewHolder.txt_title.setText(pushHistory.getAppName());
			viewHolder.txt_subTitle.setText(pushHistory.getPushContent());
			viewHolder.txt_data.setText(date.toLocaleString());
			// The icon is looked up by the resource name stored on the history entry.
			viewHolder.spotliveImageView.setImageResource(ResourceRegistry.getResourceId(pushHistory.getAppIcon()));

			return view;
		}
	}
}
