/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven by a small state
 * machine in mState. onTouchEvent moves the header by changing its top padding and walks mState
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and setState keeps the arrow,
 * spinner and tip text in step. onScrollStateChanged and the footer's click both go through
 * loadMore, which checks mFootAdded, mLoadingMore and REFRESHING. The owner reports back through
 * onRefreshComplete and finishFootView, addFootView or removeFootView, which reset the state that
 * the next gesture or load checks.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melbezo.pinche.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的列表
 * The refresh header is the list's first header view (not selectable) and is hidden by a negative
 * top padding. Pulling down at the top of the list past the header's height and releasing calls
 * onRequestLatest; the header stays open until onRefreshComplete.
 * The load-more footer is added when the list is created. Scrolling to its row or tapping it calls
 * onLoadMore once; another load waits for finishFootView, addFootView or removeFootView.
 */
public class PincheListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * States of the refresh header; setState is the only place that changes mState, and it also
	 * updates the header widgets.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** Finger distance divided by this gives how far the header opens. */
	private static final int RATIO = 3;

	private View mHeadView;
	private ImageView mArrowImage;
	private ProgressBar mHeadProgress;
	private TextView mTipsText;
	private TextView mLastUpdatedText;
	/**
	 * Measured height of the header, fixed at init; the top padding runs from -mHeadHeight
	 * (hidden) to 0 (fully shown), and above 0 while pulling further.
	 */
	private int mHeadHeight;
	private int mState = DONE;
	private boolean mSupportRefresh = true;
	/**
	 * mRecording is true while a gesture is tracked with the first row visible; mStartY is the y
	 * where tracking began.
	 */
	private boolean mRecording = false;
	private int mStartY;

	private View mFootView;
	private ProgressBar mFootProgress;
	private TextView mFootText;
	private boolean mFootAdded = false;
	/**
	 * Set while a load-more is outstanding; it blocks further loads until finishFootView or
	 * removeFootView clears it.
	 */
	private boolean mLoadingMore = false;

	private OnRefreshListener mRefreshListener;

	public PincheListView(Context context) {
		super(context);
		init(context);
	}

	public PincheListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PincheListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.refresh_list_head, null);
		mArrowImage = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsText = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedText = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not attached yet, so it is measured with unspecified specs to get its
		// natural height before it is hidden.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// A negative top padding equal to the height pushes the header's content out of view while
		// it stays the list's first row.
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		setState(DONE);
		// Added as not selectable, so the header row cannot be clicked or selected as an item.
		addHeaderView(mHeadView, null, false);

		mFootView = inflater.inflate(R.layout.refresh_list_footer, null);
		mFootProgress = (ProgressBar) mFootView.findViewById(R.id.refresh_list_footer_progressbar);
		mFootText = (TextView) mFootView.findViewById(R.id.refresh_list_footer_text);
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// addFootView also calls finishFootView, so the footer starts with its idle text and the
		// spinner hidden.
		addFootView();

		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * false takes the refresh header out of the list, so pulling does nothing.
	 */
	public void setSupportdRefresh(boolean support) {
		// Repeat calls are ignored, so the header is never added twice or removed when absent.
		if (support == mSupportRefresh) {
			return;
		}
		mSupportRefresh = support;
		if (support) {
			addHeaderView(mHeadView, null, false);
		} else {
			removeHeaderView(mHeadView);
		}
	}

	/**
	 * Closes the refresh header and stamps the update time.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		// The time uses the MM-dd HH:mm pattern, so it carries no year.
		mLastUpdatedText.setText(getContext().getString(R.string.app_list_header_refresh_last_update,
				new SimpleDateFormat("MM-dd HH:mm").format(new Date())));
	}

	/**
	 * Puts the footer back (if it was removed) in its "load more" state.
	 */
	public void addFootView() {
		if (!mFootAdded) {
			addFooterView(mFootView, null, false);
			mFootAdded = true;
		}
		finishFootView();
	}

	/**
	 * Takes the footer away, which stops load-more until addFootView.
	 */
	public void removeFootView() {
		if (mFootAdded) {
			removeFooterView(mFootView);
			mFootAdded = false;
		}
		// Clears the loading flag as well, so a load that was pending when the footer went away
		// does not block the next one after addFootView.
		mLoadingMore = false;
	}

	/**
	 * Ends the current load: the footer shows "load more" again and can start the next one.
	 */
	public void finishFootView() {
		mLoadingMore = false;
		mFootProgress.setVisibility(View.GONE);
		mFootText.setText(R.string.app_list_footer_more);
	}

	protected boolean isFootAdded() {
		return mFootAdded;
	}

	private void loadMore() {
		// A load cannot start without a footer, while one is pending, or during a pull refresh;
		// this also stops repeated idle scroll events at the bottom from asking for the same page
		// twice.
		if (!mFootAdded || mLoadingMore || mState == REFRESHING) {
			return;
		}
		mLoadingMore = true;
		mFootProgress.setVisibility(View.VISIBLE);
		mFootText.setText(R.string.app_list_footer_loading);
		onLoadMore();
	}

	/**
	 * Called once per load-more; subclasses may ask for the next page another way.
	 */
	protected void onLoadMore() {
		if (mRefreshListener != null) {
			mRefreshListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so getCount() - 1 is the footer while it
		// is added; the load starts once scrolling stops with that row visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or with refresh turned off, gestures go straight to the ListView.
		if (mSupportRefresh && mState != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only when the header row is the first visible position, meaning
				// the list is at its top.
				if (getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that starts lower in the list begins tracking when the top comes into
				// view, with mStartY taken at that moment, so the header does not jump open.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				if (mRecording) {
					// Dividing by RATIO damps the pull. With a 60 px header, a 240 px drag gives
					// offset 80, padding 20 and RELEASE_TO_REFRESH; a 90 px drag gives offset 30,
					// padding -30 and PULL_TO_REFRESH.
					int offset = (y - mStartY) / RATIO;
					if (offset > 0) {
						mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
						setState(offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (mState != DONE) {
						mHeadView.setPadding(0, -mHeadHeight, 0, 0);
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release past the threshold pins the header fully open at padding 0 and asks
				// the listener for new data. mState stays REFRESHING, which stops header tracking
				// and load-more, until onRefreshComplete.
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mHeadView.setPadding(0, 0, 0, 0);
					if (mRefreshListener != null) {
						mRefreshListener.onRequestLatest();
					}
				} else if (mState == PULL_TO_REFRESH) {
					// A release short of the threshold snaps the header closed without a request.
					setState(DONE);
					mHeadView.setPadding(0, -mHeadHeight, 0, 0);
				}
				mRecording = false;
				break;
			default:
				break;
			}
		}
		// The event always reaches ListView, so scrolling and clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			mArrowImage.setVisibility(View.VISIBLE);
			// The arrow turns 180 degrees once the release threshold is passed, and back to 0 in
			// the default branch.
			mArrowImage.setRotation(180);
			mHeadProgress.setVisibility(View.GONE);
			mTipsText.setText(R.string.app_list_header_refresh_up);
			break;
		case REFRESHING:
			mArrowImage.setVisibility(View.GONE);
			mHeadProgress.setVisibility(View.VISIBLE);
			mTipsText.setText(R.string.app_list_header_refreshing);
			break;
		// DONE and PULL_TO_REFRESH share this look.
		default:
			mArrowImage.setVisibility(View.VISIBLE);
			mArrowImage.setRotation(0);
			mHeadProgress.setVisibility(View.GONE);
			mTipsText.setText(R.string.app_list_header_refresh_down);
			break;
		}
	}

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRequestLatest();

		/** 加载更多 */
		void onLoadMore();
	}
}
