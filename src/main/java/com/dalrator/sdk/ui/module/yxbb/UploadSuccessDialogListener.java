/*
 * Runs when the upload-success dialog is clicked. It parses the upload response, replaces the
 * growing-up module's rating list with the rows read from its pageData field, and then hides the
 * comments layout.
 */
package com.dalrator.sdk.ui.module.yxbb;

import com.dalrator.sdk.ui.module.rate.RateBody;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

class UploadSuccessDialogListener implements AyDialog.AyDialogListener {
	final YXBBGrowingUpModuleDiaryUploadListener uploadListener;
	private final String result;

	UploadSuccessDialogListener(
			YXBBGrowingUpModuleDiaryUploadListener uploadListener, String result) {
		this.uploadListener = uploadListener;
		this.result = result;
	}

	public void afterClick() {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// str stays null when the response has no pageData. Whatever RateBody.getRateBody
			// returns then decides what happens, and a null body leaves the current list
			// untouched.
			String str = null;
			if (jsonObject.has("pageData"))
				str = jsonObject.getString("pageData");
			RateBody rateBody = RateBody.getRateBody(str);
			if (rateBody != null) {
				this.uploadListener.module.showRatingsList = rateBody.getRows();
				this.uploadListener.module.yXBBRateAdapter
						.notifyRatings(this.uploadListener.module.showRatingsList);
			}
			// The layout is hidden even when no rows were parsed. A JSONException jumps past this
			// line.
			this.uploadListener.module.hideCommentsLayout();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
