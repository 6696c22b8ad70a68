/*
 * Shows a fixed list of campuses and switches the app's data to the one the user taps. The list is
 * built once in the constructor, and setAndStart adds the list view with CampusAdapter and a click
 * listener. Rows mark a campus with no key as coming soon and the one whose key equals
 * SpotLiveEngine.SecretKey as current, in orange. Tapping a campus that has a key starts
 * SwitchDataTask when the key differs from the current one, then calls ActivityStack.removeLast();
 * campuses without a key ignore taps.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.SwitchDataTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CampusModule extends SpotliveModule {

	List campusList;
	CampusAdapter campusAdapter;

	public CampusModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		// Filled in the constructor, so campusList is ready before setAndStart attaches the
		// adapter that reads it.
		initCampusList();
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("校园列表");

		initMainLayout();
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		campusAdapter = new CampusAdapter();
		listView.setAdapter(campusAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Subtracts header rows from the list position; with one header, position 1 is
					// campus 0.
					int dataPos = position - listView.getHeaderViewsCount();
					Campus campus = (Campus) campusList.get(dataPos);
					String secretKey = campus.secretKey;
					// A null key marks a campus that is not yet open, and the tap does nothing.
					if (secretKey != null) {
						// Picking the current campus skips the data switch but still runs
						// removeLast.
						if (!SpotLiveEngine.SecretKey.equals(secretKey))
							new SwitchDataTask(context, secretKey).execute();
						ActivityStack.removeLast();
					}
				}
			}
		});
	}

	/**
	 * Only the first campus gets a secretKey; the other seven keep null and so display as coming
	 * soon.
	 */
	private void initCampusList() {
		campusList = new ArrayList();
		Campus c = new Campus();
		c.name = "中国人民大学";
		c.secretKey = "YOUR_SECRET_KEY";
		Campus c1 = new Campus();
		c1.name = "清华大学";
		Campus c2 = new Campus();
		c2.name = "北京大学";
		Campus c3 = new Campus();
		c3.name = "北京科技大学";
		Campus c4 = new Campus();
		c4.name = "北京交通大学";
		Campus c5 = new Campus();
		c5.name = "北京工商大学";
		Campus c6 = new Campus();
		c6.name = "北京信息技术大学";
		Campus c7 = new Campus();
		c7.name = "北京农业大学";

		campusList.add(c);
		campusList.add(c1);
		campusList.add(c2);
		campusList.add(c3);
		campusList.add(c4);
		campusList.add(c5);
		campusList.add(c6);
		campusList.add(c7);
	}

	class ViewHolder {
		TextView name;
	}

	class CampusAdapter extends BaseAdapter {

		/**
		 * Rows use a text size one below window_title_txtsize.
		 */
		int txtSize = DalratorConfSetting.window_title_txtsize - 1;

		@Override
		public int getCount() {
			return campusList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(
						context,
						ResourceRegistry
								.getResourceId("R.layout.campus_item"), null);
				viewHolder.name = (TextView) view.findViewById(ResourceRegistry
						.getResourceId("R.id.campus_name"));
				viewHolder.name.setTextSize(txtSize);
				viewHolder.name.setTextColor(ThemeColors.colorSlateGray);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			Campus campus = (Campus) campusList.get(position);
			String nameStr = campus.name;
			// recycled rows may still carry the highlight color
			viewHolder.name.setTextColor(ThemeColors.colorSlateGray);
			// A null key adds the coming-soon suffix, a key equal to the current one adds the
			// current suffix and orange text, and any other key leaves the plain name.
			if (campus.secretKey == null) {
				nameStr = nameStr + "(即将开店)";
			} else {
				if (SpotLiveEngine.SecretKey.equals(campus.secretKey)) {
					nameStr = nameStr + "(当前学校)";
					viewHolder.name.setTextColor(ThemeColors.colorOrange);

				}
			}
			viewHolder.name.setText(nameStr);
			return view;
		}

	}

	class Campus {
		public String name;
		public String secretKey;
	}
}
