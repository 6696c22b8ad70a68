/*
 * Plays a video in a FullScreenVideoView with an attached MediaController. For an http URL, play()
 * rewrites it with getUrl and plays it directly. There, a page URL of the first host becomes its
 * m3u8 stream, and a YouTube watch URL is resolved through the gdata feed to a media URL. Any
 * other http URL is served from the flyer endpoint by name. A non-http URL with a non-empty name
 * is handed to an asynchronous PostBeforePlay task instead. Direct playback shows a progress
 * dialog that is dismissed when the player is prepared or fails. Afterwards start, pause and
 * stopPlayVideoThread control the view, the controller and the pending task.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostBeforePlay;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.FullScreenVideoView;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DalratorVideoPlayAdapter {
    /**
     * The pending pre-play task: play() sets it and stopPlayVideoThread cancels it.
     */
    PostBeforePlay beforePlay;

    String videoName;
    String videoUrl;
    FullScreenVideoView mVideoView;
    Context context;
    MediaController mc;

    /**
     * The controller is attached to the view here, so the view must be non-null when the adapter
     * is built.
     */
    public DalratorVideoPlayAdapter(String videoName, String videoUrl,
            FullScreenVideoView mVideoView, final Context context) {
        this.videoName = videoName;
        this.videoUrl = videoUrl;
        this.mVideoView = mVideoView;
        this.context = context;
        mc = new MediaController(context);
        setVideoView(mVideoView);
    }

    private void setVideoView(FullScreenVideoView mVideoView) {
        mVideoView.setEnabled(true);
        mVideoView.canPause();
        mVideoView.cancelLongPress();
        mVideoView.setMediaController(mc);
        // Shows the controller for 20000 ms before it auto-hides.
        mc.show(20000);
        mVideoView.requestFocus();
        mVideoView.postInvalidateDelayed(150);
    }

    private static String youku_video_compare_url_head = "http://v.youku.com/v_show/id_"; //优酷视频的播放地址
    private static String youku_video_url_request_head = "http://v.youku.com/player/getM3U8/vid/"; //优酷视频的m3u8形式的视频地址头
    private static String youku_video_url_request_end = "/type/mp4/v.m3u8"; //优酷视频的m3u8形式的视频地址尾
    private static String youtube_video_url_head = "http://www.youtube.com/watch"; //youtube视频播放地址

    /**
     * The dialog can be cancelled by the user. When the player is prepared, the dialog is
     * dismissed and the controller is shown with timeout 0, which keeps it visible until hide() is
     * called.
     */
    private void setPreparedAndErrorListener(final FullScreenVideoView videoView) {
        final CustomProgressDialog dialog = new CustomProgressDialog(context, 0);
        dialog.show();
        dialog.setCancelable(true);
        videoView.setOnPreparedListener(new OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();               
                    mc.show(0);
                }
            }
        });
        videoView.setOnErrorListener(new OnErrorListener() {
            
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                if(dialog!=null&&dialog.isShowing())
                    dialog.dismiss();
                Toast. makeText(context, context.getResources().getString(ResourceRegistry.getResourceId("R.string.not_play_video")),Toast. LENGTH_SHORT).show();
                                
                // Returning true marks the error handled, so the view does no further error
                // handling of its own after the toast.
                return true;
            }
        });
    }

    public void start() {
        // Calls start only when not already playing, and always makes the controller visible.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
        if (mc != null) {
            mc.setPressed(true);
            mc.setVisibility(View.VISIBLE);
        }
    }

    public void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        if (mc != null) {
            mc.setPressed(false);
            mc.setVisibility(View.INVISIBLE);
            mc.hide();
        }
    }

    /**
     * Example: ".../v_show/id_ABC.html" loses its head, giving "ABC.html". Splitting on ".html"
     * then gives "ABC", which is placed between the m3u8 head and end. The last branch uses the
     * videoName field, because the local of the same name exists only inside the first branch.
     */
    private String getUrl(String videoUrl) {
        String url = null;
        if (videoUrl.contains(youku_video_compare_url_head)) {
            String videoName = videoUrl.replace(youku_video_compare_url_head,
                    "").trim();
			videoName = videoName.split(".html")[0];
			url = youku_video_url_request_head + videoName + youku_video_url_request_end;
		}else if(videoUrl.contains(youtube_video_url_head)){
			url = getUrlVideoRTSP(videoUrl);
		}else{
            url = DalratorConfSetting.CR_FlyerOrPdf_URL + "?" + "n=" + videoName;
        }

        AyLog.d("DalratorVideoPlayAdapter", "videoUrl:" + url);
        return url;

    }
    
    /**
     * Fetches the feed for the extracted id and scans the media:content elements. Each one with
     * yt:format supplies its url, and the scan stops at format "1". The result is that entry's
     * url, or else the url of the last formatted entry. On any failure the input URL is returned
     * unchanged.
     */
    public static String getUrlVideoRTSP(String url) {
		String value = url;		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the feed is fetched over plain http, so document types and external entities are refused
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// not supported by every parser; external entities are still refused below
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so nothing outside the
					// document is fetched.
					return new InputSource(new StringReader(""));
				}
			});
			String youtubeId = extractYoutubeId(url);
			String gdata = "http://gdata.youtube.com/feeds/api/videos/" + youtubeId;
			URL gdataURL = new URL(gdata);
			Document doc = builder.parse(((HttpURLConnection) gdataURL.openConnection()).getInputStream());
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("media:content");
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node != null) {
				    NamedNodeMap attrs = node.getAttributes();
				    HashMap<String, String> maps = new HashMap<String, String>();
				    for (int j = 0; j < attrs.getLength(); j++) {
				        Attr attr = (Attr) attrs.item(j);
				        maps.put(attr.getName(), attr.getValue());
				    }
				    if (maps.containsKey("yt:format")) {
				        String format = maps.get("yt:format");
				        if (maps.containsKey("url"))
				            value = maps.get("url");
				        if (format.equals("1"))
				            break;
				    }
				}
			}
		} catch (Exception e) {
			Log.e("Get Url Video RTSP Exception======>>" , e.toString());
			value = url;
		}	
		return value;
	}
	/**
	 * With a query, takes the value of the last "v" parameter: "watch?v=abc&t=5" gives "abc".
	 * Without a query, an "embed" URL gives its last path segment. Otherwise it returns null.
	 * Exceptions are logged, and id keeps whatever was found before the error.
	 */
	protected static String extractYoutubeId(String url) {
		
		String id = null;
		try {
			String query = new URL(url).getQuery();
			if (query != null) {
				String[] param = query.split("&");
				for (String row : param){
					String[] param1 = row.split("=");
					if (param1[0].equals("v")) {
						id = param1[1];
					}
				}
			} else {
				if (url.contains("embed")) {
					id =url.substring(url.lastIndexOf("/") + 1);
				}
			}
		} catch (Exception ex) {
			Log.e("Exception" , ex.toString());
		}		
		return id;
	}

    public void play() {
        // A URL counts as http only when it has at least four characters and the first four are
        // "http".
        if (videoUrl != null && videoUrl.length() > 3
                && videoUrl.substring(0, 4).equals("http")) {
            playServerVideo(getUrl(videoUrl));
        } else if (!videoName.equals("")) {
            // Non-http path: the flyer URL is built from the name and playback is left to the
            // asynchronous PostBeforePlay task.
            String url = DalratorConfSetting.CR_FlyerOrPdf_URL + "?" + "n="
                    + videoName;
            beforePlay = new PostBeforePlay(videoName, url, context, mVideoView, mc);
            beforePlay.execute();
        }
    }

    public void stopPlayVideoThread() {
        if (beforePlay != null && !beforePlay.isCancelled()) {
            // Cancels the task, allowing interruption, and drops the reference, so later calls do
            // nothing until play() starts a new task.
            beforePlay.cancel(true);
            beforePlay = null;
        }
    }

    private void playServerVideo(String videoUrl) {
    	mVideoView.setVideoURI(Uri.parse(videoUrl));
    	// Listeners are attached after the URI is set but before start, so preparation and errors
    	// for this source reach the dialog.
    	setPreparedAndErrorListener(mVideoView);
		mVideoView.start();
		mc.setPressed(true);	
    }

}
