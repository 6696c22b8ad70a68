/*
 * Base AsyncTask for requests: it shows a progress dialog, passes the response to a
 * ResponseListener, and queues tasks in one static list shared by all instances and subclasses.
 * executeFirst and executeLast insert into taskPool and then call executeNext. executeNext starts
 * untagged tasks at once, but starts a tagged one only while hasTaskRun is false. A tagged task
 * sets that flag in onPreExecute. In onPostExecute it clears the flag, drops its own pool entry
 * and starts the next task.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class BaseTask extends AsyncTask<String, Void, AyResponse> {

	private static final String TAG = BaseTask.class.getSimpleName();

	public Context context;
	private ResponseListener responseListener;
	private CustomProgressDialog dialog;
	boolean hideDialog = false;
	boolean isRequesting = false;
	static List taskPool;
	final static int priorityFirst = 1;
	final static int priorityLast = 2;
	// 最优先参数为 第一个值 最近执行的第二个值 先加入的后执行的
	int priority = priorityFirst;
	private String tag;
	static int childTag = 0;
	static String spit = "-";
	static boolean hasTaskRun = false;

	static {
		taskPool = new ArrayList();
	}

	public BaseTask(Context context) {
		super();
		this.context = context;
	}

	public void setTag(String tag) {
		if (tag != null) {
			// Each call appends a global counter, so "pay" becomes "pay-0" and the next tagged
			// task "pay-1"; the static deleteTaskByTag relies on this single separator.
			this.tag = tag + spit + childTag;
			childTag++;
		}
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	public boolean taskIsRequesting() {
		return isRequesting;
	}

	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}

	public void executeFirst(String tag) {
		setTag(tag);
		executeFirst();
	}

	public void executeLast(String tag) {
		setTag(tag);
		executeLast();
	}

	public void executeFirst() {
		// If the head has priorityFirst, the new task goes in at index 1, behind it; otherwise it
		// goes in at index 0. For example, pool [A(first), B] becomes [A, new, B].
		int index = 0;
		if (taskPool.size() == 0) {
			index = 0;
		} else {
			BaseTask baseTask = (BaseTask) taskPool.get(0);
			int fh = baseTask.priority;
			if (fh == priorityFirst) {
				index = 1;
			} else {
				index = 0;
			}
		}

		priority = priorityFirst;
		taskPool.add(index, this);

		executeNext();
	}

	public void executeLast() {
		int index = 0;
		int size = taskPool.size();
		if (size == 0) {
			index = 0;
		} else {
			// Inserts before the current last element, not after it: pool [A, B] becomes [A, new,
			// B].
			index = size - 1;
		}

		priority = priorityLast;
		taskPool.add(index, this);

		executeNext();
	}

	private void executeNext() {
		if (hasTaskRun) {
			String pri = "hasTaskRun => " + hasTaskRun;
			AyLog.d(TAG, pri);
		} else {
			// A tagged head is executed but left in the pool until it finishes; untagged entries
			// are removed and executed, and the loop moves on.
			while (taskPool.size() > 0) {
				BaseTask aTask = (BaseTask) taskPool.get(0);
				if (aTask.tag != null) {
					aTask.execute();
					break;
				}
				taskPool.remove(0);
				aTask.execute();
			}
		}
	}

	private void deleteTaskByTag() {
		for (Iterator it = taskPool.iterator(); it.hasNext();) {
			BaseTask baseTask = (BaseTask) it.next();
			String ftag = baseTask.tag;
			if (ftag != null && ftag.equals(tag)) {
				// Removing through the list rather than the iterator does not disturb the loop,
				// because it breaks at once and never calls next() again.
				taskPool.remove(baseTask);
				AyLog.d(TAG, "remove task tag => " + tag);
				break;
			}
		}
	}

	public static void deleteTaskByTag(String tag) {
		if (tag == null) {
			return;
		}
		for (Iterator it = taskPool.iterator(); it.hasNext();) {
			BaseTask baseTask = (BaseTask) it.next();
			String ftag = baseTask.tag;
			if (ftag == null) {
				continue;
			}
			String allTag[] = ftag.split(spit);
			// Matches only tags of the form base-counter, so a base tag that itself contains "-"
			// splits into more parts and is never matched.
			if (allTag.length == 2 && allTag[0].equals(tag)) {
				AyLog.d(TAG, "remove task allTag => " + ftag);
				it.remove();

				// A removed task that was running no longer blocks the queue, so the flag is
				// cleared before the new head is started below.
				if (baseTask.isRequesting) {
					hasTaskRun = false;
				}

				MousekeTools.stopAsyncTask(baseTask);
			}
		}
		if (taskPool.size() > 0) {
			((BaseTask) taskPool.get(0)).executeNext();
		}
	}

	public static void deleteAllTask() {
		for (Iterator it = taskPool.iterator(); it.hasNext();) {
			BaseTask baseTask = (BaseTask) it.next();
			it.remove();

			if (baseTask.isRequesting) {
				hasTaskRun = false;
			}

			MousekeTools.stopAsyncTask(baseTask);
		}
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isRequesting = true;

		// Only tagged tasks set hasTaskRun, so untagged tasks never hold up the queue.
		if (tag != null) {
			hasTaskRun = true;
		}

		if (!hideDialog) {
			try {
				dialog = new CustomProgressDialog(context, 0);
				dialog.show();
			} catch (Exception e) {
			}
		}
	}

	private void showErrDialog(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("err")) {
				int err = json.getInt("err");
				String msg = getMsgWithErrCode(err);
				// Only error code 5401 has a message; any other code yields null and no dialog is
				// shown.
				if (msg != null && !msg.equals("")) {
					new AyDialog(context).show("温馨提示", msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getMsgWithErrCode(int err) {
		String msg = null;
		switch (err) {
		case 5401:
			msg = "交易已经完成";
			break;
		}
		return msg;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		isRequesting = false;
		if (tag != null) {
			hasTaskRun = false;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		if (tag != null) {
			deleteTaskByTag();
			executeNext();
		}

		// The base doInBackground returns null, so a subclass that does not override it ends here
		// with no callback, after the dialog and queue handling above.
		if (result == null) {
			return;
		}
		super.onPostExecute(result);
		if (result.getResultCode() == 0) {
			if (responseListener != null) {
				responseListener.onSuccess(result.getContent());
			}
		} else {
			if (responseListener != null) {
				String content = result.getContent();
				responseListener.onFailed(content);

				showErrDialog(content);
			}
		}
	}

	public interface ResponseListener {
		void onSuccess(String resultContent);

		void onFailed(String resultContent);
	}

}
