/*
 * Screen module that shows the details of one route. setAndStart sets the screen title and builds
 * the layout. Building the layout inflates a layout looked up by resource name, fills a header
 * with the route title, and binds the route's address points to a list through AddressAdapter. The
 * route is read from the static showRoute, which must be set before the module starts.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SuyunRouteDetailsModule extends SpotliveModule {
    AddressAdapter addressAdapter;
    LinearLayout mainLayout;
    ListView routeDetails;
    /**
     * Static handoff from the caller; it is read but not cleared when the layout is built.
     */
    public static SuyunRoute showRoute;
    TextView title;

    public SuyunRouteDetailsModule(Context context) {
        super(context);
    }

    @Override
    public void setAndStart(AyTransaction ayTransaction) {
        setTitle("查看路线详情");
        initMainLayout();
    }

    private void initMainLayout() {
        this.mainLayout = (LinearLayout) View.inflate(this.context, ResourceRegistry.getResourceId("R.layout.suyun_route_details"), null);
        // The inflated layout is added to the module's current container before its child views
        // are looked up.
        this.currentLayout.addView(this.mainLayout, this.params);
        this.title = (TextView) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.suyun_route_details_title"));
        this.title.setText(showRoute.routeTitle);
        // The header text is one point smaller than the standard window title size.
        this.title.setTextSize((float) (DalratorConfSetting.window_title_txtsize - 1));
        this.title.setTextColor(ThemeColors.colorGray);
        this.routeDetails = (ListView) findViewById(this.mainLayout, ResourceRegistry.getResourceId("R.id.suyun_route_details_list"));
        this.addressAdapter = new AddressAdapter(this.context);
        // The adapter receives the route's own list, so it shows the stored address points in
        // their saved order.
        this.addressAdapter.setList(showRoute.getRoute());
        this.routeDetails.setAdapter(this.addressAdapter);
    }
}
