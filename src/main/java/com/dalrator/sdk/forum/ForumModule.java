/*
 * Shows one forum's messages in a pull-to-refresh list with a floating post button, fetching pages
 * through ForumTools.toViewForums. setAndStart has to run first: it resolves forumId, adds the
 * views, wires all listeners and creates the adapter bound to showMessages. Refresh, load-more,
 * resume, login success and a "post_ok" handler message all funnel into getMessages. That call
 * picks the page from currentState, and its callbacks merge results into allMessages and
 * showMessages, then stop the list's refresh header or footer by the same state. Tapping a row
 * passes the message and forum id to ForumRatingModule through static fields before opening the
 * next UI.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.objs.ForumMessage;
import com.dalrator.sdk.system.DalratorSoundMessage;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dazibao.PostingActivity;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ForumModule extends SpotliveModule implements UserInfoInterface {
	/**
	 * currentState holds one of these two values and must be set before getMessages, since both
	 * the requested page and the merge of the result read it.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	int currentState = REFRESH;
	/**
	 * The what code sendInitImageMessage posts, matched by case 0 in the handler.
	 */
	private final int initImage = 0;
	long forumId = 0;
	/**
	 * Runs on the thread whose Looper it was created with; only an obj equal to "post_ok" acts,
	 * playing the success sound and reloading the first page, and any other string is ignored.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String imagePath = (String) msg.obj;
				if (imagePath.equals("post_ok")) {
					DalratorSoundMessage.playSound(context, ResourceRegistry
							.getResourceId("R.raw.android_success"));
					currentState = REFRESH;
					getMessages(true);
				}
				break;
			}
		}
	};

	public ForumModule(final Context context) {
		super(context);
		listView = new RefreshListView(context);
		listView.setDividerHeight((int) MousekeTools.getRightSize(1, 0, 0));
		postTiezi = new ImageView(context);
		showMessages = new ArrayList();
		allMessages = new ArrayList();
	}

	@Override
	public void setAyTitle(String aQString) {
	}

	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		Message msg = new Message();
		msg.what = initImage;
		msg.obj = imagePath;
		handler.sendMessage(msg);
	}

	@Override
	public void afterHideLoginUi() {
		super.afterHideLoginUi();
		if (postTiezi != null)
			postTiezi.setVisibility(View.VISIBLE);
	}

	@Override
	public void afterShowLoginUi() {
		super.afterShowLoginUi();
		if (postTiezi != null)
			postTiezi.setVisibility(View.GONE);
	}

	@Override
	public void setAndStart(AyTransaction t) {
		this.transaction = t;
		mustLogin = true;
		// forumId is parsed from the item's subtitle; if that throws for any reason, the exception
		// is swallowed and forumId stays 0.
		item = MousekeTools.getItemFromItemId(t.getTransactionId(), t
				.getParentId());
		if (item != null) {
			String title = item.getTitle();
			setTitle(title);
		}
		try {
			forumId = Long.parseLong(item.getSubtitle());
		} catch (Exception e) {
		}
		currentLayout.addView(listView, params);
		addView(postTiezi);

		// The button is a sixth of the screen width with quarter-size margins, pinned
		// bottom-right; a 1080 px screen gives a 180 px button with 45 px margins.
		int imgSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		postTiezi.setImageResource(ResourceRegistry.getResourceId("R.drawable.add_dazibao"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgSize, imgSize);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		params.bottomMargin = params.rightMargin = imgSize / 4;
		postTiezi.setLayoutParams(params);
		postTiezi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PostingActivity.class);
				intent.putExtra("currentPostForumId", forumId);
				intent.putExtra("currentPostWay", true);
				intent.putExtra("currentPostTopic", "今日推荐");
				((Activity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_posting_success);
			}
		});
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadingMore() {
				currentState = LoadMore;
				getMessages(true);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentState = REFRESH;
				getMessages(true);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps inside the double-click window or during a refresh are dropped. Header
				// views are subtracted because list positions count them; with one header,
				// position 3 maps to showMessages index 2.
				if (!AvoidDoubleClick.clickAble())
					return;
				if (listView.isRefreshing()) {
					return;
				}
				int hideMsgIndex = position
						- listView.getHeaderViewsCount();
				ForumRatingModule.forumMessage = (ForumMessage) showMessages
						.get(hideMsgIndex);
				ForumRatingModule.currentForumId = forumId;

				MousekeTools.displayNextUi(null, null, 100094, "", null,
						SpotLiveEngine.userInfo, context);
			}
		});
		forumAdapter = new ForumMessageAdapter(context);
		forumAdapter.setMessages(showMessages);
		listView.setAdapter(forumAdapter);
	}

	private ForumMessageAdapter forumAdapter;
	private String topic;
	private ImageView postTiezi;
	List showMessages;
	private List allMessages;
	private int firstPage = 1;
	private int nextPage = firstPage;

	/**
	 * Loads when the shown list is empty or refresh is still pending, but not when login is
	 * required and missing. refresh is cleared after loading, so later resumes reload only if the
	 * list is empty.
	 */
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (showMessages != null && showMessages.size() == 0)
			refresh = true;
		if (!DalratorLoginAdapter.hasLogin()
				&& DalratorLoginAdapter.needLogin(transaction, this, mustLogin))
			refresh = false;
		if (refresh) {
			getMessages(false);
			refresh = false;
		}
	}

	boolean refresh = true;

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getMessages(false);
	}

	/**
	 * REFRESH replaces both lists and sets nextPage to 2. LoadMore appends to allMessages and
	 * advances nextPage only for a non-empty page, so an empty result asks for the same page next
	 * time. For example, after a refresh nextPage is 2, and a load-more returning 10 items appends
	 * them and makes it 3.
	 */
	final void notifySuccessResult(String json) {
		List messages = ForumMessage.getForumMessages(json);
		switch (currentState) {
		case REFRESH:
			allMessages.clear();
			showMessages.clear();
			for (Object message : messages) {
				showMessages.add(message);
				allMessages.add(message);
			}
			nextPage = firstPage + 1;
			break;

		case LoadMore:
			for (Object dazibao : messages) {
				allMessages.add(dazibao);
			}
			if (messages.size() > 0) {
				++nextPage;
				showMessages.clear();
				for (Object dazibao : allMessages) {
					showMessages.add(dazibao);
				}
			}
			break;
		}
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList();
	}

	/**
	 * On failure both lists stay as they were; the adapter is still notified so the refresh header
	 * or footer is dismissed.
	 */
	final void notifyFailedResult() {
		forumAdapter.setMessages(showMessages);
		forumAdapter.notifyDatas();
		afterOperationList();
	}

	/**
	 * REFRESH always asks for page 1, LoadMore for nextPage, and any other state yields 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;

		case LoadMore:
			currentPage = nextPage;
			break;

		default:
			break;
		}
		return currentPage;
	}

	private void afterOperationList() {
		if (listView != null) {
			switch (currentState) {
			case REFRESH:
				listView.onRefreshComplete();
				break;

			case LoadMore:
				listView.hideFooterView();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * loading is passed through to ForumTools; the user-triggered refresh, load-more and post
	 * paths pass true, while resume and login pass false.
	 */
	final void getMessages(boolean loading) {
		ForumTools.toViewForums(context, forumId, getCurrentPage(), loading,
				new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String json) {
						notifySuccessResult(json);

					}

					@Override
					public void onFailed(String json) {
						notifyFailedResult();
					}

				});
	}

	@Override
	public void updateAdapter(String aQString) {
	}
}
