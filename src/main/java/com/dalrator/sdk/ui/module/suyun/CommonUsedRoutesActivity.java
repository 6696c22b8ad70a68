/*
 * Lists the saved routes read by SuyunRouteManager.getRouteListFromShare2p and returns the one the
 * user taps. Each row is an optional tick, the route title, a newline and the route's streets
 * joined by arrows. The empty-state view shows only when there are no routes. A tap hands the
 * route to chooseRoute, which returns it under "commonRoute" as routeList2JsonStr JSON and
 * finishes.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's saved routes (SuyunRouteManager, edited in EditRouteModule); the route in use
 * (extra "currentCommonRouteTimeTag") is ticked. Tapping a route returns it, as a one-route list
 * in SuyunRouteManager's JSON, in the result extra "commonRoute".
 */
public class CommonUsedRoutesActivity extends Activity {
	/**
	 * Kept as a field so the click listener can read it. Rows are added in list order, so a row's
	 * position is also the route's index here.
	 */
	List routes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.suyun_common_routes"));
		String currentTimeTag = getIntent().getStringExtra("currentCommonRouteTimeTag");
		routes = SuyunRouteManager.getRouteListFromShare2p(this);

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < routes.size(); i++) {
			SuyunRoute route = (SuyunRoute) routes.get(i);
			// A route whose timeTag is null is never ticked. When the caller passes no
			// "currentCommonRouteTimeTag", equals gets null and no route is ticked.
			String mark = route.timeTag != null && route.timeTag.equals(currentTimeTag) ? "✓ " : "";
			rows.add(mark + route.routeTitle + "\n" + getRouteDesc(route));
		}
		TextView empty = (TextView) findViewById(ResourceRegistry.getResourceId("R.id.suyun_common_routes_empty"));
		empty.setVisibility(routes.size() == 0 ? View.VISIBLE : View.GONE);

		ListView list = (ListView) findViewById(ResourceRegistry.getResourceId("R.id.suyun_common_routes_list"));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseRoute((SuyunRoute) routes.get(position));
			}
		});
	}

	/**
	 * Joins the streets of a route's addresses in order, for example "A → B → C". A null or empty
	 * address list gives "".
	 */
	private static String getRouteDesc(SuyunRoute route) {
		StringBuffer buffer = new StringBuffer();
		List addresses = route.getRoute();
		for (int i = 0; addresses != null && i < addresses.size(); i++) {
			if (i > 0) {
				buffer.append(" → ");
			}
			buffer.append(((SuyunSingleAddressInfo) addresses.get(i)).street);
		}
		return buffer.toString();
	}

	/**
	 * The route is wrapped in a one-element list, so the result has the same JSON form as a full
	 * route list.
	 */
	final void chooseRoute(SuyunRoute route) {
		List chosen = new ArrayList();
		chosen.add(route);
		Intent data = new Intent();
		data.putExtra("commonRoute", SuyunRouteManager.routeList2JsonStr(chosen));
		setResult(RESULT_OK, data);
		finish();
	}
}
