/*
 * Extends a ListView with a pull-down header that triggers a refresh and a footer that triggers
 * loading more once the bottom is reached. Both views are inflated, measured by hand and hidden by
 * a negative top padding equal to their height. Touch events drive a three-state header machine,
 * while the list's own scroll callbacks track the first visible row and whether the bottom is
 * showing. Callers enable each feature by registering its listener, then call onRefreshComplete or
 * hideFooterView when their work ends so the next pull or load can fire.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.text.SimpleDateFormat;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "RefreshListView";

	/**
	 * 下拉刷新的状态码
	 */
	private final int DOWN_PULL_REFRESH = 0;
	/**
	 * 放开刷新的状态码
	 */
	private final int RELEASE_REFRESH = 1;
	/**
	 * 正在刷新的状态码
	 */
	private final int REFRESHING = 2;

	/**
	 * 控件的状态码
	 */
	private int currentState = DOWN_PULL_REFRESH;

	/**
	 * 布局文件
	 */
	private View headerView;
	/**
	 * 布局文件
	 */
	private View footerView;

	/**
	 * 下拉的位置.
	 */
	private int downY;

	/**
	 * 标识是否记录Y 轴刷新位置.
	 */
	private boolean isRecored;

	/**
	 * 创建一个箭头
	 */
	private ImageView ivArrow;
	/**
	 * 创建头布局显示文本
	 */

	private TextView tvState;
	/**
	 * 创建头布局显示时间文本,TextView指标
	 */

	private TextView tvLastUpdateTime;
	/**
	 * 下拉刷新控件的高
	 */

	private int headerViewHeight;
	/**
	 * 加载更多控件的高
	 */
	private int footerViewHeight;

	/**
	 * 创建一个向上转动动画
	 */
	private Animation upAnimation;
	/**
	 * 创建一个向下转动动画
	 */
	private Animation downAnimation;
	/**
	 * 创建显示刷新圈圈
	 */
	private ProgressBar mProgressBar;
	/**
	 * Updated in onScroll; pulls are tracked only while this is 0, that is, while the header row
	 * is at the top.
	 */
	private int firstVisibleItemPosition;
	/**
	 * 标记,当前是否在刷新.
	 */
	boolean isRefreshing;
	/**
	 * 刷新的监听
	 */
	private OnRefreshListener mOnRefershListener;
	/**
	 * 加载更多的监听
	 */
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * 加载条内容的监听
	 */
	private OnLoadItemListener mOnLoadItemListener;

	private OnFlingListener onFlingListener;

	/**
	 * 标记是否滚到最后一条可见
	 */
	private boolean isScrollToBottom;

	/**
	 * Set only by setOnRefreshListener; while false, touches go straight to the ListView and the
	 * header never changes.
	 */
	private boolean isRefreshable = false;

	/**
	 * Set only by setOnLoadMoreListener; while false, scroll-state changes are ignored entirely,
	 * including the fling and item-load callbacks.
	 */
	private boolean isLoadMoreable = false;

	/**
	 * Set when the footer is shown and cleared only by hideFooterView, so onLoadingMore fires once
	 * per load.
	 */
	private boolean isLoadingMore = false;

	public interface OnFlingListener {
		public void onFling();
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新时的回调方法
		 */
		public void onRefresh();
	}

	/**
	 * ->加载更多 监听
	 */
	public interface OnLoadMoreListener {
		/**
		 * 加载更多时的回调方法
		 */
		public void onLoadingMore();
	}

	/**
	 * Gets true while the list is dragged or flung and false once it rests, under the same
	 * conditions as the fling callback.
	 */
	public interface OnLoadItemListener {
		/**
		 * 正加载内容时的回调方法
		 */
		public void onLoadItem(AbsListView view, boolean isLoadingItem);
	}

	public RefreshListView(Context context) {
		super(context);

		// 初始化头布局者.
		initHeaderView();
		initFooterView();
		// The list listens to its own scrolling to keep firstVisibleItemPosition and
		// isScrollToBottom current.
		setOnScrollListener(this);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化头布局者.
		initHeaderView();
		initFooterView();
		setOnScrollListener(this);
	}

	/**
	 * 初始化加载更多(页脚)
	 */
	private void initFooterView() {
		// 实例化页脚
		footerView = View.inflate(getContext(), ResourceRegistry
				.getResourceId("R.layout.listview_load_more_layout"), null);
		// 手动, 调用, 测量.
		measureView(footerView);

		// 获得->页脚->测量后的高.
		footerViewHeight = footerView.getMeasuredHeight();
		// 默认隐藏页脚
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// 添加底部视图->页脚.
		this.addFooterView(footerView);
	}

	/**
	 * 
	 * 初始化头布局,下拉刷新的头,xml -> view.
	 */
	private void initHeaderView() {
		// 不显示头尾分隔线
		this.setHeaderDividersEnabled(false);
		this.setFooterDividersEnabled(false);

		// 拿到视图, 实例化头
		headerView = View.inflate(getContext(), ResourceRegistry
				.getResourceId("R.layout.head"), null);
		// 箭头
		ivArrow = (ImageView) headerView
				.findViewById(ResourceRegistry
						.getResourceId("R.id.head_arrowImageView"));
		// 进度条
		mProgressBar = (ProgressBar) headerView.findViewById(ResourceRegistry
				.getResourceId("R.id.head_progressBar"));
		// 状态
		tvState = (TextView) headerView.findViewById(ResourceRegistry
				.getResourceId("R.id.head_tipsTextView"));
		// 时间
		tvLastUpdateTime = (TextView) headerView
				.findViewById(ResourceRegistry
						.getResourceId("R.id.head_lastUpdatedTextView"));
		// 设置刷新日期文本(时间)
		tvLastUpdateTime.setText(getResources().getString(
				ResourceRegistry
						.getResourceId("R.string.refresh_last_text"))
				+ getLastUpdateTime());

		// /设置箭头的宽高
		int adaptiveW = SpotliveTabBarRootActivity.getScreenWidth() / 15;
		// One fifteenth of the screen width, so a 1080 px wide screen gives a 72 px square arrow;
		// it is set before measuring so headerViewHeight includes it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adaptiveW, adaptiveW);
		ivArrow.setImageResource(ResourceRegistry
				.getResourceId("R.drawable.xlistview_arrow"));
		ivArrow.setLayoutParams(params);

		// 手动, 调用, 测量.
		measureView(headerView);
		// 获得->头布局->测量后的高.
		headerViewHeight = headerView.getMeasuredHeight();
		// 默认隐藏头布局
		headerView.setPadding(0, 0 - headerViewHeight, 0, 0);
		// 手动, 调用, 刷新.(强制视图的刷新)
		headerView.invalidate();
		// 添加->头布局
		this.addHeaderView(headerView, null, false);

		// 初始化->动画
		initAnimation();
	}

	/**
	 * 手动, 调用, 测量.
	 * 
	 * @param view
	 *            对象.
	 */
	private void measureView(View view) {
		// 新的能够处理不同视图页面的参数,
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view inflated with no parent has no layout params, so a full-width, wrap-content
		// default is used for measuring.
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// getChildMeasureSpec:
		// 参数1,父view的测量规则
		// 参数2,父view的内边距
		// 参数3,当前view的测量规则
		// 返回,测量规则.

		// 宽的测量规则
		int widthSpec = 0;
		// A widthSpec of 0 is an unspecified-mode spec, so the width is left open instead of tied
		// to the list's width.
		widthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, params.width);
		// 高的测量规则
		int heightSpec;
		int tempHeight = params.height;
		// Only a positive fixed height is measured exactly; MATCH_PARENT and WRAP_CONTENT are
		// negative constants, so they fall to the unspecified branch and the view reports its
		// natural content height.
		if (tempHeight > 0) {
			// 使用精确模式 -> 本身具体多少
			heightSpec = View.MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		// 测量视图
		view.measure(widthSpec, heightSpec);
	}

	/**
	 * 格式化时间,兵返回
	 * 
	 */
	private String getLastUpdateTime() {
		// yyyy-MM-dd HH:mm:ss
		long currentTimeMillis = System.currentTimeMillis();
		// Formats the current time, so the label shows when the header was last reset, not a
		// stored timestamp.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return format.format(currentTimeMillis);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		// 箭头向上转动
		upAnimation = new RotateAnimation(0F, -180F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		// fillAfter holds the arrow at its end angle after the 500 ms turn until the opposite
		// animation runs.
		upAnimation.setDuration(500L);
		upAnimation.setFillAfter(true);

		// 箭头向下转动
		downAnimation = new RotateAnimation(-180F, -360F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		// Runs from -180 to -360, bringing the arrow back to its starting orientation without a
		// jump from the flipped state.
		downAnimation.setDuration(500L);
		downAnimation.setFillAfter(true);
	}

	/**
	 * Turns drag distance into header top padding; moves that have begun to reveal the header are
	 * consumed so the list does not scroll meanwhile.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 如果正在刷新中或不可刷新，只交给父类处理.
		if (isRefreshing || !isRefreshable) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the first down of a gesture sets the anchor; isRecored is cleared again on
			// ACTION_UP.
			if (!isRecored) {
				// 下拉位置
				downY = (int) ev.getY();
				isRecored = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 拉动的位置
			int moveY = (int) ev.getY();
			// If the down event never reached this method, the first move becomes the anchor.
			if (!isRecored) {
				// 下拉位置
				downY = moveY;
				isRecored = true;
			}

			// 移动位置 -> 拉动的位置 - 下拉位置
			int movePadding = (moveY - downY) / 2 + (-headerViewHeight);
			// 如果处于第一个条目 & 下拉头空间没有显现完毕
			if (firstVisibleItemPosition == 0 && -headerViewHeight < movePadding) {
				// Padding is half the drag minus the header height: with a 120 px header, a 300 px
				// drag gives 30, above zero, so the state flips to release; easing back to 200 px
				// gives -20, so it flips back. The state checks keep each switch and its animation
				// to one run.
				if (movePadding > 0 && currentState == DOWN_PULL_REFRESH) {
					Log.i(TAG, "松开刷新");
					// 松开可以刷新
					currentState = RELEASE_REFRESH;
					// 刷新头布局
					refreshHeaderView();
				} else if (movePadding < 0 && currentState == RELEASE_REFRESH) {
					Log.i(TAG, "下拉刷新");
					// 头部下拉现显示完毕
					currentState = DOWN_PULL_REFRESH;
					// 刷新头布局
					refreshHeaderView();
				}
				// 拉动->从负无穷->到正无穷
				headerView.setPadding(0, movePadding, 0, 0);

				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 如果处于松开刷新,更改头状态-> 刷新中,刷新数据
			if (currentState == RELEASE_REFRESH) {
				// Releasing past the threshold pins the header fully open at padding 0 and starts
				// the refresh; releasing short of it hides the header again.
				Log.i(TAG, "刷新数据.");
				// 头部->希望显示->0
				headerView.setPadding(0, 0, 0, 0);
				// 刷新中
				currentState = REFRESHING;
				// 刷新头布局
				refreshHeaderView();

				onRefresh();
			} else if (currentState == DOWN_PULL_REFRESH) {
				headerView.setPadding(0, -headerViewHeight, 0, 0);
			}
			// 复位
			isRecored = false;
			break;
		}

		// Gestures not consumed above still reach the ListView, so normal scrolling and clicks
		// keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * Reads the header state, which differs from the isRefreshing field: the state becomes
	 * REFRESHING on release even with no refresh listener, while the field is set only after a
	 * listener is called.
	 */
	public boolean isRefreshing() {
		return currentState == REFRESHING;
	}

	/**
	 * 刷新头布局(根据.当前的状态,改变头)
	 */
	private void refreshHeaderView() {
		if (!isRefreshable)
			return;

		// 根据当前的状态,改变头
		// -> 刚开始的状态.放开刷新
		// ->中间的过度状态. 松开可以刷新
		// ->结束的状态.正在刷新
		switch (currentState) {
		case DOWN_PULL_REFRESH: // 下拉刷新

			// 箭头显示
			ivArrow.setVisibility(View.VISIBLE);

			// 状态->更改
			tvState.setText(getResources().getString(
					ResourceRegistry
							.getResourceId("R.string.refresh_release_text")));

			// 执行动画
			ivArrow.startAnimation(downAnimation);

			break;
		case RELEASE_REFRESH: // 释放刷新

			// 箭头显示
			ivArrow.setVisibility(View.VISIBLE);

			// 状态->更改
			tvState.setText(getResources().getString(
					ResourceRegistry
							.getResourceId("R.string.pull_to_refresh_pull_label")));

			// 执行动画
			ivArrow.startAnimation(upAnimation);

			break;
		case REFRESHING: // 正在刷新

			// Clearing drops the flipped angle held by fillAfter, so the arrow shows upright when
			// it is made visible again.
			Log.v(TAG, "REFRESHING...");
			// 手动清空动画
			ivArrow.clearAnimation();
			// 箭头隐藏
			ivArrow.setVisibility(View.GONE);

			// 进度条显示
			mProgressBar.setVisibility(View.VISIBLE);

			// 状态->更改
			tvState.setText(getResources().getString(
					ResourceRegistry
							.getResourceId("R.string.pull_to_refresh_refreshing_label")));

			break;

		default:
			break;
		}
	}

	/**
	 * Load-more fires when scrolling stops or a fling starts while the last row is visible; the
	 * footer is shown by zeroing its padding and the selection jumps to the end so it is on
	 * screen.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 如果处于刷新中，在所有事件都不触发.
		// 加载更多数据
		if (!isLoadMoreable || isRefreshing)
			return;

		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// 如果滚到最后一条&不能加载栏显示
			if (isScrollToBottom && !isLoadingMore) {

				// 正在加载更多
				isLoadingMore = true;

				Log.i(TAG, "加载更多数据");

				// 显示->页脚
				footerView.setPadding(0, 0, 0, 0);
				// 摇到->底部
				RefreshListView.this.setSelection(this.getCount());

				// 加载更多的监听
				if (mOnLoadMoreListener != null) {
					mOnLoadMoreListener.onLoadingMore();
				}

			}
			if (mOnLoadItemListener != null) {
				mOnLoadItemListener.onLoadItem(view, false);
			}
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			if (mOnLoadItemListener != null) {
				mOnLoadItemListener.onLoadItem(view, true);
			}
			break;
		// A fling starts load-more at once, without waiting for the list to settle, if the bottom
		// was already visible.
		case SCROLL_STATE_FLING:
			if (onFlingListener != null) {
				onFlingListener.onFling();
			}
			// 如果滚到最后一条&不能加载栏显示
			if (isScrollToBottom && !isLoadingMore) {

				// 正在加载更多
				isLoadingMore = true;

				Log.i(TAG, "加载更多数据");

				// 显示->页脚
				footerView.setPadding(0, 0, 0, 0);
				// 摇到->底部
				RefreshListView.this.setSelection(this.getCount());

				// 加载更多的监听
				if (mOnLoadMoreListener != null) {
					mOnLoadMoreListener.onLoadingMore();
				}

			}
			if (mOnLoadItemListener != null) {
				mOnLoadItemListener.onLoadItem(view, true);
			}
			break;

		}
	}

	/**
	 * Positions include the header and footer rows: with one header, ten items and one footer,
	 * totalItemCount is 12, so the bottom is flagged only when position 11 is the last visible
	 * one.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItemPosition = firstVisibleItem;

		// firstVisibleItem->表示第一个条目索引,固定表示法
		// visibleItemCount->表示一个屏幕中有多少个条目
		// totalItemCount->表示总共有多少个条目

		// 条件判断,如果最后一个可见条目索引 == 条目总数 -1 -> 滚动到->底部
		if (this.getLastVisiblePosition() == (totalItemCount - 1)) {
			// 滚到底部.
			isScrollToBottom = true;
		} else {
			// 没有滚到底部
			isScrollToBottom = false;
		}
	}

	public void setOnFlingListener(OnFlingListener onFlingListener) {
		this.onFlingListener = onFlingListener;
	}

	/**
	 * 调用,设置刷新监听器.要么->设置刷新监听器,要么->设置加载更多的监听. 两者都可以.
	 */
	public void setOnRefreshListener(OnRefreshListener mOnRefershListener) {
		this.mOnRefershListener = mOnRefershListener;
		// Registering is what enables pulling; nothing in this class turns it off again.
		isRefreshable = true;
	}

	/**
	 * 调用,设置刷新监听器.要么->设置刷新监听器,要么->设置加载更多的监听. 两者都可以.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		this.mOnLoadMoreListener = mOnLoadMoreListener;
		// Likewise enables load-more and, with it, the scroll-state callbacks to the fling and
		// item-load listeners.
		isLoadMoreable = true;
	}

	public void setOnLoadItemListener(OnLoadItemListener mOnLoadItemListener) {
		this.mOnLoadItemListener = mOnLoadItemListener;
	}

	/**
	 * 
	 * 隐藏头布局
	 */
	public void hideHeaderView() {
		// 隐藏头部
		headerView.setPadding(0, 0 - headerViewHeight, 0, 0);

		// 下拉刷新
		currentState = DOWN_PULL_REFRESH;

		// 控件(xml)->视图. ----.xml 中控件.----
		// 箭头显示
		ivArrow.setVisibility(View.VISIBLE);
		// 进度条隐藏
		mProgressBar.setVisibility(View.GONE);

		// 状态->更改
		tvState.setText(getResources().getString(
				ResourceRegistry
						.getResourceId("R.string.refresh_release_text")));

		// 设置刷新日期文本(时间)
		tvLastUpdateTime.setText(getResources().getString(
				ResourceRegistry
						.getResourceId("R.string.refresh_last_text"))
				+ getLastUpdateTime());
	}

	/**
	 * 刷新结束,隐藏头布局
	 */
	public void onRefreshComplete() {
		// Clearing this flag re-enables pull gestures and scroll-state handling; the rest matches
		// hideHeaderView, which leaves the flag as it is.
		isRefreshing = false;
		// 隐藏头部
		headerView.setPadding(0, 0 - headerViewHeight, 0, 0);

		// 下拉刷新
		currentState = DOWN_PULL_REFRESH;

		// 控件(xml)->视图. ----.xml 中控件.----
		// 箭头显示
		ivArrow.setVisibility(View.VISIBLE);
		// 进度条隐藏
		mProgressBar.setVisibility(View.GONE);

		// 状态->更改
		tvState.setText(getResources().getString(
				ResourceRegistry
						.getResourceId("R.string.refresh_release_text")));
		// 设置刷新日期文本(时间)
		tvLastUpdateTime.setText(getResources().getString(
				ResourceRegistry
						.getResourceId("R.string.refresh_last_text"))
				+ getLastUpdateTime());
	}

	/**
	 * 关于刷新的回调
	 */
	private void onRefresh() {
		// Raises the busy flag that blocks pulls and load-more until onRefreshComplete clears it.
		if (mOnRefershListener != null) {
			mOnRefershListener.onRefresh();
			isRefreshing = true;
		}
	}

	/**
	 * 隐藏加载更多
	 */
	public void hideFooterView() {
		// 隐藏页脚
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		// 让加载更多恢复正常, 滚动到底部可以显示
		isLoadingMore = false;
	}

}
