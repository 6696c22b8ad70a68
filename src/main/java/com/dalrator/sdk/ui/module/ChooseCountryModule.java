/*
 * Lists countries read from a JSON array string held in settings and, on a tap, fetches app
 * information for the chosen country. setAndStart parses the array into countryStatesList through
 * MatchCountriesTools and binds ChooseCountryAdapter, which shows each entry's country name in a
 * padded TextView. A tap builds a URL from DalratorConfSetting.GetGuodutu_URL plus that entry's
 * app key and runs a GetAppInfoTask with it.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.engine.MatchCountriesTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.DalratorCountryStates;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.GetAppInfoTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.List;

public class ChooseCountryModule extends SpotliveModule {

	/**
	 * Last task started, kept so a later tap can check whether it has finished.
	 */
	GetAppInfoTask getAppInfo;
	List countryStatesList;
	ChooseCountryAdapter adapter;
	String titleName = "选择国家对应的app";

	public ChooseCountryModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle(titleName);
		currentLayout.addView(listView, params);
		String array = MatchCountriesTools.getAllCountryJsonArrayStrFromVarSetting();
		countryStatesList = MatchCountriesTools.getCountryStatesListFromJsonArray(array);
		adapter = new ChooseCountryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
									int position, long id) {
				if (!AvoidDoubleClick.clickAble()) return;
				// A new task starts only if none exists yet or the previous one has FINISHED; taps
				// while one is pending or running are dropped.
				if (getAppInfo == null || getAppInfo.getStatus() == AsyncTask.Status.FINISHED) {
					// Skips one leading row, so position 1 selects the first country.
					position -= 1;
					getAppInfo = new GetAppInfoTask(DalratorConfSetting.GetGuodutu_URL
							+ ((DalratorCountryStates) (countryStatesList.get(position))).getAppKey(), context);
					getAppInfo.execute();
				}
			}
		});
	}

	class ChooseCountryAdapter extends BaseAdapter {
		/**
		 * One padding value for all four sides of each row, computed once per adapter.
		 */
		int pad = (int) MousekeTools.getRightSize(12, 0, 0);

		public ChooseCountryAdapter() {
		}

		@Override
		public int getCount() {
			return countryStatesList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder= null;
			TextView view = null;
			// When no view is offered for reuse, the row is a bare TextView that is also the
			// holder's txt_title; a recycled row is cast back to TextView.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				holder.txt_title = new TextView(context);
				holder.txt_title.setPadding(pad, pad, pad, pad);
				view = holder.txt_title;
				view.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
				view.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
				view = (TextView) convertView;
			}
			holder.txt_title.setText(((DalratorCountryStates) countryStatesList.get(position)).getCountry());
			return view;
		}
	}
}
