/*
 * Runs a screen update on the main thread for the one listener kind its constructor received. With
 * an UpdateHandlerCallback, sendUpdateUiMsg first runs doInThread on a new thread and posts the
 * update only after that returns. recycle detaches all three listener kinds.
 */
package com.dalrator.sdk.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Hands an "update the screen" request over to the UI thread. */
public class UpdateUiHandler extends Handler {
	private static final int MSG_UPDATE_UI = 1;

	public interface UpdateUiListener {
		void onUpdateUi();
	}

	public interface UpdateUiInter {
		void updateUiView();
	}

	/** doInThread runs in the background first, then doInUiThread on the UI thread. */
	public interface UpdateHandlerCallback {
		void doInUiThread();

		void doInThread();
	}

	private UpdateUiListener listener;
	private UpdateUiInter inter;
	private UpdateHandlerCallback callback;

	public UpdateUiHandler(UpdateUiListener listener) {
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	public UpdateUiHandler(UpdateUiInter inter) {
		super(Looper.getMainLooper());
		this.inter = inter;
	}

	public UpdateUiHandler(UpdateHandlerCallback callback) {
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	public void sendUpdateUiMsg() {
		// The local copy matters because recycle() may null the field while the background thread
		// is still running.
		final UpdateHandlerCallback work = callback;
		if (work == null) {
			sendEmptyMessage(MSG_UPDATE_UI);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				work.doInThread();
				sendEmptyMessage(MSG_UPDATE_UI);
			}
		}.start();
	}

	public void recycle() {
		// Drops updates still queued; with all three fields null, any message that arrives later
		// does nothing.
		removeMessages(MSG_UPDATE_UI);
		listener = null;
		inter = null;
		callback = null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != MSG_UPDATE_UI) {
			return;
		}
		if (listener != null) {
			listener.onUpdateUi();
		} else if (inter != null) {
			inter.updateUiView();
		} else if (callback != null) {
			callback.doInUiThread();
		}
	}
}
