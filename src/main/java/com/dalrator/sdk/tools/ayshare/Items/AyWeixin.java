/*
 * Shares an item to WeChat as a web page link, either to the moments timeline or to a friend
 * session, as chosen by the where argument. The constructor sets the menu title and icon and
 * creates the IWXAPI handle. showSendUi fills a WXMediaMessage with a thumbnail from the image
 * cache and a title from the item, plus a description for friends, and sends it with the scene
 * that matches the target. bmpToByteArray shrinks the thumbnail to JPEG bytes, and
 * buildTransaction gives each request a time-based id.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class AyWeixin extends DalratorShare implements AyShareItemFunctionInterface {

    /**
     * share_pengyouquan (0) sends to WXSceneTimeline and share_haoyou (1) to WXSceneSession; any
     * other value leaves name, bm and req.scene unset.
     */
    public static final int share_pengyouquan = 0, share_haoyou = 1;
    private int share_where = share_haoyou;
    private IWXAPI api;
    private String name;
    private Bitmap bm;
    static Long itemId, parentId;

    public AyWeixin(Context context, int where) {
        this.share_where = where;
        switch (share_where) {
            case share_pengyouquan:
                name = "微信朋友圈";
                this.bm = DalratorConfSetting.readlLocalBitMap(context, ResourceRegistry.getResourceId("R.drawable.logo_wechatmoments"));
                break;
            case share_haoyou:
                name = "微信好友";
                this.bm = DalratorConfSetting.readlLocalBitMap(context, ResourceRegistry.getResourceId("R.drawable.logo_wechat"));
                break;
        }

        // The handle is created once per instance and reused by every showSendUi call.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void showSendUi(Context context, Long itemId, Long parentId) {
        Item item = MousekeTools.getItemFromItemId(itemId, parentId);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example/zapp/55d6987f7e3c0";

        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Reassigns the bm field, so afterwards getBitmap returns the cached item image instead of
        // the menu icon, or null when nothing is cached; with null, no thumbnail is attached.
        bm = SpotliveBitmap.webImageCache.getBitmapWithItemId(itemId);
        if (bm != null) msg.thumbData = bmpToByteArray(bm, false);

        switch (share_where) {
            case share_pengyouquan:
                // Timeline messages get only a title. It is the item title, followed by a newline
                // and the subtitle when both are non-blank, so "Sale" and "Today" give
                // "Sale\nToday". A blank title leaves the title empty even when a subtitle exists.
                StringBuffer sb = new StringBuffer();
                if (item != null) {
                    String title = item.getTitle();
                    if (title.trim().length() != 0) {
                        sb.append(title);
                        String subtitle = item.getSubtitle();
                        if (subtitle.trim().length() != 0) {
                            sb.append("\n" + subtitle);
                        }
                    }
                    msg.title = sb.toString();
                } else {
                    if (CurrentApp.currentAppIsWuliushijie()) {
                        msg.title = "物流世界，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。";
                    }
                }
                break;

            case share_haoyou:
                // The description has its p tags removed and its markup converted to text by
                // Html.fromHtml; with no item and no matching app, title and description stay
                // unset.
                if (item != null) {
                    msg.title = item.getTitle();
                    msg.description = String.valueOf(Html.fromHtml(item.getDescription().replaceAll("<p>", "").replaceAll("</p>", "")));
                } else {
                    if (CurrentApp.currentAppIsWuliushijie()) {
                        msg.title = "物流世界";
                        msg.description = "物流世界，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。";
                    }
                }
                break;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives "webpage" followed by the current millisecond count, so requests made in different
        // milliseconds get distinct ids.
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        switch (share_where) {
            case share_pengyouquan:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case share_haoyou:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        api.sendReq(req);

    }

    /**
     * Encodes bmp as a JPEG with quality 32768 divided by its byte size, times 100, clamped to
     * 10..100. This is int division: a 100x100 ARGB_8888 bitmap is 40000 bytes, 32768 / 40000 = 0,
     * so quality 0 becomes 10. A 64x64 one is 16384 bytes, which gives 2 * 100 = 200, clamped to
     * 100.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int sign = 32768;
        int capacity = bmp.getRowBytes() * bmp.getHeight();

        int quality = (int) (sign / capacity * 100.0D);

        if (quality < 10) {
            quality = 10;
        }
        // compress() only accepts a quality of 0..100
        if (quality > 100) {
            quality = 100;
        }

        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // With needRecycle true the bitmap can no longer be drawn; showSendUi passes false because
        // bm stays in the field.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied by
        // toByteArray.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public Bitmap getBitmap() {
        return bm;
    }

    @Override
    public String getAyTitle() {
        return name;
    }

}
