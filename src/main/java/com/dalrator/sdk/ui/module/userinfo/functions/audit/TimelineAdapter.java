/*
 * Builds the steps of an audit-progress timeline for one audit state and renders each step as a
 * list row with an icon, a status text and coloured line segments above and below the icon.
 * setState fills the shared list of TimelineItem objects, and getCount and getView then read from
 * that list. setState must run before the adapter is shown, because the list and the resource
 * colours are only created there. The final step of each timeline has its bottom line hidden, so
 * the line stops at the last node.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.view.TextView_Login;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends BaseAdapter {

	Context context;

	/**
	 * Raw list holding only TimelineItem objects. It stays null until setState first runs, and
	 * later calls clear it and refill it in place.
	 */
	List list;

	/**
	 * State codes matched in initListWithState. Any other value, including 0, falls to the default
	 * timeline, in which only the submit step is highlighted.
	 */
	private static final int audit_state_1 = 1;
	private static final String audit_state_0_value = "请提交企业信息";
	private static final String audit_state_1_value = "您的企业信息正在审核中";
	private static final int audit_state_2 = 2;
	private static final String audit_state_2_value = "审核成功,请线下支付";
	private static final int audit_state_3 = 3;
	private static final String audit_state_3_value = "注册成功";
	public static final int audit_state_4 = 4;
	private static final String audit_state_4_value = "审核失败";

	/**
	 * Starting colours only. Each setState call replaces them with the audit_color_select and
	 * audit_color_unselect resources.
	 */
	int color_select = Color.BLACK;
	int color_unselect = Color.GRAY;

	public TimelineAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Rebuilds the rows for the given state but does not call notifyDataSetChanged, so a caller
	 * changing state on a visible list must notify it afterwards.
	 */
	public void setState(int state) {
		initListWithState(state);
	}

	private void initListWithState(int state) {
		// The existing list is cleared rather than replaced, so any holder of the list reference
		// sees the new rows.
		if (null == list)
			list = new ArrayList();
		else
			list.clear();

		// The colours are resolved here, not in the constructor, so every rebuild picks up the
		// current resource values before the items copy them.
		color_select = context.getResources().getColor(
				ResourceRegistry.getResourceId("R.color.audit_color_select"));
		color_unselect = context.getResources().getColor(
				ResourceRegistry.getResourceId("R.color.audit_color_unselect"));

		TimelineItem item0 = null;
		TimelineItem item1 = null;
		TimelineItem item2 = null;
		TimelineItem item3 = null;

		// Each case decides how many of the four steps are selected. For example, state 2 gives
		// items 0 to 2 selected colours and success icons, while item 3 gets the unselected
		// colour, the audit_unsuccess icon and a hidden bottom line, for 4 rows in all.
		switch (state) {
		case audit_state_1:
			item0 = new TimelineItem();
			item0.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_submit_success"));
			item0.setStateDesc(audit_state_0_value);
			item0.setTopLineColor(color_select);
			item0.setBottomLineColor(color_select);

			item1 = new TimelineItem();
			item1.setImgResId(ResourceRegistry.getResourceId("R.drawable.auditing_success"));
			item1.setStateDesc(audit_state_1_value);
			item1.setTopLineColor(color_select);
			item1.setBottomLineColor(color_select);

			item2 = new TimelineItem();
			item2.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_pay_unsuccess"));
			item2.setStateDesc("审核成功,请线下支付");
			item2.setTopLineColor(color_unselect);
			item2.setBottomLineColor(color_unselect);

			item3 = new TimelineItem();
			item3.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_unsuccess"));
			item3.setStateDesc("注册成功");
			item3.setTopLineColor(color_unselect);
			item3.setBottomLineColor(color_unselect);
			item3.hideBottomLine = true;
			break;
		case audit_state_2:
			item0 = new TimelineItem();
			item0.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_submit_success"));
			item0.setStateDesc(audit_state_0_value);
			item0.setTopLineColor(color_select);
			item0.setBottomLineColor(color_select);

			item1 = new TimelineItem();
			item1.setImgResId(ResourceRegistry.getResourceId("R.drawable.auditing_success"));
			item1.setStateDesc("您的企业信息正在审核中");
			item1.setTopLineColor(color_select);
			item1.setBottomLineColor(color_select);

			item2 = new TimelineItem();
			item2.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_pay_success"));
			item2.setStateDesc("审核成功,请线下支付");
			item2.setTopLineColor(color_select);
			item2.setBottomLineColor(color_select);

			item3 = new TimelineItem();
			item3.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_unsuccess"));
			item3.setStateDesc("注册成功");
			item3.setTopLineColor(color_unselect);
			item3.setBottomLineColor(color_unselect);
			item3.hideBottomLine = true;
			break;
		case audit_state_3:
			item0 = new TimelineItem();
			item0.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_submit_success"));
			item0.setStateDesc(audit_state_0_value);
			item0.setTopLineColor(color_select);
			item0.setBottomLineColor(color_select);

			item1 = new TimelineItem();
			item1.setImgResId(ResourceRegistry.getResourceId("R.drawable.auditing_success"));
			item1.setStateDesc("您的企业信息正在审核中");
			item1.setTopLineColor(color_select);
			item1.setBottomLineColor(color_select);

			item2 = new TimelineItem();
			item2.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_pay_success"));
			item2.setStateDesc("审核成功,请线下支付");
			item2.setTopLineColor(color_select);
			item2.setBottomLineColor(color_select);

			item3 = new TimelineItem();
			item3.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_success"));
			item3.setStateDesc("注册成功");
			item3.setTopLineColor(color_select);
			item3.setBottomLineColor(color_select);
			item3.hideBottomLine = true;
			break;
		// The failure timeline has three steps. The failed review is the last node, so it hides
		// its own bottom line, and item3 stays null.
		case audit_state_4:
			item0 = new TimelineItem();
			item0.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_submit_success"));
			item0.setStateDesc(audit_state_0_value);
			item0.setTopLineColor(color_select);
			item0.setBottomLineColor(color_select);

			item1 = new TimelineItem();
			item1.setImgResId(ResourceRegistry.getResourceId("R.drawable.auditing_success"));
			item1.setStateDesc("您的企业信息正在审核中");
			item1.setTopLineColor(color_select);
			item1.setBottomLineColor(color_select);

			item2 = new TimelineItem();
			item2.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_failed"));
			item2.setStateDesc("审核失败");
			item2.setTopLineColor(color_select);
			item2.setBottomLineColor(color_select);
			item2.hideBottomLine = true;
			break;
		// Covers state 0 and every unknown code. Only the submit step is selected, and the review
		// step uses the plain "auditing" icon rather than the success icon.
		default:
			item0 = new TimelineItem();
			item0.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_submit_success"));
			item0.setStateDesc(audit_state_0_value);
			item0.setTopLineColor(color_select);
			item0.setBottomLineColor(color_select);

			item1 = new TimelineItem();
			item1.setImgResId(ResourceRegistry.getResourceId("R.drawable.auditing"));
			item1.setStateDesc(audit_state_1_value);
			item1.setTopLineColor(color_unselect);
			item1.setBottomLineColor(color_unselect);

			item2 = new TimelineItem();
			item2.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_pay_unsuccess"));
			item2.setStateDesc("审核成功,请线下支付");
			item2.setTopLineColor(color_unselect);
			item2.setBottomLineColor(color_unselect);

			item3 = new TimelineItem();
			item3.setImgResId(ResourceRegistry.getResourceId("R.drawable.audit_unsuccess"));
			item3.setStateDesc("注册成功");
			item3.setTopLineColor(color_unselect);
			item3.setBottomLineColor(color_unselect);
			item3.hideBottomLine = true;
			break;
		}

		// The null checks let a case build fewer than four items. After state 4, only three items
		// are added, so getCount returns 3.
		if (null != item0) {
			list.add(item0);
		}
		if (null != item1) {
			list.add(item1);
		}
		if (null != item2) {
			list.add(item2);
		}
		if (null != item3) {
			list.add(item3);
		}

	}

	@Override
	public int getCount() {
		return list.size();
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

		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered. Its child views are looked
		// up once and cached in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					ResourceRegistry.getResourceId("R.layout.timelineitem"), null);
			holder.img = (ImageView) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.image"));
			holder.title = (TextView_Login) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.title"));
			holder.top = (LinearLayout) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.timeline_top"));
			holder.bottom = (LinearLayout) convertView
					.findViewById(ResourceRegistry.getResourceId("R.id.timeline_bottom"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimelineItem item = (TimelineItem) list.get(position);

		holder.img.setImageResource(item.getImgResId());
		holder.title.setText(item.getStateDesc());
		// The top and bottom line views are coloured only when the layout supplies them.
		if (null != holder.top)
			holder.top.setBackgroundColor(item.getTopLineColor());
		if (null != holder.bottom)
			holder.bottom.setBackgroundColor(item.getBottomLineColor());
		// Visibility is set on both branches. A recycled row may have come from a last step with
		// the line set to INVISIBLE, and INVISIBLE keeps the line's space so icons stay aligned.
		if (item.hideBottomLine) {
			holder.bottom.setVisibility(View.INVISIBLE);
		} else {
			holder.bottom.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class ViewHolder {
		public LinearLayout bottom;
		public ImageView img;
		public LinearLayout top;
		public TextView_Login title;
	}
}
