/*
 * Background task that posts the audit form as a multipart file upload. doInBackground posts to
 * postUrl, or to CR_Audit when none was set, adds the default headers, and sends uploadFiles and
 * postMap through MousekeTools. onPostExecute shows a failure toast for a nonzero result code, or
 * hands the reply content to the success listener. setPostUrl must be called before the task runs,
 * and setListener before it finishes.
 */
package com.dalrator.sdk.ui.module.userinfo.functions.audit;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

  public class AuditTask extends BaseTask
  {
    AuditSuccessListener auditSuccessListener;
    Map postMap;
    String postUrl;
    List uploadFiles;
    
    public AuditTask(List uploadFiles, Map postMap,Context context)
    {
      super(context);
      this.uploadFiles = uploadFiles;
      this.postMap = postMap;
      this.context=context;
    }
    
    public void setPostUrl(String postUrl){
    	this.postUrl=postUrl;
    }
    
    protected AyResponse doInBackground(String... arg) {
        // fall back to the default audit endpoint when no URL was set
        String url = postUrl == null ? DalratorConfSetting.CR_Audit : postUrl;
        HttpPost post = new HttpPost(url);
        new Req_DefaultHeader().processHttpParams(post, null);
        return MousekeTools.sendUploadFileRequest(post, this.uploadFiles, this.postMap);
    }
    
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // Only the transport result code is checked here. The JSON error field inside the content
        // is left to the listener.
        if(result.getResultCode() != 0) {
            MousekeTools.showToast("提交失败", this.context);
        }
        else {
        	if(auditSuccessListener != null){
        		auditSuccessListener.afterUpdateSuccess(result.getContent());
        	}
        }
    }
    
    public void setListener(AuditSuccessListener listener){
    	auditSuccessListener = listener;
    }
    
    public interface AuditSuccessListener{
    	void afterUpdateSuccess(String content);
    }
}
