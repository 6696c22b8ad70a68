package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.sdk.ui.module.task.MerchantsTask;

/**
 * Listener of a product search on the merchant platform (MerchantsTask) that gets the answer as
 * a page: onPost(context, 1, network answer, CategoryProductPageBean) on success; on failure
 * onPost(context, 0, ...) with an empty page. The context is not known to the task and is null.
 */
public abstract class DalratorPlatformDataListener implements MerchantsTask.MerchantsDataListener {

	public static final int access_products = 1;
	public static final int access_failed = 0;

	/**
	 * context is always null when called from this class; state is the MerchantsNetworkLambAdapter
	 * and obj the CategoryProductPageBean built from it.
	 */
	public abstract void onPost(Context context, int accessKey, Object state, Object obj);

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(String result) {
		post(access_products, new MerchantsNetworkLambAdapter(result));
	}

	@Override
	public void onFailed() {
		// A null answer gives an empty products list, a total of 0 and a page size of 1, so a
		// failure still delivers a usable page.
		post(access_failed, new MerchantsNetworkLambAdapter(null));
	}

	private void post(int accessKey, MerchantsNetworkLambAdapter answer) {
		CategoryProductPageBean bean = new CategoryProductPageBean(answer.toPageJson(), answer.getTotalProducts(),
				answer.getPageSize());
		onPost(null, accessKey, answer, bean);
	}
}
