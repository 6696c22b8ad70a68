/*
 * Saved route record: a timeTag that SuyunRouteManager uses as its identity when modifying or
 * deleting, a title, a selection flag, and the list of address points, with toString for logging.
 */
package com.dalrator.sdk.ui.module.suyun;

import java.util.List;

public class SuyunRoute {
    public boolean choose = false;
    /**
     * Raw list; SuyunRouteManager fills it with SuyunSingleAddressInfo items.
     */
    private List route;
    public String routeTitle;
    public String timeTag;

    public List getRoute() {
        return this.route;
    }

    public void setRoute(List route) {
        this.route = route;
    }

    @Override
    public String toString() {
        return "SuyunRoute [timeTag=" + this.timeTag + ", routeTitle=" + this.routeTitle + ", choose=" + this.choose + ", route=" + this.route + "]";
    }
}
