/*
 * Base for the share items. It holds the optional callback that subclasses notify after a share
 * and builds a fixed promotional share text from a string resource and two store URLs.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.ayshare.interfaces.AfterShareInterface;

public class DalratorShare {
    public static final String google_play_url = "play.example/app";
    public static final String baidu_market_url = "market.example/app";

    protected AfterShareInterface afterShareInterface;

    /**
     * The callback may remain null, so callers check for null before calling it.
     */
    public void setAfterShareInterface(AfterShareInterface afterShareInterface) {
        this.afterShareInterface = afterShareInterface;
    }

    public static String creatShareContext(Context context) {
        // Returns the resource text, then each store URL, each followed by a newline, for example
        // "Try it\nplay.example/app\nmarket.example/app\n".
        return context.getResources().getString(ResourceRegistry.getResourceId("R.string.ayshare_context")) + "\n" //
                + google_play_url + "\n" //
                + baidu_market_url + "\n";
    }
}
