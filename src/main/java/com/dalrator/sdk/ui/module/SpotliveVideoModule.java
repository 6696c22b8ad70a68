/*
 * Plays the first item of the transaction as a video inside an inflated layout, or hands links of
 * one address form to a web view module. setAndStart must run first, because it inflates the
 * layout and finds mVideoView. updateList then builds a DalratorVideoPlayAdapter around that view.
 * isPause and dalratorVideoPlayAdapterIsPlay are shared by updateList and the resume and pause
 * callbacks, so playback started while paused is deferred until resume.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorVideoPlayAdapter;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.FullScreenVideoView;

public class SpotliveVideoModule extends SpotliveModule {

    RelativeLayout layout;
    Item note;
    FullScreenVideoView mVideoView;
    DalratorVideoPlayAdapter dalratorVideoPlayAdapter;
    /**
     * True once play() has been called on the current adapter; it separates first playback from
     * resuming.
     */
    boolean dalratorVideoPlayAdapterIsPlay = false;
    /**
     * Set by spotliveOnPause and cleared by spotliveOnResume. While true, updateList builds the
     * adapter but does not play.
     */
    boolean isPause = false;

    public SpotliveVideoModule(Context context) {
        super(context);
    }

    public SpotliveVideoModule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearChildMemery() {
        super.clearChildMemery();
        allViewsInLayout.add(mVideoView);
        allViewsInLayout.add(layout);
    }

    @Override
    public void setAndStart(AyTransaction tran) {
        super.setAndStart(tran);
        layout = (RelativeLayout) View.inflate(context,
                ResourceRegistry.getResourceId("R.layout.ayspotvideo_layout"), null);
        currentLayout.addView(layout, params);
        // The grey background fills the area the video does not cover.
        currentLayout.setBackgroundColor(Color.GRAY);
        mVideoView = (FullScreenVideoView) layout.findViewById(ResourceRegistry
                .getResourceId("R.id.dalrator_videoView"));
    }

    public void ayRecycle() {
        super.ayRecycle();
        if (dalratorVideoPlayAdapter != null) {
            dalratorVideoPlayAdapter.stopPlayVideoThread();
        }
    }

    @Override
    public void updateList() {
        super.updateList();
        if (!DalratorConfSetting.viewOnHomePage)
            hideTitle();
        // With no items the method returns quietly and shows no toast; the toast is only for a
        // null first item.
        if (SpotLiveEngine.spotliveModelHandler.getItemIdListSize(transaction) == 0)
            return;
        note = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(transaction, 0);
        if (note == null) {
            Toast.makeText(context, getResources().getString(ResourceRegistry.getResourceId("R.string.no_video_file")), Toast.LENGTH_SHORT).show();
        } else {
            // option0 and option5 are both passed to the adapter, but only option5 decides whether
            // the web page path is taken.
            String videoUrl = note.getOption0();
            String backVideoUrl = note.getOption5();
            AyLog.d("PDF_videoModule", "option0:" + videoUrl);
            AyLog.d("PDF_videoModule", "option5:" + backVideoUrl);
            if (backVideoUrl.contains("http://v.youku.com/")) {
                /**
                 * 如果视频地址栏中含有以下地址，则跳转到webview页面上,以网页的形式打开
                 */
                AnotherWebViewModule.webTitle = note.getTitle();
                DalratorConfSetting.AnotherLink = backVideoUrl;
                // The current activity is removed from the stack before the web module is opened.
                ActivityStack.removeLast();
                MousekeTools.displayNextUi(null, null, 100011, "", 0L, SpotLiveEngine.userInfo, context);
            } else {
                dalratorVideoPlayAdapter = new DalratorVideoPlayAdapter(videoUrl, backVideoUrl, mVideoView, context);
                if (!isPause) {
                    dalratorVideoPlayAdapter.play();
                    dalratorVideoPlayAdapterIsPlay = true;
                }
            }
        }
    }

    public void spotliveOnResume() {
        super.spotliveOnResume();
        isPause = false;
        // If the adapter was built while paused, it is played now. The flag then becomes true, so
        // the next check also calls start() in the same resume.
        if (dalratorVideoPlayAdapter != null && !dalratorVideoPlayAdapterIsPlay) {
            dalratorVideoPlayAdapter.play();
            dalratorVideoPlayAdapterIsPlay = true;
        }
        if (dalratorVideoPlayAdapter != null && dalratorVideoPlayAdapterIsPlay) {
            dalratorVideoPlayAdapter.start();
        }
    }

    @Override
    public void spotliveOnPause() {
        isPause = true;
        // Only the adapter is paused; the adapter stays in place so spotliveOnResume can start it
        // again.
        if (dalratorVideoPlayAdapter != null) {
            dalratorVideoPlayAdapter.pause();
        }
    }
}
