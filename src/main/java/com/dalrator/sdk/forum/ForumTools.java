/*
 * Builds and starts the network tasks behind the forum screens. Posting and rating use
 * UploadFilesAndMapTask, which sends the given files plus a map whose single requestData entry
 * holds a JSON string. Reading posts and ratings uses ForumTask with a JSON body that starts from
 * the shared appkey and ssid fields. Each call returns as soon as the task is started and reports
 * back only through the supplied ResponseListener. Posting and rating share the CR_Forum_post URL
 * and differ in the JSON type field, while both reads share the CR_Forum_toViewMessage URL.
 */
package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumTools {
    public static void appendForum(String topic, String title, List<String> filePaths) {
    }

    /**
     * id becomes forumId in the JSON and the topic, title and message go in alongside it; the file
     * paths are wrapped by UploadFile.getUploadFiles.
     */
    public static void postForum(Context context, long id, String topic, String title, String message, List<String> filePaths, BaseTask.ResponseListener responseListener) {
        UploadFilesAndMapTask UploadFilesAndMapTask = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(filePaths), getForumPostMap(id, topic, title, message));
        UploadFilesAndMapTask.setCurrentUrl(DalratorConfSetting.CR_Forum_post);
        UploadFilesAndMapTask.setResponseListener(responseListener);
        UploadFilesAndMapTask.execute(new String[0]);
    }

    /**
     * id becomes forumId and commentedId becomes messageId. The comment send button, for example,
     * passes the topic id, the message id and an empty topic, so the JSON title ends up as the
     * placeholder "title".
     */
    public static void rateForum(Context context, long id, long commentedId, String topic, String message, List<String> filePaths, BaseTask.ResponseListener responseListener) {
        UploadFilesAndMapTask UploadFilesAndMapTask = new UploadFilesAndMapTask(context, UploadFile.getUploadFiles(filePaths), getRateForumMap(id, commentedId, topic, message));
        UploadFilesAndMapTask.setCurrentUrl(DalratorConfSetting.CR_Forum_post);
        UploadFilesAndMapTask.setResponseListener(responseListener);
        UploadFilesAndMapTask.execute(new String[0]);
    }

    /**
     * Returns a map with the one key requestData. A JSONException is only printed, leaving the
     * fields added so far, and the JSON is logged through AyLog before it is stored.
     */
    private static Map getForumPostMap(long id, String aid, String subject, String content) {
        Map<String, String> map = new HashMap();
        JSONObject object = new JSONObject();
        try {
            object.put("type", "post");
            object.put("forumId", id);
            // A null topic leaves the topic key out of the JSON.
            if (aid != null) {
                object.put("topic", aid);
            }
            object.put("title", subject);
            object.put("message", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestData = object.toString();
        AyLog.d("ForumTools", requestData);
        map.put("requestData", requestData);
        return map;
    }

    private static Map getRateForumMap(long id, long commentedId, String subject, String content) {
        Map<String, String> map = new HashMap();
        JSONObject object = new JSONObject();
        try {
            object.put("type", "comment");
            object.put("forumId", id);
            object.put("messageId", commentedId);
            // A null or empty subject is replaced by the literal "title", so the title key is
            // always present.
            if (subject == null || subject.equals("")) {
                object.put("title", "title");
            } else {
                object.put("title", subject);
            }
            object.put("message", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("requestData", object.toString());
        return map;
    }

    /**
     * timeOffset is sent as the page field, and showNoNetConfirm is handed to hideDialog
     * unchanged.
     */
    public static void toViewForums(Context context, long id, int timeOffset, boolean showNoNetConfirm, BaseTask.ResponseListener responseListener) {
        ForumTask forumTask2 = new ForumTask(context);
        JSONObject object = getForumJson();
        try {
            object.put("forumId", id);
            object.put("page", timeOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        forumTask2.setRequestUrl(DalratorConfSetting.CR_Forum_toViewMessage, object);
        forumTask2.hideDialog(showNoNetConfirm);
        forumTask2.setResponseListener(responseListener);
        forumTask2.execute(new String[0]);
    }

    public static void toViewTopics() {
    }

    public static void rateTopicStar() {
    }

    public static void rateMessage() {
    }

    public static void followTopic() {
    }

    public static void followUser() {
    }

    public static void timeLine() {
    }

    /**
     * Every read request body starts here with appkey and ssid, read from the engine and the login
     * adapter at call time, so each request uses the values current at that moment.
     */
    private static JSONObject getForumJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("appkey", SpotLiveEngine.SecretKey);
            jo.put("ssid", DalratorLoginAdapter.dalrator_credential_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Same as toViewForums plus commentedId, which names the message whose ratings are read; both
     * methods post to the same view URL.
     */
    public static void toViewRatingsOfForums(Context context, long id, long commentedId, int timeOffset, boolean showNoNetConfirm, BaseTask.ResponseListener responseListener) {
        ForumTask forumTask2 = new ForumTask(context);
        JSONObject object = getForumJson();
        try {
            object.put("forumId", id);
            object.put("commentedId", commentedId);
            object.put("page", timeOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        forumTask2.setRequestUrl(DalratorConfSetting.CR_Forum_toViewMessage, object);
        forumTask2.hideDialog(showNoNetConfirm);
        forumTask2.setResponseListener(responseListener);
        forumTask2.execute(new String[0]);
    }
}
