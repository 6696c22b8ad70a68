/*
 * Queues AyTransaction requests and runs them one at a time, each through a RequestProcessor kept
 * in processors under the transaction's createKey. executeRequest starts the chain when idle.
 * runNextRequest takes the head chosen by stackType. processEvent handles each completion opcode
 * by dropping the finished processor, removing the head and calling runNextRequest again, so
 * requests run strictly in sequence. isRequesting is static and shared by every instance;
 * runNextRequest sets it false when the queue is empty or the network check fails. stopThread
 * cancels and removes a queued or running transaction by id.
 */
package com.dalrator.sdk.engine.broker.items;

import android.content.Context;
import android.widget.Toast;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.SpotliveModelHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.system.DalratorSoundMessage;
import com.dalrator.sdk.system.event.DalratorEvent;
import com.dalrator.sdk.system.event.DalratorEventBinder;
import com.dalrator.sdk.system.event.DalratorEventListener;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.net.APNType;
import com.dalrator.sdk.ui.module.task.GetCurrentHostTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerDataSynchroHandler extends DalratorEventListener {

	/**
	 * _hasNetwork caches the last APNType result, and -1 means no usable value, so the next
	 * hasNetwork call queries again. lastTime records when the value was fetched. Both are static
	 * and shared by all instances.
	 */
	private static int _hasNetwork = -1;
	private static long lastTime = 0;

	private static final String TAG = "ServerDataSynchroHandler";
	private List transactionList = new ArrayList();
	public DalratorEventBinder eventBinder = new DalratorEventBinder();

	/**
	 * With 1, index 0 is the running request and new ones go right behind it; with 0, entries are
	 * added at index 0 and taken from the end.
	 */
	public int stackType = 1;// default
	private Context context;
	private SpotliveModelHandler modelHandle;

	public static boolean isRequesting = false;

	/**
	 * True only while a request chain is running and the queue still holds entries.
	 */
	public boolean hasTask() {
		return transactionList != null && transactionList.size() > 0
				&& isRequesting;
	}

	public void executeRequest() {

		AyLog.d(TAG, "isRequesting = " + isRequesting);
		// The guard turns a second call while busy into a no-op; the running chain reaches newly
		// added requests as each one finishes.
		if (!isRequesting) {// 判断是否请求
			isRequesting = true;
			runNextRequest();
		}
	}

	public static boolean isBusy() {
		return isRequesting;
	}

	public ServerDataSynchroHandler(Context done_context,
			SpotliveModelHandler modelHandle) {
		this.context = done_context;
		this.modelHandle = modelHandle;
		setupListener(done_context, "next_request_event");
	}

	public void addNewRequest(AyTransaction tr) {

		if (stackType == 1) {

			// While busy, index 0 is the in-flight request, so the new one goes to index 1 and
			// runs next without displacing it. Example: with A running, adding B gives [A,B], then
			// adding C gives [A,C,B], so C runs before B.
			if (isRequesting && transactionList.size() > 0) {
				transactionList.add(1, tr);
			} else {
				transactionList.add(0, tr);// enqueue
			}
		} else if (stackType == 0) {
			// getFirstRequest takes from the end, so the order is first in, first out.
			transactionList.add(0, tr);
		}
		AyLog.d(TAG, "\u961f\u5217\u4e2d\u8bf7\u6c42\u7684\u4e2a\u6570:" + transactionList.size());
	}

	public void stopThread(AyTransaction fa) {
		AyLog.d(TAG, "\u505c\u6b62\u7ebf\u7a0b-size=" + transactionList.size());

		if (transactionList.size() == 0) {
			return;
		}

		AyTransaction parentTrId = null;
		for (int i = 0; i < transactionList.size(); i++) {
			parentTrId = (AyTransaction) transactionList.get(i);
			AyLog.d(TAG, "\u5f53\u524dparentid=" + fa.getTransactionId() + "\u5faa\u73af\u4e2d\u7684parentid="
					+ parentTrId.getTransactionId());
			// Matches by transaction id, not by object identity.
			if (fa.getTransactionId() - parentTrId.getTransactionId() == 0) {
				RequestProcessor processor = (RequestProcessor) processors
						.get(fa.createKey());
				// Only a live processor is cancelled, and only then is the engine told the task
				// was deleted.
				if (processor != null && !processor.isCancelled()) {
					processor.cancel(true);
					processors.remove(fa.createKey());
					SpotLiveEngine.notify_DeleteTask();
				}
				AyLog.d(TAG, "\u505c\u6b62\u7ebf\u7a0b-parentid=" + parentTrId.getTransactionId());
				transactionList.remove(i);
				modelHandle.unRegisterLevel(parentTrId);
			}
		}
		// If the removed transaction was the running head, nothing is in flight any more, so the
		// next queued one starts; an empty queue resets isRequesting instead.
		AyTransaction first = getFirstRequest();
		if (first == null || processors.get(first.createKey()) == null) {
			runNextRequest();
		}
	}

	/**
	 * Returns the request that runs next: index 0 for stackType 1, otherwise the last element, or
	 * null when the queue is empty.
	 */
	private AyTransaction getFirstRequest() {
		AyTransaction tr;
		if (transactionList.size() == 0) {
			return null;
		}
		if (stackType == 1) {
			tr = (AyTransaction) transactionList.get(0);
		} else {
			tr = (AyTransaction) transactionList.get(transactionList.size() - 1);
		}
		return tr;
	}

	private void removeFirstRequestParentId() {
		if (transactionList.size() == 0) {
			return;
		}
		// Mirrors getFirstRequest, so the entry just handled is the one dropped.
		if (stackType == 1) {
			transactionList.remove(transactionList.get(0));
		} else {
			transactionList.remove(transactionList
					.get(transactionList.size() - 1));
		}
	}

	private void runNextRequest() {

		AyTransaction tr = getFirstRequest();

		if (tr == null) {
			AyLog.d(TAG, "\u961f\u5217\u4e2d\u6ca1\u6709\u8bf7\u6c42\u76f4\u63a5\u8fd4\u56de");
			isRequesting = false;
		} else {

			// A request is dropped only when there is no network and the home page picture has
			// been dismissed; before that flag is set, a request is tried even offline. The queue
			// keeps its entries, so a later executeRequest tries them again.
			if (hasNetwork() == -1
					&& SpotliveTabBarRootActivity.homePagePictureHasDimiss) {
				AyLog.d(TAG, "\u6ca1\u6709\u7f51\u7edc \uff0c\u53d6\u6d88\u8bf7\u6c42");
				isRequesting = false;
			} else {
				AyLog.d(TAG, "\u6267\u884c\u8bf7\u6c42");

				// Any pending host lookup is stopped before the request starts.
				GetCurrentHostTask.stopGetHostRequest();
				RequestProcessor processor = new RequestProcessor(context, tr,
						this);
				// Registered under createKey so processEvent and stopThread can find it and cancel
				// it.
				processors.put(tr.createKey(), processor);
				processor.execute();
			}
		}
	}

	// network state is cached for 3 seconds
	private int hasNetwork() {
		int hasNW;
		// Example: a value fetched at t=0 is returned as cached by a call at t=2000 ms, while a
		// call at t=3500 ms queries again and resets lastTime.
		if (_hasNetwork == -1) {
			lastTime = System.currentTimeMillis();
			_hasNetwork = APNType.getAPNType(context);
			hasNW = _hasNetwork;
		} else {
			long currentTime = System.currentTimeMillis();
			long detime = currentTime - lastTime;
			if (detime < 1000 * 3) {
				hasNW = _hasNetwork;
			} else {
				lastTime = currentTime;
				_hasNetwork = APNType.getAPNType(context);
				hasNW = _hasNetwork;
			}
		}
		return hasNW;
	}

	@Override
	public void processEvent(DalratorEvent event) {
		AyTransaction fa = event.getTransaction();

		// The finished transaction's processor is dropped first, whatever the opcode, so
		// stopThread no longer treats it as running.
		RequestProcessor processor = (RequestProcessor) processors.get(fa
				.createKey());
		if (processor != null) {
			processors.remove(fa.createKey());
		}

		switch (event.getOpCode()) {
		// Cases 6 and 7 remove the head only if it is the event's transaction, then fire opcode 11
		// on data_save_to_db_over; when the queue is already empty nothing further happens.
		case 6:
			if (getFirstRequest() != null) {
				if (getFirstRequest().isEqualTo(fa)) {
					removeFirstRequestParentId();
					AyLog.d(TAG + "_remove", "FAILURE remove success");

					DalratorEvent saveOverEvent = new DalratorEvent(fa.getTransactionId(),
							11, 0L);
					modelHandle.spotliveModeHandle_eventBinder
							.fireNotification(saveOverEvent, context,
									"data_save_to_db_over");

				}
				runNextRequest();
			}
			break;
		case 7:
			if (getFirstRequest() != null) {

				if (getFirstRequest().isEqualTo(fa)) {
					removeFirstRequestParentId();
					AyLog.d(TAG + "_remove", "SUCCESS remove success");
					DalratorEvent saveOverEvent = new DalratorEvent(fa.getTransactionId(),
							11, 0L);
					modelHandle.spotliveModeHandle_eventBinder
							.fireNotification(saveOverEvent, context,
									"data_save_to_db_over");
				}

				runNextRequest();
			}
			break;
		case 8:
		// Unlike 6 and 7, the head is removed without checking that it matches, and opcode 19 is
		// fired instead of 11.
		case 10: {
			AyLog.d(TAG + "_update", "update failure");
			removeFirstRequestParentId();
			DalratorEvent saveOverEvent = new DalratorEvent(fa.getTransactionId(),
					19, 0L);
			modelHandle.spotliveModeHandle_eventBinder.fireNotification(saveOverEvent,
					context, "data_save_to_db_over");
			runNextRequest();
			break;
		}
		case 12:
			removeFirstRequestParentId();
			AyLog.d(TAG + "_remove_message", "remove success");

			DalratorSoundMessage.playSound(
					context,
					ResourceRegistry
							.getResourceId("R.raw.android_success"));

			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(
					context,
					context.getResources().getString(
							ResourceRegistry
									.getResourceId("R.string.send_message_success")),
					0).show();

			runNextRequest();
			break;
		case 13:// 注册处理
			removeFirstRequestParentId();
			AyLog.d(TAG + "_transaction", "\u6ce8\u518c\u6210\u529f");
			runNextRequest();
			break;
		case 14:
			removeFirstRequestParentId();
			AyLog.d(TAG + "_transaction", "\u6ce8\u518c\u5931\u8d25\u6216\u8005\u5df2\u7ecf\u6ce8\u518c");
			runNextRequest();
			break;
		case 15:
			// Like 6 and 7, this removes and moves on only when the queue is non-empty.
			if (getFirstRequest() != null) {
				removeFirstRequestParentId();
				AyLog.d(TAG + "_remove", "remove success");
				runNextRequest();
			}
			break;
		case 16:// 应用信息统计成功
			removeFirstRequestParentId();
			AyLog.d(TAG + "_transaction", "\u7edf\u8ba1\u6570\u636e\u6210\u529f");
			runNextRequest();
			break;
		case 17:// 应用信息统计失败
			removeFirstRequestParentId();
			AyLog.d(TAG + "_transaction", "\u7edf\u8ba1\u6570\u636e\u5931\u8d25");
			runNextRequest();
			break;
		case 18:
			removeFirstRequestParentId();

			Toast.makeText(
					context,
					context.getResources().getString(
							ResourceRegistry
									.getResourceId("R.string.send_message_unsuccess")),
					0).show();
			runNextRequest();

			break;
		case 21:
			AyLog.d(TAG + "_transaction", "_OPCODE_addFavorite_SUCCESS_");
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 22:
			removeFirstRequestParentId();
			AyLog.d(TAG + "_transaction", "_OPCODE_addFavorite_FAILURE_");
			runNextRequest();
			break;
		case 23:
			AyLog.d(TAG + "_transaction", "_OPCODE_deleteFavorite_SUCCESS_");
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 24:
			AyLog.d(TAG + "_transaction", "_OPCODE_deleteFavorite_FAILURE_");
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 25:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 26:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 27:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 28:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 29:
			DalratorSoundMessage.playSound(
					context,
					ResourceRegistry
							.getResourceId("R.raw.android_success"));
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 30:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 31:
			DalratorSoundMessage.playSound(context, ResourceRegistry.
					getResourceId("R.raw.android_success"));
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 32:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 33:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 34:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 35:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 36:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 37:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		case 38:
			removeFirstRequestParentId();
			runNextRequest();
			break;
		// Unknown opcodes leave the queue untouched and start nothing.
		default:
			break;
		}
	}

	public static final int EMPTY_FIFO_STACK = -1;

	/**
	 * Maps the createKey of each started transaction to its RequestProcessor. Entries leave on
	 * completion in processEvent or on cancel in stopThread.
	 */
	private Map processors = new HashMap();

}
