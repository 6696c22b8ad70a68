package com.dalrator.sdk.share;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;

/**
 * Shares a goods page through the apps of the phone (the system share sheet): the text is the
 * goods title followed by the app's share text with its download links.
 */
public class ShareAction {

	public void openShare(NormalInfor infor, Context context) {
		StringBuilder text = new StringBuilder();
		if (infor != null && infor.getTitle() != null && infor.getTitle().length() > 0) {
			text.append(infor.getTitle()).append("\n");
		}
		text.append(DalratorShare.creatShareContext(context));
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (infor != null && infor.getTitle() != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, infor.getTitle());
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, "分享");
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
