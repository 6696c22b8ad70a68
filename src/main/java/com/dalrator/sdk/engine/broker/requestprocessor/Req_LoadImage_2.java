/*
 * Writes an image-fetch request onto a raw HttpURLConnection: it sets the shared headers, switches
 * the method to POST, builds a JSON body from the image state and streams it out. Unlike the
 * HttpPost builders, the headers come first here, because once getOutputStream is called the
 * connection is committed and headers can no longer change. Null state fields are left out, except
 * exact, which gets a default.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.tools.AyLog;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class Req_LoadImage_2 extends Req_DefaultHeader implements
		HttpParamsBuilderInterface {

	PostImageState pis;

	public Req_LoadImage_2(PostImageState pis) {
		this.pis = pis;
	}

	@Override
	public void processHttpParams(HttpURLConnection urConnection,
			Long templateId) {
		// Must come before getOutputStream below; setting request properties after the stream is
		// opened throws.
		super.processHttpParams(urConnection, templateId);
		JSONObject obj = new JSONObject();
		try {
			urConnection.setRequestMethod("POST");
			urConnection.setDoOutput(true);
			String type = pis.getType();
			String nat = pis.getAyNative();
			String id = pis.getId();
			String size = pis.getSize();
			String exact = pis.getExact();
			String repoName = pis.getRepoName();
			String mark = pis.getMark();
			String is = pis.getIsThumbnail();
			String toto = pis.getTartoo();
			if (null != type) {
				obj.put("type", type);
			}
			if (null != nat) {
				obj.put("native", nat);
			}
			if (null != id) {
				obj.put("id", id);
			}
			if (null != size) {
				obj.put("size", size);
			}
			// exact is the only key always sent: a null value becomes "0_0".
			if (null != exact) {
				obj.put("exact", exact);
			} else {
				obj.put("exact", "0_0");
			}
			if (null != repoName) {
				obj.put("repoName", pis.getRepoName());
			}
			if (null != mark) {
				obj.put("mark", pis.getMark());
			}
			if (null != is) {
				obj.put("isThumbnail", pis.getIsThumbnail());
			}
			if (null != toto) {
				obj.put("tartoo", pis.getTartoo());
			}
			AyLog.d("Flyer", obj.toString());

			// Asks for an uncompressed response; this also turns off the gzip request that
			// HttpURLConnection adds on its own.
			urConnection.setRequestProperty("Accept-Encoding", "identity");
			OutputStream os = urConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			writer.write(obj.toString());
			// Closing the writer flushes the buffered JSON into the connection stream; without it
			// the body could stay unsent.
			writer.close();
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
