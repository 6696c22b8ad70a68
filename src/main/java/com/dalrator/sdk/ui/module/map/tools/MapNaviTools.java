/*
 * Launches SimpleNaviActivity and passes the given coordinates under the navigation end-point
 * extra keys.
 */
package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.ui.stage.SimpleNaviActivity;

public class MapNaviTools {

    public static void startNavi(Context context, double startLatDouble, double startLngDouble) {
        Intent intent = new Intent(context, SimpleNaviActivity.class);
        intent.putExtra("naviEndLatKey", startLatDouble);
        intent.putExtra("naviEndLonKey", startLngDouble);
        context.startActivity(intent);
    }

}
