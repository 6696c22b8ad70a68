/*
 * WebView client that closes the given progress dialog once a page finishes loading, after running
 * the NoNetWebViewClient handling.
 */
package com.dalrator.sdk.helpers;

import android.webkit.WebView;

import com.dalrator.sdk.ui.view.CustomProgressDialog;

public class AyWebviewclient extends NoNetWebViewClient{

	private CustomProgressDialog dialog ;
	
	public AyWebviewclient(CustomProgressDialog progressDialog) {
		super();
		this.dialog = progressDialog ;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Any exception from dismiss, including from a null dialog, is swallowed so it does not
		// escape onPageFinished.
		try{
			dialog.dismiss() ;
		}catch(Exception e){
		}
	}

}
