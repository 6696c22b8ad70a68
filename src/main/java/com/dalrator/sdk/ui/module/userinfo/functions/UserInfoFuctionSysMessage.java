package com.dalrator.sdk.ui.module.userinfo.functions;

import android.app.AlertDialog;
import android.content.Context;

import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.GetSysMsgTask;
import com.dalrator.sdk.ui.module.userinfo.SysMessage;

import java.util.List;

/**
 * "系统消息": the answers the app gave to the user's messages; the user centre
 * shows the number of answered messages as a badge. The row reads them
 * (CR_Read_Reviews) and lists them.
 */
public class UserInfoFuctionSysMessage extends UserInfoFuctionMain {

	public UserInfoFuctionSysMessage(Context context) {
		super(context, "系统消息", "R.drawable.userinfo_fuction_sysmsg");
	}

	@Override
	public void displayNextUi() {
		GetSysMsgTask task = new GetSysMsgTask(context);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				showMessages(SysMessage.getSysMessagelist(result));
			}

			@Override
			public void onFailed(String result) {
			}
		});
		task.execute();
	}

	final void showMessages(List messages) {
		StringBuilder text = new StringBuilder();
		for (Object o : messages) {
			SysMessage m = (SysMessage) o;
			if (text.length() > 0) {
				text.append("\n\n");
			}
			if (!m.created.equals("")) {
				text.append(m.created).append("\n");
			}
			text.append(m.message);
			text.append("\n回复: ").append(m.review.equals("") ? "暂无回复" : m.review);
		}
		if (text.length() == 0) {
			text.append("暂无消息");
		}
		new AlertDialog.Builder(context).setTitle(fuctionName)
				.setMessage(text.toString()).setPositiveButton("确定", null).show();
	}
}
