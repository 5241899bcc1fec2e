/*
 * List whose header row, hidden by a negative top padding, is pulled into view by dragging down at
 * the top of the list. onTouchEvent moves through PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
 * and DONE, and changeHeaderView redraws the header for each state. Releasing past the header
 * height calls the refresh listener. The host must forward onScroll so that firstItemIndex is
 * current, and must call onRefreshComplete when its refresh ends, because no touch leaves
 * REFRESHING.
 */
package com.cyvavia.kule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavia.kule.R;

/**
 * 下拉刷新列表：头部为第 0 项，下拉超过头部高度后松开即刷新。
 * 列表的滚动监听由各页面自己设置，页面须把 onScroll/onScrollStateChanged 转给本类。
 */
public class PullToRefreshListView extends ListView {
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// 头部移动距离与手指移动距离之比为 1/RATIO
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Natural header height, measured once in the constructor; DONE sets the top padding to minus
	 * this value so the header is hidden exactly.
	 */
	private int headContentHeight;

	private int state = DONE;
	private int firstItemIndex = 0;
	/**
	 * True while a start Y for the current pull is held in startY.
	 */
	private boolean isRecored = false;
	private int startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured before the list lays the header out, because its height is needed to hide it
		// right away.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added as a non-selectable header, so it is list position 0 and a firstItemIndex of 0
		// means the top of the list is showing.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 头部状态只随触摸改变，滚动状态变化无需处理
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A start point is taken only when the list is at its top.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表未在顶部时不下拉，回到顶部后从当前位置重新计起
			if (firstItemIndex != 0 && state == DONE) {
				isRecored = false;
				break;
			}
			if (!isRecored) {
				isRecored = true;
				startY = y;
			}
			if (state != REFRESHING && isRecored) {
				// The header moves one third as far as the finger. With a 60 px header, a 120 px
				// drag gives pulled 40 and PULL_TO_REFRESH, and a 180 px drag gives pulled 60 and
				// RELEASE_TO_REFRESH.
				int pulled = (y - startY) / RATIO;
				if (pulled <= 0) {
					// Pushing back above the start point hides the header again.
					if (state != DONE) {
						state = DONE;
						changeHeaderView();
					}
				} else {
					int newState = pulled >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (newState != state) {
						state = newState;
						changeHeaderView();
					}
					// Keeps the header row at the top while its padding tracks the pull: with a 60
					// px header, pulled 20 gives padding -40 and pulled 90 gives +30.
					setSelection(0);
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing short of the threshold hides the header; releasing past it starts the
			// refresh with the header held at full height.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				onRefresh();
			}
			isRecored = false;
			break;
		}
		// Every event is also passed to ListView, so normal scrolling and item taps keep working.
		return super.onTouchEvent(event);
	}

	// 按当前状态更新头部
	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero padding shows the header at exactly its natural height while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/** 不经下拉直接刷新（显示刷新中并回调 onRefresh） */
	public void clickRefresh() {
		// Scrolls to the header first so that the refreshing state is visible.
		setSelection(0);
		state = REFRESHING;
		changeHeaderView();
		onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 刷新完成：收起头部并显示更新时间 */
	public void onRefreshComplete(String lastUpdated) {
		// Calling this while no refresh runs still hides the header and updates the label.
		lastUpdatedTextView.setText(lastUpdated);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		state = DONE;
		changeHeaderView();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
