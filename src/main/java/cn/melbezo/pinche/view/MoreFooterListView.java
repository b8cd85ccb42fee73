/*
 * Adds page counting on top of PincheListView: the owner requests pages through
 * LoadCallback.loadRequest and reports each result back with loadSuccess or loadFailure. Those
 * calls are forwarded to the same callback after the footer and the page number have been updated.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * 只带"加载更多"的分页列表（没有下拉刷新）
 * Uses PincheListView's footer. The owner reports each page it shows with loadSuccess (after the
 * rows are in the adapter) or loadFailure, and takes the footer away with removeFooterView on the
 * last page. Pages are numbered from 0: a page that fills the whole list is page 0 and puts the
 * footer back, any other page follows the last one; the footer asks for the page after it.
 */
public class MoreFooterListView extends PincheListView {

	private LoadCallback mLoadCallback;
	/** Index of the last page shown. */
	private int mPageNo = 0;
	/** Set by removeFooterView until the current message is handled, so loadSuccess keeps it off. */
	private boolean mFooterJustRemoved = false;

	public MoreFooterListView(Context context) {
		super(context);
		init();
	}

	public MoreFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Refresh is off, and the footer stays hidden until the first page arrives through
		// loadSuccess.
		setSupportdRefresh(false);
		removeFootView();
	}

	public void setLoadCallback(LoadCallback callback) {
		mLoadCallback = callback;
	}

	@Override
	protected void onLoadMore() {
		if (mLoadCallback != null) {
			mLoadCallback.loadRequest(mPageNo + 1);
		}
	}

	/**
	 * @param itemCount rows on the page just added
	 */
	public void loadSuccess(int itemCount) {
		// A first page of 10 rows on an empty list gives a row count of 10, so it becomes page 0
		// and the footer returns. A second page of 10 makes the count 20, so mPageNo becomes 1 and
		// the next request asks for page 2.
		if (getRowCount() == itemCount) {
			// The list holds only this page: a new search, so paging starts over.
			mPageNo = 0;
			if (!mFooterJustRemoved) {
				addFootView();
			}
		} else {
			mPageNo++;
		}
		finishFootView();
		if (mLoadCallback != null) {
			mLoadCallback.loadSuccess(itemCount);
		}
	}

	/**
	 * The page number is not advanced, so the next load-more asks for the same page again.
	 */
	public void loadFailure(String error) {
		finishFootView();
		if (mLoadCallback != null) {
			mLoadCallback.loadFailure(error);
		}
	}

	/**
	 * No more pages: the footer goes away until a new first page arrives.
	 */
	public void removeFooterView() {
		removeFootView();
		mFooterJustRemoved = true;
		post(new Runnable() {
			@Override
			public void run() {
				mFooterJustRemoved = false;
			}
		});
	}

	private int getRowCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		// The adapter counts header and footer views too, so they are subtracted to leave only the
		// data rows.
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	public interface LoadCallback {
		void loadSuccess(int itemCount);

		void loadRequest(int pageNo);

		void loadFailure(String error);
	}
}
