/*
 * Asks the server for a source's layout style and caches it as a text file on external storage,
 * fetching the style body only when the server's timestamp changes. A task starts in CMD_update
 * mode, and onPostExecute reads the timestamp from the JSON reply. It compares that timestamp with
 * the one kept in SpotLiveEngine.userInfo, stores the new one, and on a change runs a second task
 * in CMD_getStyle mode. That second task calls the same URL and writes the raw reply to the file
 * whose path getHtmlStyleFilePath returns.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UpdateHtml;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更新html 的div 局并写文件。
 * 
 */
public class UpdateHtmlStyleTask extends
		com.dalrator.sdk.ui.module.task.BaseTask {
	/**
	 * Folder plus file name give one fixed cache file, which each write replaces.
	 */
	private static final String htmlStyleFOLDER = Environment
			.getExternalStorageDirectory().getPath()
			+ "/dalrator_html/";
	private static final String targetFilePath = "com.dalrator.apps.meimeidejia_layout.txt";
	private static final int CMD_update = 1;
	private static final int CMD_getStyle = 2;

	String op = "layout";
	int sid = 0;

	int type = getWH;

	public static final int getWH = 1;
	public static final int getTimeLine = 2;

	/**
	 * Decides what onPostExecute does with the reply; only setCMD, called on the follow-up task
	 * before execute, moves it off CMD_update.
	 */
	int cmd = CMD_update;

	public static String getHtmlStyleFilePath() {
		return htmlStyleFOLDER + targetFilePath;
	}

	/**
	 * 
	 * @param op
	 *            layout
	 * @param sid
	 *            sourceId
	 * @param type
	 *            getWH / getTimeLine
	 * @param context
	 */
	public UpdateHtmlStyleTask(String op, int sid, int type, Context context) {
		super(context);
		this.op = op;
		this.sid = sid;
		this.type = type;
		this.context = context;
		hideDialog(true);
	}

	private void setCMD(int cmd) {
		this.cmd = cmd;
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		// op, sid and type travel as query parameters; both modes send the same request, and only
		// cmd decides how the reply is used.
		String url = DalratorConfSetting.CR_Update_Html_Style_Url + "?op=" + op
				+ "&sid=" + sid + "&type=" + type;
		HttpPost entityRequest = new HttpPost(url);
		Req_UpdateHtml requestProcess = new Req_UpdateHtml();
		requestProcess.processHttpParams(entityRequest, null);
		return MousekeTools.sendRequest(entityRequest, context);
	}

	final private String timeStampkey = "timestamp";

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		AyLog.d("UpdateHtmlStyle", "result -code -> " + result.getResultCode());
		AyLog.d("UpdateHtmlStyle", "result --> " + result.getContent());
		// A failed request leaves both the stored timestamp and the file as they were.
		if (result.getResultCode() != 0)
			return;
		String contentString = result.getContent();

		switch (cmd) {
		case CMD_update:
			String timestamp = getTimeFromJson(contentString);
			// 先与已保存的时间戳比较，再保存新的时间戳
			boolean update = needUpdate(getTimeStampFromFile(), timestamp);
			saveTimestamp(timestamp);
			if (update) {
				// The follow-up always asks with type getWH, whatever type this task was given.
				UpdateHtmlStyleTask updateHtmlStyleTask = new UpdateHtmlStyleTask(
						op, sid, getWH, context);
				updateHtmlStyleTask.setCMD(CMD_getStyle);
				updateHtmlStyleTask.execute();
			}
			break;
		case CMD_getStyle:
			writeHtmlStyle2File(contentString);
			break;
		}
	}

	private void writeHtmlStyle2File(String contentString) {
		File fileFolder = new File(htmlStyleFOLDER);
		// mkdir creates one level only; when it fails, the write still goes ahead if the folder
		// turns out to exist already.
		if (fileFolder != null
				&& (fileFolder == null || fileFolder.exists() != true)) {
			// 创建文件夹
			boolean isCpreatedSDCardPath = fileFolder.mkdir();
			if (isCpreatedSDCardPath != true) {
				if (fileFolder.isDirectory() != true) {
					return;
				}
			}
		}

		String filePath = htmlStyleFOLDER + targetFilePath;
		File htmlFile = new File(filePath);
		if (htmlFile != null) {
			if (htmlFile.exists()) {
				// The old file is removed first so the new content replaces it completely.
				htmlFile.delete();
			}
			OutputStreamWriter writer = null;
			try {
				writer = new OutputStreamWriter(new FileOutputStream(htmlFile),
						"UTF-8");
				try {
					writer.write(contentString);
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private String getTimeFromJson(String jsonString) {
		String timestamp = "";
		try {
			JSONObject jo = new JSONObject(jsonString);
			// A reply without the key, or one that is not a JSON object, yields an empty
			// timestamp.
			if (jo.has(timeStampkey)) {
				timestamp = jo.getString(timeStampkey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	private void saveTimestamp(String timestamp) {
		SpotLiveEngine.userInfo.edit().putString(timeStampkey, timestamp)
				.commit();
	}

	private String getTimeStampFromFile() {
		return SpotLiveEngine.userInfo.getString(timeStampkey, "");
	}

	/**
	 * Example: stored "" gives true; stored "100" and web "100" gives false; stored "100" and web
	 * "" gives true, and "" is then stored, so the next check updates again.
	 */
	private boolean needUpdate(String timestampFromFile, String timestampFromeWeb) {
		return timestampFromFile == null
				|| "".equals(timestampFromFile)
				|| timestampFromFile.equals(timestampFromeWeb) == false;
	}
}
