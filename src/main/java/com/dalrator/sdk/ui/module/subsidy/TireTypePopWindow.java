/*
 * Builds a full-screen popup that lists strings below an anchor view and closes on outside
 * touches. The constructor inflates the menu layout, attaches a PopAdapter over itemList, sizes
 * the list and creates the PopupWindow. Callers fill itemList with addItems, addItem or
 * addItemFromIndex, set a click listener on the list, then call showAsDropDown. PopAdapter reads
 * itemList directly for its count and row text.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class TireTypePopWindow {
	private Context context;
	private ListView listView;
	/**
	 * Raw list of String items, shared with PopAdapter.
	 */
	private List itemList;
	PopAdapter popAdapter;
	PopupWindow popupWindow;

	public TireTypePopWindow(Context context) {
		this.context = context;
		itemList = new ArrayList();
		View view = LayoutInflater.from(context).inflate(
				ResourceRegistry.getResourceId("R.layout.popmenu"), null);
		listView = (ListView) view.findViewById(ResourceRegistry
				.getResourceId("R.id.popmenuListView"));

		popAdapter = new PopAdapter();
		listView.setAdapter(popAdapter);
		MousekeTools.setListViewHeightBasedOnChildren(listView);
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		// 控制popupwindow的宽度和高度自适应
		if (listView.getHeight() < SpotliveTabBarRootActivity.getScreenHeight() / 2) {
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			listView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					SpotliveTabBarRootActivity.getScreenHeight() / 2));
		}
		// 添加弹出事件
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 判断当弹出菜单时，点击除菜单外的区域，需要隐藏菜单
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// 生成菜单窗体
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Replaces the items with the elements of list, each cast to String; a non-String element
	 * throws ClassCastException and leaves the items copied so far in place.
	 */
	public void addItems(List list) {
		if (itemList != null)
			itemList.clear();
		for (java.util.Iterator iterator = list.iterator(); iterator.hasNext();) {
			String bsinfo = (String) iterator.next();
			itemList.add(bsinfo);
		}
	}

	public void clearViews() {
		if (itemList != null)
			itemList.clear();
		// Empties the items and refreshes the rows, then removes the background drawable the
		// constructor set.
		popAdapter.notifyDataSetChanged();
		if (popupWindow != null)
			popupWindow.setBackgroundDrawable(null);
	}

	private final class PopAdapter extends BaseAdapter {

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and its holder only when no recycled view is offered; the text color
			// is set once here since every row uses it, while text and arrow image are rebound on
			// each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResourceRegistry.getResourceId("R.layout.pomenu_item"),
						null);
				convertView.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.menu_item_bg"));

				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.popmenu_item_txt"));
				
				holder.img_right = (ImageView) convertView.findViewById(ResourceRegistry
						.getResourceId("R.id.popmenu_item_right_img"));
				holder.groupItem.setTextColor(ThemeColors.colorSlateGray);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupItem.setText((CharSequence) itemList.get(position));
			holder.img_right.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.right_jiantou_popmenu"));
			return convertView;
		}

		private final class ViewHolder {
			TextView groupItem;
			ImageView img_right;
		}
	}

	public void addItem(String string) {
		itemList.add(string);
	}

	public int getSize() {
		if (itemList != null) {
			return itemList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Inserts fristCagStr i places back from the end unless an equal string is already present,
	 * treating an i of 0 as 3. With 5 items and i 0, the string lands at index 2. size - i must
	 * lie between 0 and size, so with fewer than 3 items and i 0, List.add throws
	 * IndexOutOfBoundsException.
	 */
	public void addItemFromIndex(String fristCagStr, int i) {
		if (i == 0) {
			i = 3;
		}
		int size = itemList.size();
		boolean isExsist = false;
		for (int j = 0; j < size; j++) {
			String str = (String) itemList.get(j);
			if (str.equals(fristCagStr)) {
				isExsist = true;
				break;
			}
		}
		if (!isExsist) {
			itemList.add(size - i, fristCagStr);
		}

	}

	/**
	 * Flags are set after showing, and update() applies them to the window already on screen.
	 */
	public void showAsDropDown(View v) {
		int yo = context.getResources().getDimensionPixelSize(
				ResourceRegistry.getResourceId("R.dimen.popmenu_yoff"));
		popupWindow.showAsDropDown(v, 0, yo);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
