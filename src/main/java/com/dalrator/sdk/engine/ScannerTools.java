/*
 * Helpers for short links: isShortUrl matches a URL's host against a fixed list of shortener
 * domains, and fetchRirectedUrl requests a URL and returns the address the connection ended on,
 * falling back to the input when anything fails.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.engine.broker.requestprocessor.CheckUrl;
import com.dalrator.sdk.tools.AyLog;

import java.net.HttpURLConnection;
import java.net.URL;

public class ScannerTools {


	/**
	 * 检测是否为短链接
	 */
	static public boolean isShortUrl(String urlStr){
		String[] shortUrlFilter = {"goo.gl", "bit.ly", "j.mp"};
		int flag = shortUrlFilter.length;
		// A malformed URL throws here and the method returns false.
		try {
			URL url = new URL(urlStr);
			String hostname = url.getHost();
			int count = 0;
			for (int i = 0; i < flag; i++) {
				// Substring match, so "x.bit.ly" counts, as does any host merely containing one of
				// the entries.
				if(hostname.contains(shortUrlFilter[i])){
					count ++;
				}
			}
			//主机名包含任一过滤项则认为其为短链接
			if(count > 0 ){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 请求链接并返回重定向后的地址，失败时返回原地址
	static public String fetchRirectedUrl(String urlStr) {
		
		String resultUrl = urlStr;
		HttpURLConnection mHttpURLConnection = null;
		try {
			URL url = new URL(resultUrl);
			CheckUrl cu = new CheckUrl();
			mHttpURLConnection = (HttpURLConnection) url.openConnection();
			cu.processHttpParams(mHttpURLConnection, null);
			// Reading the response code forces the request to run, so getURL then reports the
			// address after any redirects the connection followed.
			mHttpURLConnection.getResponseCode();
			resultUrl = mHttpURLConnection.getURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}
		
		AyLog.d("重定向","resultUrl = "+resultUrl);
		return resultUrl;
	}
	
}
