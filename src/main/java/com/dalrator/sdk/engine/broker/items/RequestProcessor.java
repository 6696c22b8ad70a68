/*
 * Runs one AyTransaction as a task: doInBackground picks a request from the transaction's data
 * type operation (0 sync check, 1 message post, 2 and 3 JSON posts to two configured URLs, 8 share
 * email), sends it through MousekeTools and returns the AyResponse, which onPostExecute then
 * interprets. onPostExecute branches on the same operation code and, for code 1, on the
 * transaction's favorite, report, dazibao or rating operation string, updating DAO rows and
 * calling listeners. It stores a DalratorEvent in the shared pendingEvent field and fires it
 * through dataSynchroHandler's eventBinder under "next_request_event". For code 0 the event may
 * instead be fired later, from a SaveDataToDbTask success callback.
 */
package com.dalrator.sdk.engine.broker.items;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.RatingTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Post_Json;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Share_email;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Favorite;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.system.event.DalratorEvent;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.ayshare.interfaces.NotifyMacroDataInterface;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.protocole.RatingListener;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.SaveDataToDbTask;
import com.dalrator.sdk.ui.stage.protocole.ReportInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one transaction for one run; all fields are set in the constructor except pendingEvent,
 * which onPostExecute and the save callbacks fill.
 */
class RequestProcessor extends BaseTask{
	
	/**
	 * Read by every branch of both doInBackground and onPostExecute, so its operation code and
	 * operation strings must already be set when the task starts.
	 */
	AyTransaction transaction;
	
	/**
	 * Only its eventBinder is used, to fire pendingEvent once a result has been handled.
	 */
	ServerDataSynchroHandler dataSynchroHandler;
	
	/**
	 * Null until a branch assigns it, and the fire calls check for null. Some paths set nothing,
	 * for example code 1 with a favorite operation string other than the two handled ones, or
	 * deletefavorite answered with "null", so no event is fired for them.
	 */
	DalratorEvent pendingEvent;
	
	public RequestProcessor(Context c, AyTransaction t, ServerDataSynchroHandler dataSynchroHandler){
		super(c);
		this.transaction = t;
		// context is not declared in this class, so it is the BaseTask field; sendRequest and
		// fireNotification read it later.
		this.context = c;
		this.dataSynchroHandler = dataSynchroHandler;
	}
	
	/**
	 * Returns every stored item under the transaction id; runCheckUpdateCmd uses only its size, to
	 * detect an empty level.
	 */
	private List loadLevelItemList(AyTransaction t){
		
		List levelItems = MousekeTools.getAllItems(t.getTransactionId());
		
		return levelItems;
		
		
	}
	
	
	@Override
	protected AyResponse doInBackground(String... params) {

		AyResponse res = null;

		if (transaction.getDataTypeOperation() == 1) {
			res = postMsgJsonToserver(DalratorConfSetting.CR_MESSAGE_URL);
		} else if (transaction.getDataTypeOperation() == 2) {
			res = postJsonToserver(DalratorConfSetting.CR_RegisterID_URL);
		} else if (transaction.getDataTypeOperation() == 3) {
			res = postJsonToserver(DalratorConfSetting.CR_CheckEmail_URL);
		} else if (transaction.getDataTypeOperation() == 8) {
			res = postShareEmaiJsonToserver(DalratorConfSetting.CR_Share_URL);
		} else if (transaction.getDataTypeOperation() == 0) {
			res = runCheckUpdateCmd();
		}
		
		if (this.isCancelled()) {
			
		}

		return res;
	}
	
	
	/**
	 * Shared by codes 2 and 3, which differ only in URL; Req_Post_Json fills the request from the
	 * transaction and its id before it is sent.
	 */
	private AyResponse postJsonToserver(final String https_url) {
		AyLog.d("Post_Json", "https_url:" + https_url);
		final HttpPost request = new HttpPost(https_url);

		new Req_Post_Json(transaction).processHttpParams(request,
				transaction.getTransactionId());

		final AyResponse res = MousekeTools.sendRequest(request, context);

		return res;
	}

	/**
	 * 上传信息
	 */
	private AyResponse postMsgJsonToserver(final String https_url) {
		AyLog.d("Post_Json", "https_url:" + https_url);
		// readJson serializes the transaction. On null, the stored user message keyed by the
		// survey id is deleted, and the method goes on to build and send the request.
		String jsonStr = MousekeTools.readJson(transaction);
		if (jsonStr == null) {
			// 没有可发送的数据,删除该消息
			SpotLiveEngine.userMessageDao.deleteByKey(transaction
					.getSurveyId());
		}

		AyLog.d("Post_Json", "jsonStr:" + jsonStr);
		final HttpPost request = new HttpPost(https_url);

		// Only default headers are applied here. The JSON goes as the "data" form field through
		// sendUploadFileRequest, with no file argument.
		new Req_DefaultHeader().processHttpParams(request, null);
		Map para = new HashMap();
		para.put("data", jsonStr);
		final AyResponse res = MousekeTools.sendUploadFileRequest(request,
				null, para);

		return res;
	}

	/**
	 * 上传分享信息
	 */
	private AyResponse postShareEmaiJsonToserver(final String https_url) {
		AyLog.d("分享", "postShareEmaiJsonToserver");
		AyLog.d("Post_Json", "https_url:" + https_url);
		final HttpPost request = new HttpPost(https_url);

		// The JSON is read as in postMsgJsonToserver, but it is handed to Req_Share_email and sent
		// with sendRequest rather than as a form field.
		String jsonStr = MousekeTools.readJson(transaction);
		if (jsonStr == null) {
			// 没有可发送的数据,删除该消息
			SpotLiveEngine.userMessageDao.deleteByKey(transaction
					.getSurveyId());
		}

		AyLog.d("Post_Json", "jsonStr:" + jsonStr);

		new Req_Share_email(jsonStr).processHttpParams(request,
				transaction.getTransactionId());

		final AyResponse res = MousekeTools.sendRequest(request, context);

		return res;
	}
	
	/**
	 * True only when the engine SecretKey equals the literal "YOUR_SECRET_KEY" and type is one of
	 * the twelve listed codes. Null or empty type, or any other key, gives false. For example,
	 * with a matching key, "12" returns true and "3" returns false.
	 */
	private boolean canAddBrowse(String type) {
		if (SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")) {
			if (type != null && !"".equals(type)) {
				if (type.equals("2") || type.equals("4") || type.equals("5")
						|| type.equals("8") || type.equals("9")
						|| type.equals("12") || type.equals("16")
						|| type.equals("23") || type.equals("27")
						|| type.equals("29") || type.equals("31")
						|| type.equals("28")) {
					return true;
				} else
					return false;
			}
		} else
			return false;
		return false;
	}

	protected AyResponse runCheckUpdateCmd() {

		HttpPost request = new HttpPost(DalratorConfSetting.serverUrl_isupdate);
		SyncParametersClass inputBean = new SyncParametersClass();
		// sId serves both to look up the current item and, as a string, as nextLevelParentId in
		// the sync bean.
		Long sId = transaction.getTransactionId();
		Item item = MousekeTools.getItemFromItemId(sId,
				transaction.getParentId());

		boolean isFront = true;
		String modifyTime;
		// With no local item, modifyTime is "1", the same value later forced for an empty level
		// and for types 18 and 24; otherwise the item's child changed date is sent.
		if (item == null) {
			modifyTime = "1";
		} else {
			modifyTime = item.getChildChangedDate();
			// Marks the item as browsed at most once: only when browse is still 0 and canAddBrowse
			// allows the type. The update persists the change.
			if (item.getBrowse() == 0 && canAddBrowse(item.getType())) {
				item.setBrowse(1L);
				SpotLiveEngine.itemDao.update(item);
			}
		}
		List levelItemList = loadLevelItemList(transaction);
		// 如果当前的层次是空的话，更新全部信息
		if (levelItemList.size() == 0) {
			modifyTime = "1";
		}
		int deepness = 0;

		// With no item, or on the home page id, the type rules are skipped, so isFront stays true
		// and deepness stays 0.
		if (item != null && sId != DalratorConfSetting.HomePageId) {
			String type;
			// The stored int type is turned into a string; the value "100064" replaces the item's
			// own type in every check below.
			String userType = SpotLiveEngine.userInfo.getInt(
					"type", 0) + "";
			if (userType.equals("100064")) {
				type = userType;
			} else {
				type = item.getType();
			}

			long layout = transaction.getSpotLayout();
			// Java binds && tighter than ||, so this reads: type 18, 6, 24 or 20, or type 1 with
			// layout 16, 2, 13, 11 or 6. For example, type "20" with layout 99 clears isFront,
			// while type "1" with layout 99 does not.
			if (type.equals("18") || type.equals("6") || type.equals("24")
					|| type.equals("20")
					|| type.equals("1")
					&& (layout - 16 == 0 || layout - 2 == 0 || layout - 13 == 0
									|| layout - 11 == 0 || layout - 6 == 0)) {
				isFront = false;
			}

			// layout - N == 0 is the same as layout == N. For type "1", layout 100000 or 15 gives
			// deepness 3, 48 gives 2, and any other layout gives 0. Type "100064" always gives 2.
			if (type.equals("1")) {
				if (layout - 100000 == 0 || layout - 15 == 0)
					deepness = 3;
				else if (layout - 48 == 0)
					deepness = 2;
				else {
					deepness = 0;
				}
			} else if (type.equals("100064")) {
				deepness = 2;
			}
			// 这些类型每次都请求全部数据
			if (type.equals("18") || type.equals("24")) {
				modifyTime = "1";
			}
		}

		// Only "1", "3" and "4" pass through unchanged; null or any other value, such as "2", is
		// sent as "0".
		String useAsMacro = "0";
		if (transaction.getUseAsMacro() != null) {
			if(transaction.getUseAsMacro().equals("1")){
				useAsMacro = "1";
			}
			
			if (transaction.getUseAsMacro().equals("3")) {
				useAsMacro = "3";
			}
			if (transaction.getUseAsMacro().equals("4")) {
				useAsMacro = "4";
			}
		}

		// offsetId null, operation 1 and embedTapImg 1 are fixed for every sync request; the other
		// fields come from the values chosen above.
		inputBean.ayforce = transaction.isAyforce();
		inputBean.deepness = deepness;
		inputBean.dumpAll = isFront;
		inputBean.modifyTime = modifyTime;
		inputBean.nextLevelParentId = sId + "";
		inputBean.offsetId = null;
		inputBean.operation = 1;
		inputBean.useAsMacro = useAsMacro;
		inputBean.embedTapImg = 1;

		// Req_Read_SyncStatus writes the bean into the request under sId before sendRequest posts
		// it.
		new Req_Read_SyncStatus(inputBean).processHttpParams(request, sId);

		return MousekeTools.sendRequest(request, context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Paired with notify_DeleteTask in onPostExecute, so the engine can count tasks in flight.
		SpotLiveEngine.notify_AddTask();
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		// Runs before the null check, so a null result still reports the task as finished.
		SpotLiveEngine.notify_DeleteTask();

		if (result != null) {

			
			// For any operation, a successful response whose content is a JSON object with errcode
			// "1" clears login cookies. Content that is an array or plain text fails to parse and
			// is only printed.
			if(result.getResultCode() == 0){
				try {
					JSONObject o = new JSONObject(result.getContent());
					String errorcode = o.getString("errcode");
					if (errorcode.equals("1")) {
						DalratorLoginAdapter.clearCookies(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			
			if (transaction.getDataTypeOperation() == 1) {
				if (result.getResultCode() == 0) {
					
					
					String contents = result.getContent();
					
					try {
						// Leaves contents as the string form of the last array element; content
						// that is not an array keeps its raw text. For example, ["15"] becomes
						// "15".
						JSONArray array = new JSONArray(contents);
						int len = array.length();
						for (int i = 0; i < len; i++) {

							contents = array.opt(i).toString();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(transaction.getFavoriteOperation()!=null){
						if(transaction.getFavoriteOperation().equals("addfavorite")){
							AyLog.d("FavoriteMessage", "添加收藏-->" + contents+"  id-->"+transaction.getItemId()+ " sId-->" + transaction.getTransactionId());
							
							// A non-numeric reply parses to 0. The add counts as failed for "",
							// "null" or a value below 1; "15" stores the favorite with contents
							// and fires 21.
							int addResult = 0;
							try {
								addResult = Integer.parseInt(contents);
							} catch (Exception e) {
								AyLog.d("FavoriteMessage", "result:" + addResult);
								addResult = 0;
							}
							
							if(contents.equals("")||contents.equals("null")||addResult<1){
								// 添加收藏失败
								pendingEvent = new DalratorEvent(
										0L, 22, 0L);
							}else{
								FavoriteTools.addFavoriteItem(transaction.getItemId(), contents, transaction.getShowType(),transaction.getSave2DbType());
								// 添加收藏成功
								pendingEvent = new DalratorEvent(
										0L, 21, 0L);
								
								FavoriteListener fListener=transaction.getfListener();
								if(fListener!=null){
									fListener.setFavorite();
								}
							}
							
						}else if(transaction.getFavoriteOperation().equals("deletefavorite")){
							AyLog.d("FavoriteMessage", "取消收藏-->" + contents+"  id-->"+transaction.getItemId()+ " sId-->" + transaction.getTransactionId());
							
							// Parse failure counts as 0, so any non-numeric reply falls to the
							// else branch.
							int deleteResult = 0;
							try {
								deleteResult = Integer.parseInt(contents);
							} catch (Exception e) {
								e.printStackTrace();
								deleteResult = 0;
							}
							
							if(deleteResult>=1){
								// 取消收藏成功
								FavoriteTools.deleteFavoriteItem(transaction.getItemId());
								pendingEvent = new DalratorEvent(
										0L, 23, 0L);
								
							}else{
								// A literal "null" reply removes the local favorite row and sets
								// no event. Other failures clear the isDeleting flag so the row
								// stays, and set event 24.
								if(contents.equals("null")){
									Favorite favorite = FavoriteTools.getFavoriteItemFromItemId(transaction.getItemId());
									if(favorite!=null){
										SpotLiveEngine.favoriteDao.delete(favorite);
									}
								}else{
									Favorite favorite = FavoriteTools.getFavoriteItemFromItemId(transaction.getItemId());
									if(favorite!=null){
										favorite.setIsDeleting(Favorite.isDeleting_No);
										SpotLiveEngine.favoriteDao.update(favorite);
									}
									// 取消收藏失败
									pendingEvent = new DalratorEvent(
											0L, 24, 0L);
								}
							}
							
							// Called after every deletefavorite outcome, success or failure, so
							// the UI can refresh.
							FavoriteListener fListener=transaction.getfListener();
							if(fListener!=null){
								fListener.setFavorite();
							}
						}
					}else if(transaction.getReportOperation()!=null){
						if(transaction.getReportOperation().equals("report")){
							ReportInterface report = transaction.getReportInterface();
							AyLog.d("Report_Result", result.getContent());
							// Any non-numeric reply counts as 0, which takes the unsuccessful path
							// and event 38.
							int num ;
							try {
								num = Integer.parseInt(contents);
							} catch (Exception e) {
								num = 0;
							}
							if(num == 0){
								pendingEvent = new DalratorEvent(0L,38,0L);
								if(report!=null){
									report.reportUnSuccess();
								}
							}else {
								pendingEvent = new DalratorEvent(0L,37,0L);
								if(report!=null){
									report.reportSuccess();
								}
							}
						}
					}else if(transaction.getDazibaoOperation()!=null){
						if(transaction.getDazibaoOperation().equals("posting_dazibao")){
							// "0" marks a failed posting; any other reply refreshes the listener
							// and sets 25.
							if(contents.equals("0")){
								pendingEvent = new DalratorEvent(0L, 26, 0L);
							}else{
								DazibaoListener dListener=transaction.getDazibaoListener();
								if(dListener!=null){
									dListener.updateDazibao();
								}
								pendingEvent = new DalratorEvent(0L, 25, 0L);
							}
						}else if(transaction.getDazibaoOperation().equals("delete_dazibao")){
							if(contents.equals("0")){
								// 删除留言失败
								pendingEvent = new DalratorEvent(0L, 34, 0L);
							}else{
								// 删除留言成功
								
								try {
									// Parses the raw content, not contents, and takes its first
									// element as an array of ids. Each id, defaulting to 0, is
									// looked up under the parent id and deleted. Event 33 is set
									// even when this parsing throws.
									JSONArray list = new JSONArray(result.getContent()).getJSONArray(0);
									int num = list.length();
									for (int i = 0; i < num; i++) {
										Long result_num = list.optLong(i, 0);
										AyLog.d("DELETE_DAZIBAO", "itemId = " + result_num);
										SpotLiveEngine.itemDao.delete(MousekeTools.getItemFromItemId(result_num, transaction.getParentId()));
									}
									
									DazibaoListener dListener=transaction.getDazibaoListener();
									if(dListener!=null){
										dListener.updateDazibao();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								pendingEvent = new DalratorEvent(0L, 33, 0L);
							}
						}else if(transaction.getDazibaoOperation().equals("modify_dazibao")){
							if(contents.equals("0")){
								// 修改留言失败
								pendingEvent = new DalratorEvent(0L, 28, 0L);
							}else{
								DazibaoListener dListener=transaction.getDazibaoListener();
								if(dListener!=null){
									dListener.updateDazibao();
								}
								// 修改留言成功
								pendingEvent = new DalratorEvent(0L, 27, 0L);
							}
						}
					}else if(transaction.getRatingOperation()!=null){
						if(transaction.getRatingOperation().equals("delete_rating")){
							
							RatingListener rListener = transaction.getRatingListener();
							
							try {
								// Same id-array layout as the dazibao delete, looked up per rating
								// id under the transaction's item id. A JSON failure here sets 36
								// instead of 35.
								JSONArray list = new JSONArray(result.getContent()).getJSONArray(0);
								int num = list.length();
								for (int i = 0; i < num; i++) {
									Long result_num = list.optLong(i, 0);
									AyLog.d("DELETE_Rating", "itemId = " + result_num);
									AyLog.d("DELETE_Rating", "itemId = " + transaction.getItemId() + "  ratingId=" + result_num);
									Ratings rating = RatingTools.getRatingsFromRatingId(transaction.getItemId(),result_num);
									if(rating!=null){
										SpotLiveEngine.ratingsDao.delete(rating);
									}
								}
								
								if(rListener!=null){
									rListener.afterdeleteRating();
								}
								
								pendingEvent = new DalratorEvent(0L, 35, 0L);
							} catch (JSONException e) {
								e.printStackTrace();
								pendingEvent = new DalratorEvent(0L, 36, 0L);
							}
						}else if(transaction.getRatingOperation().equals("send_rating")){
							AyLog.d("Message", "Rating:" + result.getContent());
							RatingListener rListener = transaction.getRatingListener();
							if(contents.equals("0")){
								// 提交分数失败
								if(rListener!=null){
									rListener.ratingUnsuccess();
								}
								pendingEvent = new DalratorEvent(0L, 30, 0L);
							}else{
								AyLog.d("Message", "itemId:" + transaction.getItemId());
								// The reply text itself is saved as ratings JSON for the item
								// before the listener refreshes.
								RatingTools.saveRatingsJson(contents,transaction.getItemId());
								if(rListener!=null){
									rListener.updateRating();
								}
								// 提交分数成功
								pendingEvent = new DalratorEvent(0L, 29, 0L);
								
							}
						}
					}else{
						// Without any operation string, only a reply of exactly "1" sets 12;
						// anything else sets 18.
						if (contents.equals("1")) {
							// 用户身份验证成功
							pendingEvent = new DalratorEvent(0L, 12, 0L);

						} else
							pendingEvent = new DalratorEvent(0L, 18, 0L);

					}
				
				
				} else {
					
					
					// A non-zero result code maps each operation to its failure event without
					// reading content; unmatched operation strings leave pendingEvent unset.
					if(transaction.getFavoriteOperation()!=null){
						if(transaction.getFavoriteOperation().equals("addfavorite")){
							// 添加收藏失败
							pendingEvent = new DalratorEvent(0L, 22, 0L);
						}else if(transaction.getFavoriteOperation().equals("deletefavorite")){
							// 删除收藏失败
							pendingEvent = new DalratorEvent(0L, 24, 0L);
						}
					}else if(transaction.getReportOperation()!=null){
						if(transaction.getReportOperation().equals("report")){
							pendingEvent = new DalratorEvent(0L,38,0L);
							ReportInterface report = transaction.getReportInterface();
							if(report!=null){
								report.reportUnSuccess();
							}
						}
					}else if(transaction.getDazibaoOperation()!=null){
						if(transaction.getDazibaoOperation().equals("posting_dazibao")){
							// 发表留言失败
							pendingEvent = new DalratorEvent(0L, 26, 0L);
						}else if(transaction.getDazibaoOperation().equals("modify_dazibao")){
							// 修改留言失败
							pendingEvent = new DalratorEvent(0L, 28, 0L);
						}else if(transaction.getDazibaoOperation().equals("delete_dazibao")){
							// 删除留言失败
							pendingEvent = new DalratorEvent(0L, 34, 0L);
						}
					}else if(transaction.getRatingOperation()!=null){
						if(transaction.getRatingOperation().equals("delete_rating")){
							pendingEvent = new DalratorEvent(0L, 36, 0L);
						}else if(transaction.getRatingOperation().equals("send_rating")){
							RatingListener rListener = transaction.getRatingListener();
							// 提交分数失败
							pendingEvent = new DalratorEvent(0L, 30, 0L);
							if(rListener!=null){
								rListener.ratingUnsuccess();
							}
						}
					}else{
						// 用户身份验证失败
						pendingEvent = new DalratorEvent(0L,
								18, 0L);
					}

				}
				// The stored message keyed by the transaction id is removed on both the success
				// and failure paths, before the event fires.
				SpotLiveEngine.userMessageDao.deleteByKey(transaction
						.getTransactionId());

				if (pendingEvent != null) {
					dataSynchroHandler.eventBinder.fireNotification(
							pendingEvent, context, "next_request_event");
				}

				
			} else if (transaction.getDataTypeOperation() == 2) {
				
				AyLog.d("DalratorClientDevice", "注册返回结果:" + result.getContent());
				if (result.getResultCode() == 0) {
					// 当前对象已经反回数据,删除该对象
					SpotLiveEngine.userMessageDao.deleteByKey(transaction
							.getSurveyId());	

					// Both "1" and "0" are treated as registered: the device gmail is written to
					// app settings and 13 is set. Any exception from the write is swallowed, so 13
					// is still set.
					if (result.getContent().equals("1")||result.getContent().equals("0")) {
						try {
							MousekeTools.getAppSettingHandler().writeSetting(
									"isRegistered_name",
									SpotLiveEngine.deviceInformation.getGmail(),
									"isRegistered_domain");
						} catch (Exception e) {

						}
						pendingEvent = new DalratorEvent(0L,
								13, 0L);

					} else
						pendingEvent = new DalratorEvent(0L,
								14, 0L);
				} else {
					// 当前对象已经反回数据,删除该对象
					SpotLiveEngine.userMessageDao.deleteByKey(transaction
							.getSurveyId());
					pendingEvent = new DalratorEvent(0L, 14, 0L);
				}

				if (pendingEvent != null) {
					dataSynchroHandler.eventBinder.fireNotification(
							pendingEvent, context, "next_request_event");
				}

			} else if (transaction.getDataTypeOperation() == 3) {
				AyLog.d("DalratorClientDevice", "更改email返回结果:" + result.getContent());
				if (result.getResultCode() == 0) {
					// Only "1" counts as success here, and the settings write is not wrapped in a
					// try. Every path deletes the message keyed by the survey id.
					if (result.getContent().equals("1")) {

						// 存储注册到 appsetting
						MousekeTools.getAppSettingHandler().writeSetting(
								"isRegistered_name",
								SpotLiveEngine.deviceInformation.getGmail(),
								"isRegistered_domain");

						// 当前对象已经反回数据,删除该对象
						SpotLiveEngine.userMessageDao.deleteByKey(transaction
								.getSurveyId());
						pendingEvent = new DalratorEvent(0L,
								15, 0L);

					} else {
						SpotLiveEngine.userMessageDao.deleteByKey(transaction
								.getSurveyId());
						pendingEvent = new DalratorEvent(0L,
								14, 0L);
					}
				} else {

					// 当前对象已经反回数据,删除该对象
					SpotLiveEngine.userMessageDao.deleteByKey(transaction
							.getSurveyId());
					pendingEvent = new DalratorEvent(0L, 14, 0L);
				}

				if (pendingEvent != null) {
					dataSynchroHandler.eventBinder.fireNotification(
							pendingEvent, context, "next_request_event");
				}

			}else if(transaction.getDataTypeOperation()== 8){
				// The reply is reduced to its last array element as for code 1; event 31 only if
				// that parses as an integer. Both events carry the transaction id as their first
				// argument.
				if (result.getResultCode() == 0) {
					AyLog.d("分享","parentID="+transaction.getTransactionId()+" 分享返回结果:" + result.getContent());
					String contents = result.getContent();
					
					try {
						JSONArray array = new JSONArray(contents);
						int len = array.length();
						for (int i = 0; i < len; i++) {

							contents = array.opt(i).toString();

							AyLog.d("Message", "解析数组之后的str:" + contents);
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AyLog.d("Message", "解析数组之后的异常:" + e.getMessage());
					}

					try {
						Integer.parseInt(contents);
						pendingEvent=new DalratorEvent(transaction.getTransactionId(), 31, 0L);
					} catch (Exception e) {
						e.printStackTrace();
						pendingEvent=new DalratorEvent(transaction.getTransactionId(), 32, 0L);
					}

				} else {

					pendingEvent=new DalratorEvent(transaction.getTransactionId(), 32, 0L);
				}
				SpotLiveEngine.userMessageDao.deleteByKey(transaction
						.getTransactionId());
				if(pendingEvent!=null){
					dataSynchroHandler.eventBinder.fireNotification(pendingEvent, context, "next_request_event");
				}

			}else if(transaction.getDataTypeOperation()==0){
				// Tracks whether a SaveDataToDbTask was started; if not, event 7 is fired directly
				// at the end.
				boolean savedData = false;
				if (result.getResultCode() == 0) {
					AyLog.d("Style","parentID为" + transaction.getTransactionId()+"的请求更新返回结果:" + result.getContent());
					String contents = result.getContent();

					try {
						// Macro modes "1" and "3" save the content without checking its length.
						// The return skips the fallback below, so event 7 and notifyMacro come
						// only from onSaveSuccess.
						if(transaction.getUseAsMacro() != null && (transaction.getUseAsMacro().equals("1") || transaction.getUseAsMacro().equals("3"))) {
							new SaveDataToDbTask(transaction, contents, "",
									true, true, new SaveDataToDbTask.SaveDataListener() {
										@Override
										public void onSaveSuccess() {
											pendingEvent = new DalratorEvent(
													transaction.getTransactionId(),
													7, 0L);

											dataSynchroHandler.eventBinder
													.fireNotification(pendingEvent,
															context,
															"next_request_event");

											NotifyMacroDataInterface macroInterface = transaction.getMacroInterface();
											if(macroInterface != null)
												macroInterface.notifyMacro();
										}
									}).execute();
							savedData = true;
							
							return;
						}
						
						// An empty array or unparseable content starts no save. For example, "[]"
						// gives len 0, so the fallback fires event 7 at once.
						JSONArray array = new JSONArray(contents);
						int len = array.length();
						
						if(len > 0) {
							new SaveDataToDbTask(transaction, contents, "",
									false, false, new SaveDataToDbTask.SaveDataListener() {
										@Override
										public void onSaveSuccess() {
											pendingEvent = new DalratorEvent(
													transaction.getTransactionId(),
													7, 0L);

											dataSynchroHandler.eventBinder
													.fireNotification(pendingEvent,
															context,
															"next_request_event");

											NotifyMacroDataInterface macroInterface = transaction.getMacroInterface();
											if(macroInterface != null)
												macroInterface.notifyMacro();
										}
									}).execute();
							savedData = true;
						}
					} catch(Exception e){
						e.printStackTrace();
					}

				}
				// Also reached on a non-zero result code, so every code 0 run fires event 7 either
				// here or from a save callback once the save succeeds.
				if(!savedData) {
					pendingEvent = new DalratorEvent(
							transaction.getTransactionId(),
							7, 0L);

					dataSynchroHandler.eventBinder.fireNotification(pendingEvent,
							context, "next_request_event");
				}
			}
			
		}

	}
}
