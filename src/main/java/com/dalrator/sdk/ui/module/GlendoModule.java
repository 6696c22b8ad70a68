/*
 * Builds a screen module that stacks a slide view, a four-column grid, a list capped at three rows
 * with a check-more link, and two side-by-side lists that share one child list between them.
 * setAndStart registers the module as the transaction's macro listener and attaches every view
 * with the dividers hidden. Data arrives only through notifyMacro, which reads the transaction's
 * top-level items and treats entries 0, 1 and 2 as the parents whose children fill the grid, the
 * capped list and the split lists. Which sections and dividers show depends on how many top-level
 * entries exist and whether each one has children. The grid and capped-list click handlers reread
 * the same child lists, so a tapped position matches the adapter's rows.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.adapter.MacroPart2Adapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.DalratorGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements NotifyMacroDataInterface so setAndStart can register this module on the transaction.
 * notifyMacro is the only entry point that loads data.
 */
public class GlendoModule extends SpotliveModule implements
		NotifyMacroDataInterface {
	DalratorGridView part1_gridview;
	ListView part2_listview;
	/**
	 * The most rows part 2 shows. A longer child list is cut to this many rows and the check-more
	 * text and image become visible.
	 */
	public static final int part2Count = 3;
	/**
	 * The transaction's top-level items, refreshed by notifyListAdapter. Entries 0, 1 and 2 are
	 * the parents of parts 1, 2 and 3. This is null until the first notifyMacro, and the click
	 * handlers read it.
	 */
	List showMacroItems;
	boolean hasMountUseAsMacro = false;
	/**
	 * One-pixel dividers between the sections. setAndStart hides most of them, and
	 * notifyListAdapter turns each one on only when its section has content.
	 */
	LinearLayout fengexianLayout_part1_bottom, fengexianLayout_part2,
			fengexianLayout_part2_bottom, fengexianLayout_part3,
			fengexianLayout_part3_bottom;

	/**
	 * Base spacing from getRightSize. Paddings and the part-3 widths below are multiples of it.
	 */
	int pad;
	LinearLayout part2Layout, part3Layout;

	RelativeLayout part2TitleLayout, part3TitleLayout;
	TextView part2Title, part3Title;
	TextView part2CheckMore;
	ImageView part2CheckMoreImg;
	ListView part3_listview_left, part3_listview_right;

	/**
	 * Full width and content height, used when adding part2_listview.
	 */
	FrameLayout.LayoutParams paramsMacro;

	/**
	 * Drops the grid and list references and adds the section containers, dividers and title views
	 * to the inherited allViewsInLayout list. Because the grid and list fields are null
	 * afterwards, notifyMacro and the adapter setup methods must not run again on this instance.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		if (part1_gridview != null)
			part1_gridview = null;
		if (part2_listview != null)
			part2_listview = null;
		if (part3_listview_left != null)
			part3_listview_left = null;
		if (part3_listview_right != null)
			part3_listview_right = null;

		allViewsInLayout.add(part2Layout);
		allViewsInLayout.add(part3Layout);

		allViewsInLayout.add(fengexianLayout_part1_bottom);
		allViewsInLayout.add(fengexianLayout_part2);
		allViewsInLayout.add(fengexianLayout_part2_bottom);
		allViewsInLayout.add(fengexianLayout_part3);
		allViewsInLayout.add(fengexianLayout_part3_bottom);
		allViewsInLayout.add(part2TitleLayout);

		allViewsInLayout.add(part3TitleLayout);

		allViewsInLayout.add(part2Title);
		allViewsInLayout.add(part3Title);
		allViewsInLayout.add(part2CheckMore);
		allViewsInLayout.add(part2CheckMoreImg);

	}

	@Override
	public void updateList() {
		super.updateList();
	}

	public GlendoModule(Context context) {
		super(context);

		// The slide view is built here with no bottom padding and is added first in setAndStart.
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setBottomPadding(0);

		// Each horizontal divider is full width and one pixel tall.
		fengexianLayout_part1_bottom = new LinearLayout(context);
		fengexianLayout_part1_bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part1_bottom.setBackgroundColor(Color.GRAY);
		fengexianLayout_part2 = new LinearLayout(context);
		fengexianLayout_part2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part2.setBackgroundColor(Color.GRAY);
		fengexianLayout_part2_bottom = new LinearLayout(context);
		fengexianLayout_part2_bottom.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part2_bottom
				.setBackgroundColor(ResourceRegistry
						.getResourceId("R.color.gary_fengexian"));

		fengexianLayout_part3 = new LinearLayout(context);
		fengexianLayout_part3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		fengexianLayout_part3.setBackgroundColor(ResourceRegistry
				.getResourceId("R.color.gary_fengexian"));

		pad = (int) MousekeTools.getRightSize(6, 4, 10);
		part2_listview = new ListView(context);
		// part2Layout and part3Layout are inflated from the same layout resource. Each receives
		// its own title row and lists later in initPart2Layout and initPart3Layout.
		part2Layout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.macro_bottom_layout"),
				null);
		part2Layout.setOrientation(LinearLayout.VERTICAL);
		part2Layout.setBackgroundColor(ThemeColors.colorWhite);

		part3Layout = (LinearLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.macro_bottom_layout"),
				null);
		part3Layout.setOrientation(LinearLayout.VERTICAL);
		part3Layout.setBackgroundColor(ThemeColors.colorWhite);

		// Four columns, with a transparent selector so a pressed cell shows no highlight.
		part1_gridview = (DalratorGridView) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.macro_gridview"), null);
		part1_gridview.setNumColumns(4);
		part1_gridview.setBackgroundColor(ThemeColors.colorWhite);
		part1_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		paramsMacro = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// showSlide and showSlidelayout run before anything is added to hasSlideCurrentLayout. The
		// transaction is stored in the field before super.setAndStart receives it.
		showSlide();
		showSlidelayout();
		// Registering this module is what routes data into notifyMacro. Nothing in this method
		// fills an adapter.
		transaction.setMacroInterface(this);
		transaction.setUseAsMacro("1");
		this.transaction = transaction;
		super.setAndStart(this.transaction);
		// Views are added in this order: slide, grid, part-1 divider, part 2, part 3. The part-1
		// divider starts hidden.
		hasSlideCurrentLayout.addView(slideViewModule, params);
		hasSlideCurrentLayout.addView(part1_gridview, params);
		hasSlideCurrentLayout.addView(fengexianLayout_part1_bottom);
		fengexianLayout_part1_bottom.setVisibility(View.GONE);
		hasSlideCurrentLayout.addView(part2Layout, params);
		hasSlideCurrentLayout.addView(part3Layout, params);
		part1_gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// AvoidDoubleClick.clickAble gates the tap, and a rejected tap does nothing.
				if (!AvoidDoubleClick.clickAble())
					return;
				// Uses the same call and arguments as setPart1Adapter, so position indexes the
				// same rows the grid is showing.
				List part1Items = MousekeTools.getShowItems(
						((Item) showMacroItems.get(0)).getItemId(), 0, 1);
				Item item = (Item) part1Items.get(position);
				displayNextLevel(item.getItemId(), item.getParentId(),
						item.getType(), item.getOption1(), item.getSpotLayout());
			}
		});

		// Both init methods add into part2Layout and part3Layout, which are already attached to
		// the container above.
		initPart2Layout();
		initPart3Layout();

		fengexianLayout_part2.setVisibility(View.GONE);
		fengexianLayout_part2_bottom.setVisibility(View.GONE);
		fengexianLayout_part3.setVisibility(View.GONE);
	}

	/**
	 * Fills part2Layout top to bottom with the title row, a divider, the list and a bottom
	 * divider. The check-more views stay as the layout inflates them until setPart2Adapter
	 * decides.
	 */
	private void initPart2Layout() {
		part2TitleLayout = (RelativeLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.macro_more_layout"),
				null);

		part2Title = (TextView) part2TitleLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.macro_more_title"));
		part2Title.setTextSize(DalratorConfSetting.listview_title_text_size);
		part2CheckMore = (TextView) part2TitleLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.macro_more_check_txt"));
		part2CheckMoreImg = (ImageView) part2TitleLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.macro_more_check_img"));

		part2Layout.addView(part2TitleLayout);
		part2TitleLayout.setPadding(pad, pad, pad, pad);
		part2Layout.addView(fengexianLayout_part2);
		fengexianLayout_part2.setPadding(0, pad, 0, pad);

		part2Layout.addView(part2_listview, paramsMacro);

		part2Layout.addView(fengexianLayout_part2_bottom);

		// The top padding is six times pad. For example, with pad 6 this gives 36 above the
		// section and 6 on the other sides.
		part2Layout.setPadding(pad, pad * 6, pad, pad);

		part2_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!AvoidDoubleClick.clickAble())
					return;
				// Rereads the full child list of entry 1. The adapter shows at most its first
				// part2Count rows in the same order, so positions 0 to 2 line up.
				List part2Items = MousekeTools.getShowItems(
						((Item) showMacroItems.get(1)).getItemId(), 0, 1);
				Item item = (Item) part2Items.get(position);

				displayNextLevel(item.getItemId(), item.getParentId(),
						item.getType(), item.getOption1(), item.getSpotLayout());
			}
		});
	}

	/**
	 * Builds part 3 as a title row whose check-more text and image are hidden, a divider, then a
	 * horizontal row of left list, one-pixel-wide middle divider, and right list.
	 */
	private void initPart3Layout() {
		LinearLayout part3Layout_one = new LinearLayout(context);
		part3Layout_one.setOrientation(LinearLayout.HORIZONTAL);
		part3_listview_left = new ListView(context);
		part3_listview_right = new ListView(context);

		LinearLayout fengexianLayout_part3_middle = new LinearLayout(context);
		fengexianLayout_part3_middle.setLayoutParams(new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.MATCH_PARENT));

		fengexianLayout_part3_middle.setBackgroundColor(Color.GRAY);

		part3Layout.setPadding(pad, pad * 6, pad, 0);
		// Each list gets half the screen width minus two pads. For example, on a 1080-pixel screen
		// with pad 6, each list is 540 - 12 = 528 pixels wide.
		part3Layout_one.addView(part3_listview_left,
				new FrameLayout.LayoutParams(
						SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad * 2,
						FrameLayout.LayoutParams.WRAP_CONTENT));
		part3Layout_one.addView(fengexianLayout_part3_middle);
		part3Layout_one.addView(part3_listview_right,
				new FrameLayout.LayoutParams(
						SpotliveTabBarRootActivity.dm.widthPixels / 2 - pad * 2,
						FrameLayout.LayoutParams.WRAP_CONTENT));

		fengexianLayout_part3_bottom = new LinearLayout(context);
		fengexianLayout_part3_bottom.setLayoutParams(new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.MATCH_PARENT));

		fengexianLayout_part3_bottom.setBackgroundColor(Color.GRAY);

		part3TitleLayout = (RelativeLayout) View.inflate(context,
				ResourceRegistry.getResourceId("R.layout.macro_more_layout"),
				null);

		part3Title = (TextView) part3TitleLayout.findViewById(ResourceRegistry
				.getResourceId("R.id.macro_more_title"));
		part3Title.setTextSize(DalratorConfSetting.listview_title_text_size);
		View part3TitleLayout_CheckMore = part3TitleLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.macro_more_check_txt"));
		View part3TitleLayout_img = part3TitleLayout
				.findViewById(ResourceRegistry
						.getResourceId("R.id.macro_more_check_img"));

		part3TitleLayout_img.setVisibility(View.GONE);
		part3TitleLayout_CheckMore.setVisibility(View.GONE);
		part3Layout.addView(part3TitleLayout, params);
		part3TitleLayout.setPadding(pad, pad, pad, pad);
		part3Layout.addView(fengexianLayout_part3);
		part3Layout.addView(part3Layout_one, params);
		part3Layout.addView(fengexianLayout_part3_bottom);
	}

	private void notifyListAdapter() {
		// Reloads the top-level items each time. If the result is null or empty, the method
		// returns with every section left as it was.
		showMacroItems = MousekeTools.getShowItems(transaction
				.getTransactionId(), 0, 1);
		if (showMacroItems == null)
			return;
		int size = showMacroItems.size();
		if (size == 0)
			return;

		String part2TitleStr = "", part3TitleStr = "";
		// Branches on the number of top-level entries: 1 fills the grid only, 2 adds the capped
		// list, and 3 or more fills all three parts. Entries past index 2 are ignored.
		switch (size) {
		case 1:
			// A lookup with second argument 1 is used only to test for children and, in the other
			// parts, to read the section title from its first entry. The rows themselves come from
			// the lookup with 0.
			if (MousekeTools.getShowItems(
					((Item) showMacroItems.get(0)).getItemId(), 1, 1).size() > 0) {
				setPart1Adapter(showMacroItems);
				fengexianLayout_part1_bottom.setVisibility(View.VISIBLE);
			} else {
				fengexianLayout_part1_bottom.setVisibility(View.GONE);
			}

			fengexianLayout_part2.setVisibility(View.GONE);
			fengexianLayout_part2_bottom.setVisibility(View.GONE);
			fengexianLayout_part3.setVisibility(View.GONE);
			part2Layout.setVisibility(View.GONE);
			part3Layout.setVisibility(View.GONE);
			break;
		// With two entries, the grid is filled without the child check, and the part-1 divider and
		// part3Layout keep their current visibility.
		case 2:
			List part2Items = MousekeTools.getShowItems(
					((Item) showMacroItems.get(1)).getItemId(), 1, 1);
			// When entry 1 has children, the title comes from the first child's screen title.
			// Otherwise the title stays empty and the section is hidden.
			if (part2Items.size() > 0) {
				part2TitleStr = ((Item) part2Items.get(0)).getScreentitle();
				part2Layout.setVisibility(View.VISIBLE);
				fengexianLayout_part2.setVisibility(View.VISIBLE);
				fengexianLayout_part2_bottom.setVisibility(View.VISIBLE);
			} else {
				part2Layout.setVisibility(View.GONE);
			}

			part2Title.setText(part2TitleStr);

			setPart1Adapter(showMacroItems);
			setPart2Adapter(showMacroItems);
			fengexianLayout_part3.setVisibility(View.GONE);
			break;
		default:
			if (MousekeTools
					.getShowItems(
							((Item) showMacroItems.get(0)).getItemId(), 1, 1)
					.size() > 0) {
				setPart1Adapter(showMacroItems);
				fengexianLayout_part1_bottom.setVisibility(View.VISIBLE);
			} else {
				fengexianLayout_part1_bottom.setVisibility(View.GONE);
			}
			// Part 2 and part 3 repeat the same show-or-hide pattern for entries 1 and 2, each
			// setting its title from its own first child.
			part2Items = MousekeTools.getShowItems(
					((Item) showMacroItems.get(1)).getItemId(), 1, 1);
			if (part2Items.size() > 0) {
				part2TitleStr = ((Item) part2Items.get(0)).getScreentitle();
				part2Layout.setVisibility(View.VISIBLE);
				fengexianLayout_part2.setVisibility(View.VISIBLE);
				fengexianLayout_part2_bottom.setVisibility(View.VISIBLE);
			} else {
				part2Layout.setVisibility(View.GONE);
			}

			List part3Items = MousekeTools.getShowItems(
					((Item) showMacroItems.get(2)).getItemId(), 1, 1);
			if (part3Items.size() > 0) {
				part3TitleStr = ((Item) part3Items.get(0)).getScreentitle();
				fengexianLayout_part3.setVisibility(View.VISIBLE);
				part3Layout.setVisibility(View.VISIBLE);
			} else {
				part3Layout.setVisibility(View.GONE);
			}

			part2Title.setText(part2TitleStr);
			part3Title.setText(part3TitleStr);

			// Part 1 is set here whatever the check above found, so when that check passed,
			// setPart1Adapter runs twice in one refresh.
			setPart1Adapter(showMacroItems);
			setPart2Adapter(showMacroItems);
			setPart3Adapter(showMacroItems);

			break;
		}
	}

	/**
	 * Creates the grid adapter on the first call and attaches it. Later calls swap in the new rows
	 * and notify, so the grid keeps a single adapter.
	 */
	private void setPart1Adapter(List showMacroItems) {
		List part1Items = MousekeTools.getShowItems(
				((Item) showMacroItems.get(0)).getItemId(), 0, 1);
		if (macroPart1Adapter == null) {
			macroPart1Adapter = new MacroPart1Adapter(context);
			macroPart1Adapter.setShowItems(part1Items);
			part1_gridview.setAdapter(macroPart1Adapter);
		} else {
			macroPart1Adapter.setShowItems(part1Items);
			macroPart1Adapter.notifyDataSetChanged();
		}
	}

	MacroPart2Adapter macroPart2Adapter;

	/**
	 * Keeps one adapter for the list, built with the inherited parentItem.
	 * setListViewHeightBasedOnChildren runs after every row change, on both first attach and
	 * refresh.
	 */
	private void setPart2Adapter(List showMacroItems) {
		List part2Items = MousekeTools.getShowItems(
				((Item) showMacroItems.get(1)).getItemId(), 0, 1);
		int size = part2Items.size();
		// For example, with 5 children only the first 3 are copied and the check-more text and
		// image are shown. With 3 or fewer, all rows go in and this method leaves the check-more
		// views untouched.
		if (size > part2Count) {
			List part2Temp = new ArrayList();
			for (int i = 0; i < part2Count; i++) {
				part2Temp.add((Item) part2Items.get(i));
			}

			if (macroPart2Adapter == null) {
				macroPart2Adapter = new MacroPart2Adapter(context, parentItem);
				macroPart2Adapter.setPart2Items(part2Temp);
				part2_listview.setAdapter(macroPart2Adapter);
				MousekeTools.setListViewHeightBasedOnChildren(part2_listview);
			} else {
				macroPart2Adapter.setPart2Items(part2Temp);
				macroPart2Adapter.notifyDataSetChanged();
				MousekeTools.setListViewHeightBasedOnChildren(part2_listview);
			}
			part2CheckMore.setVisibility(View.VISIBLE);
			part2CheckMoreImg.setVisibility(View.VISIBLE);

			// A new GlendoModuleMoreListener is attached on each refresh, holding the current
			// top-level list.
			part2CheckMore.setOnClickListener(new GlendoModuleMoreListener(this,
					showMacroItems));
		} else {
			if (macroPart2Adapter == null) {
				macroPart2Adapter = new MacroPart2Adapter(context, parentItem);
				macroPart2Adapter.setPart2Items(part2Items);
				part2_listview.setAdapter(macroPart2Adapter);
				MousekeTools.setListViewHeightBasedOnChildren(part2_listview);
			} else {
				macroPart2Adapter.setPart2Items(part2Items);
				macroPart2Adapter.notifyDataSetChanged();
				MousekeTools.setListViewHeightBasedOnChildren(part2_listview);
			}
		}

	}

	MacroPart3Adapter macroPart3LeftAdapter, macroPart3RightAdapter;

	private void setPart3Adapter(List showMacroItems) {
		List part3Items = MousekeTools.getShowItems(
				((Item) showMacroItems.get(2)).getItemId(), 0, 1);

		final List part3ItemsLeft = new ArrayList();
		final List part3ItemsRight = new ArrayList();
		int size = part3Items.size();
		// Returns early when entry 2 has no children, so both adapters and listeners keep their
		// previous rows.
		if (size == 0)
			return;
		// Even indices go left and odd indices go right. For example, children a, b, c, d, e give
		// left a, c, e and right b, d, so reading across the rows restores the original order.
		for (int i = 0; i < size; i++) {
			if (i % 2 == 0) {
				part3ItemsLeft.add((Item) part3Items.get(i));
			} else {
				part3ItemsRight.add((Item) part3Items.get(i));
			}
		}

		if (macroPart3LeftAdapter == null) {
			macroPart3LeftAdapter = new MacroPart3Adapter();
			macroPart3LeftAdapter.setPart3Items(part3ItemsLeft);
			part3_listview_left.setAdapter(macroPart3LeftAdapter);
			MousekeTools.setListViewHeightBasedOnChildren(part3_listview_left);
		} else {
			macroPart3LeftAdapter.setPart3Items(part3ItemsLeft);
			macroPart3LeftAdapter.notifyDataSetChanged();
			MousekeTools.setListViewHeightBasedOnChildren(part3_listview_left);
		}
		if (macroPart3RightAdapter == null) {
			macroPart3RightAdapter = new MacroPart3Adapter();
			macroPart3RightAdapter.setPart3Items(part3ItemsRight);
			part3_listview_right.setAdapter(macroPart3RightAdapter);
			MousekeTools.setListViewHeightBasedOnChildren(part3_listview_right);
		} else {
			macroPart3RightAdapter.setPart3Items(part3ItemsRight);
			macroPart3RightAdapter.notifyDataSetChanged();
			MousekeTools.setListViewHeightBasedOnChildren(part3_listview_right);
		}

		// Each listener gets its own half-list, so a tapped position indexes that half rather than
		// the full child list. These listeners replace the earlier ones, whose lists setPart3Items
		// has just cleared.
		part3_listview_left.setOnItemClickListener(new GlendoModuleLeftListClickListener(
				this, part3ItemsLeft));

		part3_listview_right.setOnItemClickListener(new GlendoModuleRightListClickListener(
				this, part3ItemsRight));
	}

	MacroPart1Adapter macroPart1Adapter;

	/**
	 * Grid cell adapter. Each cell shows an image above a single-line title that is cut off with
	 * an ellipsis.
	 */
	class MacroPart1Adapter extends BaseAdapter {
		List showItems;
		Context context;
		int textSize;

		public MacroPart1Adapter(Context context) {
			this.context = context;
			textSize = (int) MousekeTools.getRightSize(12, 10, 13);
		}

		/**
		 * Clears the old list before dropping it. A caller must not keep using a list it passed in
		 * earlier.
		 */
		public void setShowItems(List showItems) {
			if (this.showItems != null) {
				this.showItems.clear();
				this.showItems = null;
			}
			this.showItems = showItems;
		}

		@Override
		public int getCount() {
			return showItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem returns the position itself, and getItemId always returns 0. The click
			// handlers look rows up on their own instead of using these.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Holds only the most recently inflated cell. getView returns contentView, so earlier
		 * cells do not depend on this field.
		 */
		RelativeLayout layout;

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			SingleItemModuleViewHolder holder = null;
			if (contentView == null) {
				holder = new SingleItemModuleViewHolder();
				layout = (RelativeLayout) View
						.inflate(
								context,
								ResourceRegistry
										.getResourceId("R.layout.macro_part1_item"),
								null);
				holder.spotliveImageView = (SpotliveImageView) layout
						.findViewById(ResourceRegistry
								.getResourceId("R.id.macro_part_one_img"));
				holder.txt_title = (TextView) layout.findViewById(ResourceRegistry
						.getResourceId("R.id.macro_part_one_txt"));
				holder.txt_title.setSingleLine();
				holder.txt_title.setTextSize(textSize);
				holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
				contentView = layout;
				contentView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) contentView.getTag();
			}
			Item item = (Item) showItems.get(position);
			// The placeholder is set before loading, so a recycled cell does not keep showing the
			// previous item's image while the new one loads.
			holder.spotliveImageView
					.setImageResource(ResourceRegistry
							.getResourceId("R.drawable.no_image_icone"));
			holder.txt_title.setText(item.getTitle());

			// The image key is built from the item id, and the URL from parentItem, the item's
			// time and that key. The last argument to setImageUrl gives a fallback resource.
			holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1",
					DalratorConfSetting.backGroundImageSize, "mosaic", "0_0");

			String imgUrl = MousekeTools.makeImageUrl(parentItem, item.getTime()
					+ "", holder.pis);

			holder.spotliveImageView.setImageUrl(item.getImage(), imgUrl,
					holder.pis, null,
					DalratorConfSetting.defaultFallbackResource, true);

			return contentView;
		}
	}

	/**
	 * Row adapter for the two part-3 lists. Rows are built in code and hold a text column beside a
	 * square image.
	 */
	class MacroPart3Adapter extends BaseAdapter {
		List part3Items;

		public MacroPart3Adapter() {
		}

		/**
		 * Same rule as MacroPart1Adapter.setShowItems: the previous list is emptied before it is
		 * replaced.
		 */
		public void setPart3Items(List part3Items) {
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
		public Object getItem(int arg0) {

			return arg0;
		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		LinearLayout layout, reLayout;

		/**
		 * The icon is two thirds of the configured list icon size. For example, 90 gives 60
		 * pixels.
		 */
		int imgSize = DalratorConfSetting.ListViewIconSize * 2 / 3;
		ProgressBar bar;
		/**
		 * Set when each adapter is created, using pad and the screen width. For example, on a
		 * 1080-pixel screen with pad 6 and an icon of 60, the text column is 540 - 24 - 60 = 456
		 * pixels.
		 */
		int textWidth = SpotliveTabBarRootActivity.dm.widthPixels / 2
				- pad * 4 - imgSize;

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			SingleItemModuleViewHolder holder = null;
			if (contentView == null) {
				// Builds the text column at the same height as the icon. Title and subtitle each
				// take half of that height and sit at the bottom of their slot.
				layout = new LinearLayout(context);

				layout.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.bk_screen_title"));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(pad, pad, pad, pad);
				reLayout = new LinearLayout(context);
				reLayout.setLayoutParams(new FrameLayout.LayoutParams(
						textWidth, imgSize));
				reLayout.setOrientation(LinearLayout.VERTICAL);
				holder = new SingleItemModuleViewHolder();

				holder.spotliveImageView = new SpotliveImageView(context);
				holder.txt_title = new TextView(context);
				holder.txt_subTitle = new TextView(context);

				holder.txt_title.setPadding(pad * 3, 0, pad, 0);
				holder.txt_subTitle.setPadding(pad * 3, 0, pad, 0);
				holder.txt_title
						.setTextSize(DalratorConfSetting.listview_title_text_size - 3);
				holder.txt_subTitle
						.setTextSize(DalratorConfSetting.listview_title_text_size - 5);
				reLayout.addView(holder.txt_title,
						new FrameLayout.LayoutParams(textWidth, imgSize / 2));
				reLayout.addView(holder.txt_subTitle,
						new FrameLayout.LayoutParams(textWidth, imgSize / 2));

				holder.txt_title.setGravity(Gravity.BOTTOM);
				holder.txt_subTitle.setGravity(Gravity.BOTTOM);
				layout.addView(reLayout);
				layout.addView(holder.spotliveImageView,
						new FrameLayout.LayoutParams(imgSize, imgSize));
				layout.setFocusable(false);

				// This second background call replaces the one set at the top of the block.
				layout.setBackgroundResource(ResourceRegistry
						.getResourceId("R.drawable.listview_bg_item"));
				contentView = layout;
				contentView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) contentView.getTag();
			}
			Item item = (Item) part3Items.get(position);
			// Single-line, two-line and ellipsis settings are reapplied on every bind, not only
			// when the row is created.
			holder.txt_title.setSingleLine();
			holder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_subTitle.setLines(2);
			holder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.txt_title.setText(item.getTitle());
			holder.txt_subTitle.setText(item.getSubtitle());

			holder.pis = MousekeTools.getImagePis("" + item.getItemId(), "1",
					DalratorConfSetting.backGroundImageSize, "mosaic", "0_0");

			String imgUrl = MousekeTools.makeImageUrl(parentItem, item.getTime()
					+ "", holder.pis);

			// Unlike the grid, no fallback resource is passed for the image.
			holder.spotliveImageView.setImageUrl(item.getImage(), imgUrl,
					holder.pis, null, null, true);

			return contentView;
		}
	}

	@Override
	public void notifyMacro() {
		notifyListAdapter();
	}
}
