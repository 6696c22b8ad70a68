/*
 * Background task that reads the driver's and customer's positions for an order. doInBackground
 * builds a Req_Get_Location from the order number and the two ids and puts its parameters on a
 * POST to CR_Post_Location with "?op=read". It sends that through MousekeTools.sendRequest.
 * onPostExecute passes the response content to LocationInterface.onGetLocationSuccess when the
 * result code is 0, and otherwise calls onGetLocationFailed. setLocationInterface must be called
 * before the task finishes, or the answer is dropped.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_Location;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

/**
 * Reads the last positions of an order's driver (transporter) and customer (user), which their apps
 * post with SuyunPostLocationTask; the answer is {"transporter":{latitude,longitude},"user":{...}}.
 */
public class SuyunGetLocationTask extends BaseTask {
	String orderNumber;
	String userId;
	String transporterId;
	LocationInterface locationInterface;

	public interface LocationInterface {
		void onGetLocationSuccess(String result);

		void onGetLocationFailed();
	}

	public SuyunGetLocationTask(Context context, String orderNumber, String userId, String transporterId) {
		super(context);
		this.orderNumber = orderNumber;
		this.userId = userId;
		this.transporterId = transporterId;
		hideDialog(true);
	}

	public void setLocationInterface(LocationInterface locationInterface) {
		this.locationInterface = locationInterface;
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		Req_Get_Location getLocation = new Req_Get_Location(orderNumber, userId, transporterId);
		// Same URL the positions are posted to; the "op=read" query selects reading.
		HttpPost post = new HttpPost(DalratorConfSetting.CR_Post_Location + "?op=read");
		getLocation.processHttpParams(post, null);
		return MousekeTools.sendRequest(post, this.context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Without a listener the result is ignored.
		if (locationInterface == null) {
			return;
		}
		// A null response and any non-zero result code both count as failure.
		if (result != null && result.getResultCode() == 0) {
			locationInterface.onGetLocationSuccess(result.getContent());
		} else {
			locationInterface.onGetLocationFailed();
		}
	}
}
