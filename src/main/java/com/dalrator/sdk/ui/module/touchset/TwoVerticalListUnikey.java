/*
 * Shows a container item's children in two side-by-side vertical lists under a title bar, dealing
 * them out by alternating position. getView inflates and assembles the whole layout once. initView
 * must follow it: it loads the children, sets the title and calls setPart3Adapter. That method
 * caps the children at itemCount, splits them into left and right lists, and gives each list its
 * own TwoVerticalListAdapter, reusing the adapters on later calls. Each row shows a title and
 * subtitle beside a square picture, and tapping a row opens that child's next screen.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.ArrayList;
import java.util.List;

public class TwoVerticalListUnikey extends TouchParent implements
		TouchSetItemInterface {
	private RelativeLayout part3TitleLayout;
	private LinearLayout fengexianLayout_part3;
	private LinearLayout fengexianLayout_part3_bottom;
	private LinearLayout ver;
	private TextView part3Title;
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	private List showItems;
	private TwoVerticalListAdapter macroPart3LeftAdapter;
	private TwoVerticalListAdapter macroPart3RightAdapter;
	private AyListView part3_listview_left;
	private AyListView part3_listview_right;
	private LinearLayout listLayout;
	private LinearLayout twoVerticalLayout;

	public TwoVerticalListUnikey(Context context) {
		super(context);
		// With this exact key value the cap drops from the inherited 24 to 20.
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			itemCount = 20;
		}
	}

	@Override
	public View getView(com.dalrator.sdk.ormdb.entities.CoreData.Item item) {
		this.item = item;
		// The layout is built only once; later calls just record the new item and return the same
		// root view.
		if (twoVerticalLayout == null)
			initPart3Layout(mContext);
		return twoVerticalLayout;
	}

	private void setPart3Adapter(Item relatedItem) {
		final List leftItems;
		final List rightItems;
		leftItems = new ArrayList();
		rightItems = new ArrayList();
		List merchantItems = new ArrayList();
		// The children are capped at itemCount: 30 children with a cap of 24 keep the first 24,
		// while at or under the cap the fetched list itself is used.
		int merchantSize = showItems.size();
		if (merchantSize > itemCount) {
			for (int i = 0; i < itemCount; i++) {
				merchantItems.add(showItems.get(i));
			}
		} else {
			merchantItems = showItems;
		}
		// With no children nothing is changed, so both lists keep the items and listeners from any
		// earlier call.
		if (merchantSize != 0) {
			int size = merchantItems.size();
			for (int i = 0; i < size; i++) {
				// Even positions go left and odd ones right, so 5 children give left 0, 2, 4 and
				// right 1, 3; the left list is never shorter than the right.
				if (i % 2 == 0) {
					leftItems.add(merchantItems.get(i));
				} else {
					rightItems.add(merchantItems.get(i));
				}
			}
			// The adapters are created once and refreshed on later calls. setPart3Items empties
			// the list it held before, so each call must pass new lists, as leftItems and
			// rightItems are.
			if (macroPart3LeftAdapter == null) {
				macroPart3LeftAdapter = new TwoVerticalListAdapter(mContext);
				macroPart3LeftAdapter.setPart3Items(leftItems);
				part3_listview_left.setAdapter(macroPart3LeftAdapter);
			} else {
				macroPart3LeftAdapter.setPart3Items(leftItems);
				macroPart3LeftAdapter.notifyDataSetChanged();
			}

			if (macroPart3RightAdapter == null) {
				macroPart3RightAdapter = new TwoVerticalListAdapter(mContext);
				macroPart3RightAdapter.setPart3Items(rightItems);
				part3_listview_right.setAdapter(macroPart3RightAdapter);
			} else {
				macroPart3RightAdapter.setPart3Items(rightItems);
				macroPart3RightAdapter.notifyDataSetChanged();
			}
			// The listeners are replaced on each call so that positions index the same lists the
			// adapters now show; getType must hold an integer or parseInt throws.
			part3_listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					if (AvoidDoubleClick.clickAble()) {
						Item item = (Item) leftItems.get(position);
						MousekeTools.displayNextUi(item.getItemId(), item.getParentId(),
								Integer.parseInt(item.getType()), item.getOption1(),
								item.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
					}
				}

			});
			part3_listview_right
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView parent, View view,
								int position, long id) {
							if (AvoidDoubleClick.clickAble()) {
								Item item = (Item) rightItems.get(position);
								MousekeTools.displayNextUi(item.getItemId(), item.getParentId(),
										Integer.parseInt(item.getType()),
										item.getOption1(), item.getSpotLayout(),
										SpotLiveEngine.userInfo, mContext);
							}
						}

					});
		}
	}

	private void initPart3Layout(Context context) {
		ColorDrawable cd = new ColorDrawable(Color.GRAY);
		// One translucent gray drawable (alpha 60 of 255) backs both one-pixel divider lines,
		// above and below the lists.
		cd.setAlpha(60);
		twoVerticalLayout = (LinearLayout) View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.macro_bottom_layout"),
				null);
		twoVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		twoVerticalLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		fengexianLayout_part3 = new LinearLayout(context);
		fengexianLayout_part3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part3.setBackgroundDrawable(cd);
		listLayout = new LinearLayout(context);

		listLayout.setOrientation(LinearLayout.HORIZONTAL);
		part3_listview_left = new AyListView(context);
		part3_listview_right = new AyListView(context);
		ver = new LinearLayout(context);
		ver.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		ver.setBackgroundColor(context.getResources().getColor(ResourceRegistry.getResourceId("R.color.login_gray")));
		// Each list is half the screen minus twice the padding, so a 1080-pixel screen with
		// padding 12 gives 540 - 24 = 516; listLayout adds 24 of padding on each side, with the
		// 1-pixel divider between the lists.
		listLayout.addView(part3_listview_left, new FrameLayout.LayoutParams(
				SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad_total_layout
						* 2, FrameLayout.LayoutParams.WRAP_CONTENT));
		listLayout.addView(ver, new FrameLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
		listLayout.addView(part3_listview_right, new FrameLayout.LayoutParams(
				SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad_total_layout
						* 2, FrameLayout.LayoutParams.WRAP_CONTENT));
		listLayout.setPadding(pad_total_layout * 2, 0, pad_total_layout * 2, 0);
		fengexianLayout_part3_bottom = new LinearLayout(context);
		fengexianLayout_part3_bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part3_bottom.setBackgroundDrawable(cd);
		part3TitleLayout = (RelativeLayout) View.inflate(context, ResourceRegistry.getResourceId("R.layout.macro_more_layout"), null);
		part3Title = (TextView) part3TitleLayout
				.findViewById(ResourceRegistry.getResourceId("R.id.macro_more_title"));
		part3Title.setTextSize(titleTxtSize);
		part3Title.setTextColor(ThemeColors.colorGray);
		// The order of the addView calls sets the vertical order: title bar, top divider, the two
		// lists, bottom divider.
		twoVerticalLayout.addView(part3TitleLayout, params);
		twoVerticalLayout.addView(fengexianLayout_part3);
		twoVerticalLayout.addView(listLayout, params);
		twoVerticalLayout.addView(fengexianLayout_part3_bottom);

	}

	@Override
	public void initView() {
		parentItem = item;
		showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
		// The title text is set even when the bar is hidden; hideTitle only switches its
		// visibility.
		part3TitleLayout.setPadding(pad_total_layout, pad_total_layout,
				pad_total_layout, pad_total_layout);

		if (MousekeTools.hideTitle(item))
			part3TitleLayout.setVisibility(View.GONE);
		else
			part3TitleLayout.setVisibility(View.VISIBLE);
		part3Title.setText(item.getTitle());
		setPart3Adapter(item);
	}

	class TwoVerticalListAdapter extends BaseAdapter {
		List part3Items;
		Context context;
		LinearLayout layout, reLayout;
		ProgressBar bar;
		/**
		 * The picture is two thirds of ListViewIconSize, and the text column fills the rest of
		 * half the screen less five paddings. Example: an icon size of 150 on a 1080-pixel screen
		 * with padding 12 gives imgSize 100 and textWidth 540 - 100 - 60 = 380.
		 */
		int imgSize = DalratorConfSetting.ListViewIconSize * 2 / 3;
		int textWidth = (SpotliveTabBarRootActivity.dm.widthPixels / 2 - imgSize
				- pad_total_layout * 5);

		public TwoVerticalListAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setPart3Items(List part3Items) {
			// The list held before is emptied, not just dropped, so any other holder of that list
			// sees it cleared.
			if (this.part3Items != null) {
				this.part3Items.clear();
				this.part3Items = null;
			}
			this.part3Items = part3Items;
		}

		@Override
		public int getCount() {
			return part3Items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder;
			// Rows are built in code: a text column whose title and subtitle are each half the
			// picture height, followed by the square picture on the right. The layout and reLayout
			// fields only ever hold the newest row.
			if (convertView == null) {
				layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(pad_total_layout, pad_total_layout,
						pad_total_layout, pad_total_layout);
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(textWidth, imgSize));
				reLayout.setOrientation(LinearLayout.VERTICAL);
				holder = new SingleItemModuleViewHolder();
				holder.spotliveImageView = new SpotliveImageView(context);
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);
				holder.txt_title.setPadding(0, 0, pad_total_layout, 0);
				holder.txt_subTitle.setPadding(0, 0, pad_total_layout, 0);
				holder.txt_title.setTextSize(titleTxtSize - 1);
				holder.txt_subTitle.setTextSize(titleTxtSize - 2);
				holder.txt_title.setTextColor(ThemeColors.colorGray);
				holder.txt_subTitle.setTextColor(ThemeColors.colorGray);
				reLayout.addView(holder.txt_title,
						new FrameLayout.LayoutParams(textWidth, imgSize / 2));
				reLayout.addView(holder.txt_subTitle,
						new FrameLayout.LayoutParams(textWidth, imgSize / 2));
				holder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
				holder.txt_subTitle.setGravity(Gravity.CENTER_VERTICAL);
				layout.addView(reLayout);
				layout.addView(holder.spotliveImageView,
						new FrameLayout.LayoutParams(imgSize, imgSize));
				layout.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.listview_bg_item"));
				convertView = layout;
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			Item item = (Item) part3Items.get(position);
			// Line limits are applied again on every bind: a one-line title and a two-line
			// subtitle, both ending in an ellipsis.
			holder.txt_title.setSingleLine();
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(item.getTitle());
			holder.txt_subTitle.setText(item.getSubtitle());
			String objId = item.getItemId() + "";
			String webSize = "1";
			holder.pis = MousekeTools.getImagePis(objId, webSize,
					DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
			// The picture URL combines parentItem, set by initView, with the child's time turned
			// into a string; no display size or fallback resource is passed here.
			String fullUrl = MousekeTools.makeImageUrl(parentItem, item
					.getTime()
					+ "", holder.pis);
			holder.spotliveImageView.setImageUrl(item.getImage(), fullUrl,
					holder.pis, null, null, true);
			return convertView;
		}

	}
}
