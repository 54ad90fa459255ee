/*
 * Wraps one scrolling child between a header and a footer and turns a drag past the child's top or
 * bottom edge into a refresh request. While a child takes the touch, onInterceptTouchEvent watches
 * the moves and hands the gesture to startPull once the finger passes the touch slop towards an
 * edge the content has reached. onTouchEvent then changes the header's top margin, which slides
 * header, content and footer together. On release the state either becomes REFRESHING and the
 * matching listener is called, or reset hides both edges; the owner ends a refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.pelvirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvirex.activities.R;

/**
 * 下拉刷新、上拉加载的容器：包住一个 ListView / ScrollView / WebView。
 * The header sits above the top edge (negative top margin) and the footer below the bottom edge;
 * pulling moves the header margin so that one of them shows.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * IDLE waits for a pull, and PULL_DOWN and PULL_UP last while the finger drags. REFRESHING
	 * lasts from a release past an edge until a completion call; during it no new pull can start,
	 * because startPull is only reached from IDLE.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3;

	private View mHeaderView, mFooterView, mContentView;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText;
	/**
	 * Natural heights, measured once in onFinishInflate; they are the distances a pull must reach
	 * before a release triggers a refresh.
	 */
	private int mHeaderHeight, mFooterHeight;
	private int mTouchSlop;
	/**
	 * Raw screen Y of the last point the pull has consumed; each move adds only the distance from
	 * this value.
	 */
	private float mLastY;
	private int mState = IDLE;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Takes the first XML child as the content before anything is inserted, then adds the header
	 * at index 0 and the footer last, so the order is header, content, footer.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mContentView = getChildAt(0);

		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// A measure spec of 0 is UNSPECIFIED with size 0, so the header reports its natural
		// height.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// Raised by its full height, the header sits just above the visible area until a pull
		// lowers the margin.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// A fixed height, so that the footer keeps its size below the content that fills the view.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	/**
	 * Returns false on ACTION_DOWN so the content receives the gesture; once startPull returns
	 * true, the platform sends the content ACTION_CANCEL and delivers the rest of the gesture to
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mState == IDLE) {
			return startPull(e);
		}
		return false;
	}

	/** Starts a pull when the finger moved far enough towards an edge the content has reached. */
	private boolean startPull(MotionEvent e) {
		float dy = e.getRawY() - mLastY;
		// A downward move (positive dy) starts a pull only if a header listener is set and the
		// content is at its top; an upward move needs a footer listener and the bottom. With a 16
		// px slop, for example, a 10 px move returns false and leaves mLastY alone, so the next
		// move is measured from the ACTION_DOWN point again.
		if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mState = PULL_DOWN;
		} else if (dy < -mTouchSlop && mOnFooterRefreshListener != null && isContentAtBottom()) {
			mState = PULL_UP;
		} else {
			return false;
		}
		// Restarting from this point means the slop distance itself never moves the header.
		mLastY = e.getRawY();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Also reached when the content does not take the touch itself (e.g. an empty list).
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = e.getRawY();
			return true;
		}
		// Handles gestures that no child took, where moves bypass onInterceptTouchEvent; startPull
		// resets mLastY, so this first move adds nothing.
		if (mState == IDLE && e.getAction() == MotionEvent.ACTION_MOVE) {
			startPull(e);
		}
		// IDLE after a failed start, or REFRESHING: the gesture is consumed but nothing moves.
		if (mState != PULL_DOWN && mState != PULL_UP) {
			return true;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half of the finger's move, so the pull feels damped.
			int offset = getHeaderMargin() + mHeaderHeight + (int) ((e.getRawY() - mLastY) / 2);
			mLastY = e.getRawY();
			// Example with a 60 px header at margin -60: a 100 px downward move gives offset 0 +
			// 50 = 50, margin -10 and the pull label; 20 px more gives 60, margin 0 and the
			// release label.
			if (mState == PULL_DOWN) {
				offset = Math.max(offset, 0);
				boolean release = offset >= mHeaderHeight;
				mHeaderText.setText(release ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				mHeaderImage.setImageResource(release ? R.drawable.pulltorefresh_arrow_up
						: R.drawable.pulltorefresh_arrow);
			} else {
				// The offset goes negative here: the content slides up by -offset and the footer
				// appears beneath it, and clamping at 0 keeps the header hidden during an upward
				// pull.
				offset = Math.min(offset, 0);
				boolean release = -offset >= mFooterHeight;
				mFooterText.setText(release ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
				mFooterImage.setImageResource(release ? R.drawable.pulltorefresh_arrow
						: R.drawable.pulltorefresh_arrow_up);
			}
			setHeaderMargin(offset - mHeaderHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// How far the header is lowered; negative while the footer shows.
			int shown = getHeaderMargin() + mHeaderHeight;
			if (mState == PULL_DOWN && shown >= mHeaderHeight) {
				mState = REFRESHING;
				// Margin 0 keeps exactly the whole header in view while refreshing.
				setHeaderMargin(0);
				showRefreshing(mHeaderImage, mHeaderProgress, mHeaderText,
						R.string.pull_to_refresh_refreshing_label);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mState == PULL_UP && -shown >= mFooterHeight) {
				mState = REFRESHING;
				// Shifts everything up by the footer height beyond the hidden header, so the
				// footer rests fully in view; with a 60 px header and a 50 px footer the margin
				// becomes -110.
				setHeaderMargin(-mHeaderHeight - mFooterHeight);
				showRefreshing(mFooterImage, mFooterProgress, mFooterText,
						R.string.pull_to_refresh_footer_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else {
				// A release short of the needed height, including one dragged back past the start,
				// just hides both edges.
				reset();
			}
			return true;
		}
		return true;
	}

	/**
	 * An AdapterView with no laid-out child counts as at the top; otherwise position 0 must be
	 * first and its top no higher than the top padding. Other views use canScrollVertically, and a
	 * missing content view never allows a pull.
	 */
	private boolean isContentAtTop() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View first = list.getChildAt(0);
			return first == null
					|| (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return mContentView != null && !mContentView.canScrollVertically(-1);
	}

	/**
	 * Mirror of isContentAtTop: the last laid-out child must be the adapter's last item and end at
	 * or above the bottom padding.
	 */
	private boolean isContentAtBottom() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContentView;
			View last = list.getChildAt(list.getChildCount() - 1);
			return last == null
					|| (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		return mContentView != null && !mContentView.canScrollVertically(1);
	}

	/**
	 * The header's top margin is the only position this view changes; content and footer follow it
	 * in the linear layout.
	 */
	private int getHeaderMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Setting the params back makes the layout run again with the new margin.
	 */
	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	private void showRefreshing(ImageView image, ProgressBar progress, TextView text, int label) {
		image.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		text.setText(label);
	}

	/** Hides header and footer and puts their labels back. */
	private void reset() {
		mState = IDLE;
		setHeaderMargin(-mHeaderHeight);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setImageResource(R.drawable.pulltorefresh_arrow);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterImage.setImageResource(R.drawable.pulltorefresh_arrow_up);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/**
	 * Both completion calls run the same reset, so either one ends a refresh from either edge.
	 */
	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	/**
	 * A null listener disables pulls in that direction, because startPull checks it.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * Called from onTouchEvent on release, after the state is already REFRESHING and the
	 * refreshing label shows.
	 */
	public static interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public static interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
