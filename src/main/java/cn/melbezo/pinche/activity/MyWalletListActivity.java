/*
 * Shows one of four paged wallet record lists, chosen by the integer "type" in the launch bundle:
 * 1 income, 2 outgoing, 4 withdrawals, 5 refunds. initData sets the title, list styling and
 * adapter for that type and fires the first page request. The list's refresh listener reissues the
 * request from offset 0, and load-more reissues it from the current offset. Each success callback
 * shares mStartIndex, mTotal and the backing list with showListViewAfterGetData, which decides
 * whether the load-more footer stays. Types 1, 2 and 5 share mTrades and the trade query, while
 * type 4 uses mInfos and the withdrawal query.
 */
package cn.melbezo.pinche.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.AccountTrade;
import cn.melbezo.pinche.beans.AccountWithdraw;
import cn.melbezo.pinche.beans.array.AccountTradeList;
import cn.melbezo.pinche.beans.array.AccountWithdrawList;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.SizeUtils;
import cn.melbezo.pinche.view.PincheListView;
import cn.melbezo.pinche.view.adapter.MyWalletAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyWalletListActivity extends BaseActivity implements
		View.OnClickListener {

	PincheListView mWithdrawList;
	MyWalletAdapter mAdapter;
	/**
	 * Backs the type 4 adapter; success callbacks clear it and append to it in place.
	 */
	List<AccountWithdraw> mInfos = new ArrayList<AccountWithdraw>();
	/**
	 * Trade rows shared by types 1, 2 and 5; mType is set once per screen, so rows of different
	 * types never mix here.
	 */
	List<AccountTrade> mTrades = new ArrayList<AccountTrade>();
	/**
	 * Offset of the next page to request; it advances by the number of rows each response actually
	 * returned, not by mPageSize.
	 */
	private int mStartIndex = 0;
	private int mPageSize = 10;
	/**
	 * Record count reported by the last response; it is compared against mStartIndex to decide
	 * whether more pages remain.
	 */
	private int mTotal = 0;
	/**
	 * List kind from the launch bundle; a missing key gives 0, which matches no case, so nothing
	 * is configured or requested.
	 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mType must be read before initData switches on it.
		getArgs();
		setView(R.layout.activity_withdraw_list);
		mWithdrawList = (PincheListView) findViewById(R.id.pl_withdraw);
		mWithdrawList.setSelector(R.color.transparent);

		initData();
	}

	private void getArgs() {
		Bundle args = getBundle();
		if (args != null) {
			mType = args.getInt("type");
		}
	}

    @Override
    public void initView(){
        mWithdrawList = (PincheListView) findViewById(R.id.pl_withdraw);
        mWithdrawList.setonRefreshListener(new PincheListView.OnRefreshListener() {
			@Override
			public void onRequestLatest() {
				// Refresh restarts at offset 0, so the next successful response clears the list
				// before appending.
				mStartIndex = 0;
				switch (mType) {
				case 1:
					reqGetIncomeList();
					break;
				case 2:
					reqGetOutgoingList();
					break;
				case 4:
					reqGetWithdrawList();
					break;
				case 5:
					reqGetTotalRefundList();
					break;
				default:
					break;
				}
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps mStartIndex, so the request continues right after the rows
				// already shown.
				switch (mType) {
				case 1:
					reqGetIncomeList();
					break;
				case 2:
					reqGetOutgoingList();
					break;
				case 4:
					reqGetWithdrawList();
					break;
				case 5:
					reqGetTotalRefundList();
					break;
				default:
					break;
				}
			}
		});
    }

	public void initData() {
		switch (mType) {
		case 1:
			getTextTitle().setText("收入记录");
			// A no-argument ColorDrawable is transparent, so the 15dp divider becomes an empty gap
			// between rows; types 2 and 5 repeat the same styling.
			mWithdrawList.setDivider(new ColorDrawable());
			mWithdrawList.setDividerHeight(SizeUtils.dp2px(getActivity(), 15f));
			mWithdrawList.setPadding(SizeUtils.dp2px(getActivity(), 15f), 0,
					SizeUtils.dp2px(getActivity(), 15f), 0);
			
			mWithdrawList.setFooterDividersEnabled(true);
			mWithdrawList.setHeaderDividersEnabled(true);
			
			mAdapter = new MyWalletAdapter<AccountTrade>(this, mTrades);
			mWithdrawList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			reqGetIncomeList();
			break;
		case 2:
			getTextTitle().setText("支出记录");
			mWithdrawList.setDivider(new ColorDrawable());
			mWithdrawList.setDividerHeight(SizeUtils.dp2px(getActivity(), 15f));
			mWithdrawList.setPadding(SizeUtils.dp2px(getActivity(), 15f), 0,
					SizeUtils.dp2px(getActivity(), 15f), 0);
			
			mWithdrawList.setFooterDividersEnabled(true);
			mWithdrawList.setHeaderDividersEnabled(true);
			
			mAdapter = new MyWalletAdapter<AccountTrade>(this, mTrades);
			mWithdrawList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			reqGetOutgoingList();
			break;
		case 4:
			getTextTitle().setText("提现记录");
			// The withdrawal list keeps the default divider and padding.
			mAdapter = new MyWalletAdapter<AccountWithdraw>(this, mInfos);
			mWithdrawList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			reqGetWithdrawList();
			break;
		case 5:
			getTextTitle().setText("退款记录");
			mWithdrawList.setDivider(new ColorDrawable());
			mWithdrawList.setDividerHeight(SizeUtils.dp2px(getActivity(), 15f));
			mWithdrawList.setPadding(SizeUtils.dp2px(getActivity(), 15f), 0,
					SizeUtils.dp2px(getActivity(), 15f), 0);
			
			mWithdrawList.setFooterDividersEnabled(true);
			mWithdrawList.setHeaderDividersEnabled(true);
			
			mAdapter = new MyWalletAdapter<AccountTrade>(this, mTrades);
			mWithdrawList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			reqGetTotalRefundList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
	}

	private void reqGetWithdrawList() {
		ApiObjectRequest<AccountWithdrawList> request = RequestFactory
				.creatQueryWithdrawRequest(mStartIndex, mPageSize);
		request.setListener(new ApiRequest.ApiRequestListener<AccountWithdrawList>() {
            @Override
            public void onRequestSuccess(AccountWithdrawList response) {
				if (response != null) {
					// mTotal is updated even when the list field is null, so the footer decision
					// below always uses the newest total.
					mTotal = response.total;
				}
				if (response != null && response.withdrawList != null) {
					// Only the first page replaces earlier rows; later pages append.
					if (mStartIndex == 0) mInfos.clear();
					mInfos.addAll(response.withdrawList);
					mAdapter.notifyDataSetChanged();
					// Example with mPageSize 10 and a total of 23: the offset goes 0, 10, 20, 23,
					// and the footer disappears after the third page.
					mStartIndex += response.withdrawList.size();
					showListViewAfterGetData();
				} else {
					showListViewAfterGetData();
				}
				// Checked after every success, so the empty view also appears when the server
				// returns no list at all.
				if (mInfos.size() <= 0) {
					showEmptyView("暂无提现记录", R.drawable.withdraw_icon);
				}

			}

            @Override
            public void onRequestError(EDJError error) {
				// A failure neither advances mStartIndex nor touches the list, so a later
				// load-more asks for the same page.
				showEmptyView("网络异常，请返回重试", R.drawable.nonetwork_icon);

			}
		});
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}

	// Hides the footer once every record has been loaded
	private void showListViewAfterGetData() {
		// Ends both the load-more and the refresh indicator, whichever one triggered this page.
		mWithdrawList.finishFootView();
		mWithdrawList.onRefreshComplete();

		// This also holds when the total is 0, so an empty list shows no footer.
		if (mStartIndex >= mTotal) {
			mWithdrawList.removeFootView();
		} else {
			mWithdrawList.addFootView();
		}
	}

	private void reqGetIncomeList() {
		ApiObjectRequest<AccountTradeList> request = RequestFactory
				.creatQueryTradeRequest(mType, mStartIndex, mPageSize);
		request.setListener(new ApiRequest.ApiRequestListener<AccountTradeList>() {
            @Override
            public void onRequestSuccess(AccountTradeList response) {
				if (response != null) {
					mTotal = response.total;
				}
				if (response != null && response.tradeList != null) {
					if (mStartIndex == 0) mTrades.clear();
					mTrades.addAll(response.tradeList);
					mAdapter.notifyDataSetChanged();
					mStartIndex += response.tradeList.size();
					showListViewAfterGetData();
				} else {
					showListViewAfterGetData();
				}
				if (mTrades.size() <= 0) {
					showEmptyView("暂无收入记录", R.drawable.income_icon);
				}

			}

            @Override
            public void onRequestError(EDJError error) {
				showEmptyView("网络异常，请返回重试", R.drawable.nonetwork_icon);

			}
		});
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

	}

	private void reqGetOutgoingList() {
		ApiObjectRequest<AccountTradeList> request = RequestFactory
				.creatQueryTradeRequest(mType, mStartIndex, mPageSize);
		request.setListener(new ApiRequest.ApiRequestListener<AccountTradeList>() {
            @Override
            public void onRequestSuccess(AccountTradeList response) {
				if (response != null) {
					mTotal = response.total;
				}
				if (response != null && response.tradeList != null) {
					if (mStartIndex == 0) mTrades.clear();
					mTrades.addAll(response.tradeList);
					mAdapter.notifyDataSetChanged();
					mStartIndex += response.tradeList.size();
					showListViewAfterGetData();
					// Unlike the other handlers, this one shows the empty view only when the
					// response carried a list.
					if (mTrades.size() <= 0) {
						showEmptyView("暂无支出记录", R.drawable.expend_icon);
					}
				} else {
					showListViewAfterGetData();
				}

			}

            @Override
            public void onRequestError(EDJError error) {
				showEmptyView("网络异常，请返回重试", R.drawable.nonetwork_icon);

			}
		});
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

	}

	private void reqGetTotalRefundList() {
		ApiObjectRequest<AccountTradeList> request = RequestFactory
				.creatQueryTradeRequest(mType, mStartIndex, mPageSize);
		request.setListener(new ApiRequest.ApiRequestListener<AccountTradeList>() {
            @Override
            public void onRequestSuccess(AccountTradeList response) {
				if (response != null) {
					mTotal = response.total;
				}
				if (response != null && response.tradeList != null) {
					if (mStartIndex == 0) mTrades.clear();
					mTrades.addAll(response.tradeList);
					mAdapter.notifyDataSetChanged();
					mStartIndex += response.tradeList.size();
					showListViewAfterGetData();
				} else {
					showListViewAfterGetData();
				}
				if(mTrades.size()<=0){
					showEmptyView("暂无退款记录", R.drawable.income_icon);
				}
			}

            @Override
            public void onRequestError(EDJError error) {
				showEmptyView("网络异常，请返回重试", R.drawable.nonetwork_icon);

			}
		});
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}

}
