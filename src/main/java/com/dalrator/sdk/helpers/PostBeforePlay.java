/*
 * Background task that asks the server about a media item named by repoName, then plays it in a
 * FullScreenVideoView. onPreExecute shows a progress dialog and doInBackground posts a
 * Req_Before_PdforVideo request to urlStr. onPostExecute uses the result to choose between a
 * server media URL and a CDN URL, sets that URL on the video view, attaches prepare and error
 * listeners and starts playback. Arguments passed to execute are ignored, because all inputs come
 * through the constructor.
 */
package com.dalrator.sdk.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.MediaController;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Before_PdforVideo;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.JsonParser;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.FullScreenVideoView;

import org.apache.http.client.methods.HttpPost;

public class PostBeforePlay extends AsyncTask<String, AyResponse, AyResponse> {
	String repoName ;
	/**
	 * Final media URL chosen in onPostExecute; null until then.
	 */
	String str_media = null ;
	String urlStr;
	Context context;
	CustomProgressDialog dialog;
	FullScreenVideoView videoView ;
	MediaController mc;

	public PostBeforePlay(String repoName, String urlStr, Context context,FullScreenVideoView videoView,MediaController mc) {
		super();
		this.repoName = repoName;
		this.urlStr = urlStr;
		this.context = context;
		this.videoView = videoView ;
		this.mc = mc;
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		// Runs off the main thread; the request object fills in the POST parameters for repoName
		// before sending.
		HttpPost httpPost = new HttpPost(this.urlStr);
		Req_Before_PdforVideo request = new Req_Before_PdforVideo(repoName);
		request.processHttpParams(httpPost, null);
		AyResponse response;
		response = MousekeTools.sendRequest(httpPost, context);
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new CustomProgressDialog(this.context, 0);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onPostExecute(AyResponse response) {
		super.onPostExecute(response);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null ;
		}
		
		// This second dialog is shown and dismissed within this method, around setting the video
		// URI.
		final CustomProgressDialog dialog1 = new CustomProgressDialog(this.context, 0);
		dialog1.show();
		dialog1.setCancelable(true);
		
		
		// Uses the server media URL only when the call succeeds with result code 0 and content
		// other than "0"; every other outcome falls back to the CDN. Example: fixedUrl F,
		// companyId c1 and repoName a.mp4 give F/media/c1/a.mp4.
		if (response.getResultCode() == 0) {
			if (!response.getContent().equals("0")) {
				String str = MousekeTools.getAppSettingHandler()
						.readSingleSettingWithKey("companyId", "companyId_domain").getValue();
				str_media = DalratorConfSetting.fixedUrl + "/media/" + str + "/" + repoName ;
			}else {
				str_media = getCdnMediaUrl();
			}
		} else {
			str_media = getCdnMediaUrl();
		}
		videoView.setVideoURI(Uri.parse(str_media));
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}
		AyLog.d("VideoView", "video_url => " + str_media) ;
		// Listeners are attached before start so that preparation and errors during playback reach
		// them.
		setPreparedAndErrorListener(videoView) ;
		videoView.start();
		mc.setPressed(true);
	}

	// Builds the media URL from the "https" entry of the stored CDN setting.
	private String getCdnMediaUrl() {
		String cdn = MousekeTools.getAppSettingHandler()
				.readSingleSettingWithKey(DalratorConfSetting.CDN, DalratorConfSetting.CDN_Domain).getValue();
		// Example: an https entry of H and repoName a.mp4 give H/a.mp4.
		return (String) JsonParser.GetVideoStrFromJsonStr(cdn).get("https") + "/" + repoName;
	}

		private void setPreparedAndErrorListener(final FullScreenVideoView videoView) {
			final CustomProgressDialog dialog1 = new CustomProgressDialog(this.context, 0);
			dialog1.show();
			dialog1.setCancelable(true);
			// On prepare, show(0) keeps the media controller visible until it is hidden; it runs
			// only if the dialog is still showing.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					if (dialog1 != null && dialog1.isShowing()) {
						dialog1.dismiss();
						mc.show(0);
					}

				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					videoView.stopPlayback();
					if (dialog1 != null && dialog1.isShowing()) {
						dialog1.dismiss();
					}
					Toast.makeText(
							context,
							context.getResources().getString(
									ResourceRegistry
											.getResourceId("R.string.not_play_video")),
							Toast.LENGTH_SHORT).show();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// a completion listener.
					return true;
				}
			});
		}
	
}
