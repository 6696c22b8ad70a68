/*
 * Runs a merchant search against the search URL in one of two modes and reports the outcome to an
 * optional listener. The constructor that built the task decides the mode: with keywords it sends
 * a keyword request, and without them it sends a request built from max priority, page and
 * distance. onPostExecute repeats that choice, so the caller gets onSucessHasKeyWords or
 * onSucessNoKeyWords with the raw content, or onFailed on a non-zero result code.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_MerchantsSearch;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;

import org.apache.http.client.methods.HttpPost;

public class MerchantsSearchTask extends BaseTask {

    String type;
    String keyWords;
    Req_MerchantsSearch req_Search;
    int maxPriority;
    /**
     * page and distance reach the request only through the second constructor, which overwrites
     * both; the keyword request does not read them.
     */
    int page = -1;
    int distance = 50000;
    SearchMerchantsListener merchantsListener;

    public MerchantsSearchTask(Context context, String type, String keyWords) {
        super(context);
        this.type = type;
        this.keyWords = keyWords;
    }

    public MerchantsSearchTask(Context context, int maxPriority, String type, int page,
            int distance) {
        super(context);
        this.maxPriority = maxPriority;
        this.type = type;
        this.page = page;
        this.distance = distance;
    }

    public void setSearchMerchantsListener(SearchMerchantsListener l) {
        this.merchantsListener = l;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        HttpPost post = new HttpPost(DalratorConfSetting.CR_Search_URL);
        // keyWords is null exactly when the second constructor was used, so this test is the mode
        // switch; an empty keyword string still takes the keyword branch.
        if (keyWords == null) {
            req_Search = new Req_MerchantsSearch(maxPriority, type, page, distance);
        } else {
            req_Search = new Req_MerchantsSearch(keyWords, type, 1);
        }
        req_Search.processHttpParams(post, null);
        return MousekeTools.sendRequest(post, context);
    }

    @Override
    protected void onPostExecute(AyResponse response) {
        super.onPostExecute(response);
        if (response.getResultCode() == 0) {
            // With no listener set the response is dropped, so call setSearchMerchantsListener
            // before the task runs.
            if (merchantsListener != null) {
                String content = response.getContent();
                if (keyWords == null) {
                    merchantsListener.onSucessNoKeyWords(content);
                } else {
                    merchantsListener.onSucessHasKeyWords(content);
                }
            }
        } else {
            if (merchantsListener != null) {
                merchantsListener.onFailed();
            }
        }
    }

    public static interface SearchMerchantsListener {
        /**
         * maxPriority page距离搜索返回结果
         * 
         * @param result
         */
        public void onSucessNoKeyWords(String result);

        /**
         * keywords 关键字搜索返回结果
         * 
         * @param result
         */
        public void onSucessHasKeyWords(String result);

        /**
         * Called for any non-zero result code in either mode, with no content passed.
         */
        public void onFailed();
    }
}
