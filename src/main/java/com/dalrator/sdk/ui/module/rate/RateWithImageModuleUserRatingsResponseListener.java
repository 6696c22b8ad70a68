/*
 * Loads a page of the user's ratings into the module's adapter when the request succeeds.
 */
package com.dalrator.sdk.ui.module.rate;

import com.dalrator.sdk.ui.module.task.BaseTask;

class RateWithImageModuleUserRatingsResponseListener implements BaseTask.ResponseListener {
    final RateWithImageModule module;

    RateWithImageModuleUserRatingsResponseListener(RateWithImageModule rateWithImageModule) {
        this.module = rateWithImageModule;
    }

    public void onSuccess(String pageData) {
        // The page counter goes up even if the reply does not parse into a RateBody.
        module.page = module.page + 1;
        RateBody rb = RateBody.getRateBody(pageData);
        if (rb != null) {
            // The rows replace ratingsList instead of being added to it.
            module.ratingsList = rb.getRows();
            module.ratingAdapter.notifyRatings();
        }
    }

    public void onFailed(String string) {
    }
}
