/*
 * Shares an item to QQ, either to a friend or to Qzone, depending on the target chosen at
 * construction. showSendUi looks up the item and takes its title and a plain-text description, or
 * fixed texts for one app when there is no item. It then writes the app logo to a local PNG and
 * builds a Tencent SDK parameter Bundle for the chosen target. The share starts on the passed
 * Tencent instance, and BaseUiListener reports the outcome to the afterShareInterface inherited
 * from DalratorShare.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AyQQ extends DalratorShare implements AyShareItemFunctionInterface {

    /**
     * share_kongjian (0) routes to shareToQzone and share_haoyou (1) to shareToQQ; the field
     * defaults to share_haoyou.
     */
    public static final int share_kongjian = 0, share_haoyou = 1;
    private int share_where = share_haoyou;
    private String name;
    private Bitmap bm;
    Tencent mTencent;

    static Long itemId, parentId;

    public AyQQ(Context context, int where, Tencent mTencent) {
        this.share_where = where;
        this.mTencent = mTencent;

        // Any other value matches no case, so name and bm stay null and showSendUi makes no share
        // call.
        switch (share_where) {
            case share_kongjian:
                name = "QQ空间";
                this.bm = DalratorConfSetting.readlLocalBitMap(context, ResourceRegistry.getResourceId("R.drawable.logo_qzone"));
                break;
            case share_haoyou:
                name = "QQ好友";
                this.bm = DalratorConfSetting.readlLocalBitMap(context, ResourceRegistry.getResourceId("R.drawable.logo_qq"));
                break;
        }
    }

    @Override
    public void showSendUi(Context context, Long itemId, Long parentId) {
        // The item may be null; the title and summary then stay empty strings unless
        // CurrentApp.currentAppIsWuliushijie is true.
        Item item = MousekeTools.getItemFromItemId(itemId, parentId);
        getGuodutuUrl();

        // These locals shadow the name field, so a share does not change the menu title returned
        // by getAyTitle.
        String name = "", desc = "";
        if (item != null) {
            PostImageState pis = null;
            name = item.getTitle();
            // Removes the p tags, then Html.fromHtml turns the remaining markup into text, so
            // "<p>Hi &amp; bye</p>" becomes "Hi & bye".
            desc = String.valueOf(Html.fromHtml(item.getDescription().replaceAll("<p>", "").replaceAll("</p>", "")));
            pis = MousekeTools.getImagePis(item.getItemId() + "", "0", DalratorConfSetting.backGroundImageSize, "explorer", "0_0");
            MousekeTools.makeImageUrl(null, item.getTime(), pis);
        } else {
            if (CurrentApp.currentAppIsWuliushijie()) {
                name = "物流世界";
                desc = "物流世界，车主，货主，物流公司信息共享并支付平台! 体验好，定位准，有保障。";
            }
        }
        // The logo is rewritten to the same file on every share, and its path is used even if
        // writing failed, because saveLogo2Local returns it in every case.
        String imageLocalUrl = saveLogo2Local(context);
        switch (share_where) {
            case share_kongjian:
                ArrayList<String> list = new ArrayList<String>();
                list.add(imageLocalUrl);

                Bundle params2 = new Bundle();
                params2.putInt("req_type", 1);
                params2.putString("title", name);
                params2.putString("summary", desc);
                params2.putString("targetUrl", "http://share.example/zapp/55d6987f7e3c0");
                params2.putStringArrayList("imageUrl", list);
                // context must be an Activity, or this cast throws ClassCastException. Qzone takes
                // its images as a list of strings under imageUrl, here holding only the local logo
                // path.
                mTencent.shareToQzone((Activity) context, params2, new BaseUiListener());
                break;

            case share_haoyou:
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", name);
                params.putString("summary", desc);
                params.putString("targetUrl", "http://share.example/zapp/55d6987f7e3c0");
                params.putString("imageLocalUrl", imageLocalUrl);
                params.putString("appName", context.getResources().getString(ResourceRegistry.getResourceId("R.string.meimeidejia_app_name")));
                // Friend shares take a single local image path under imageLocalUrl, plus the app
                // name read from a string resource.
                mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
                break;
        }
    }

    @Override
    public Bitmap getBitmap() {
        return bm;
    }

    @Override
    public String getAyTitle() {
        return name;
    }

    /**
     * Each outcome (complete, error or cancel) ends in the same onSuccess call, and each first
     * checks for a null listener, so sharing also works when none was set.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            AyLog.d("QQ分享", response.toString());
            if (afterShareInterface != null) afterShareInterface.onSuccess();
        }

        @Override
        public void onError(UiError e) {
            AyLog.d("QQ分享", "error => " + e.errorMessage);
            if (afterShareInterface != null) afterShareInterface.onSuccess();
        }

        @Override
        public void onCancel() {
            if (afterShareInterface != null) afterShareInterface.onSuccess();
        }
    }

    /**
     * Builds the image URL for the "transitionicon" asset of SpotLiveEngine.AppId. The stored
     * modify time is the time part, or "0" when that setting is absent.
     */
    private String getGuodutuUrl() {
        PostImageState pis = MousekeTools.getImagePis(SpotLiveEngine.AppId + "", "0", DalratorConfSetting.backGroundImageSize, "transitionicon", "0_0");
        String timeStr;
        VarSetting timeSet = MousekeTools.getAppSettingHandler().readSingleSettingWithKey("modify_time_Name", "modify_time_Domain");
        timeStr = "0";
        String ret;
        if (timeSet == null) {
            timeStr = "0";
        } else {
            timeStr = timeSet.getValue();
        }
        ret = MousekeTools.makeImageUrl(null, timeStr, pis);
        // 是否是第一次进入
        MousekeTools.getAppSettingHandler().readSingleSettingWithKey("first_in_Name", "first_in_Domain");
        return ret;
    }

    /**
     * Decodes the app_logo drawable and writes it as a PNG to the fixed path
     * /sdcard/Images/share2qq.png, creating the directory first. Failures are only printed, and
     * the path is returned in every case.
     */
    private String saveLogo2Local(Context context) {
        // 保存logo
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), ResourceRegistry.getResourceId("R.drawable.app_logo"));
        String path = "/sdcard/Images/";
        new File(path).mkdirs();
        String localLogoPath = path + "share2qq" + ".png";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(localLogoPath);
            if (null != fos) {
                // PNG is lossless, so the quality argument 5 does not lower image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 5, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // flush and close each get their own try, so a failing flush still lets close run.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localLogoPath;
    }

}
