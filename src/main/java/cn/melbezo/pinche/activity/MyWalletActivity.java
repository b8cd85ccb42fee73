/*
 * Shows the driver's wallet: the balance and four totals loaded by the account request, with each
 * total opening a list page filtered by a type code. The withdraw button opens the withdraw page
 * with the balance, but a check status other than 2 gets a dialog instead. The check comes from
 * the copy cached in CustomerManager, or is fetched when none is cached. The account request is
 * sent from onCreate and again from every onResume, and its result or failure sets how the
 * withdraw button looks and whether it is enabled.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.Account;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.view.MyWalletItemView;
import cn.melbezo.pinche.view.SelectDialog;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private MyWalletItemView mWithdrawView, mIncomeView,
			mOutgoingView, mRefundView;
	private Button mWithDrawBtn;
	private TextView mTotalBalance;
	private ImageView mCashIcon;
	/**
	 * Balance as an int, filled by the account request and passed to the withdraw page; it is 0
	 * until the first response.
	 */
	private int mBalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTextTitle().setText("我的钱包");
		setView(R.layout.activity_my_wallet);
		
		reqGetMyWallet();
	}

	@Override
	protected void initView(){
		super.initView();
		
		mWithDrawBtn= (Button) findViewById(R.id.btn_account_withdraw);
		mWithdrawView = (MyWalletItemView) findViewById(R.id.mw_has_withdraw);
		findViewById(R.id.btn_account_recharge).setOnClickListener(this);
		findViewById(R.id.btn_account_withdraw).setOnClickListener(this);
		
		mTotalBalance = (TextView) findViewById(R.id.tv_account_balance);
		mCashIcon = (ImageView) findViewById(R.id.iv_cash_icon);
		mWithdrawView.setOnClickListener(this);
		
		mRefundView = (MyWalletItemView) findViewById(R.id.mw_total_refund);
		mRefundView.setOnClickListener(this);
		mRefundView.setMoneyColorGreen();
		
		mOutgoingView = (MyWalletItemView) findViewById(R.id.mw_has_outgoing);
		mOutgoingView.setOnClickListener(this);
		
		mIncomeView = (MyWalletItemView) findViewById(R.id.mw_has_income);
		mIncomeView.setOnClickListener(this);
		mIncomeView.setMoneyColorGreen();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The list page receives a type code: 1 for income, 2 for outgoing, 5 for refund, 4 for
		// withdrawn.
		case R.id.mw_has_income: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			jumpPage(MyWalletListActivity.class, bundle);
			break;
 		}
		case R.id.mw_has_outgoing: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			jumpPage(MyWalletListActivity.class, bundle);
			break;
		}
		case R.id.mw_total_refund: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 5);
			jumpPage(MyWalletListActivity.class, bundle);
			break;
		}
		case R.id.mw_has_withdraw: {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 4);
			jumpPage(MyWalletListActivity.class, bundle);
			break;
		}
		case R.id.btn_account_recharge:
			jumpPage(DriverDetailActivity.class);
			break;
		case R.id.btn_account_withdraw: {
			// A cached check is used directly. Otherwise one is fetched and checkForWithdraw runs
			// on its response.
			DriverCheck driverCheck = CustomerManager.instance().getDriverCheck();
			if (driverCheck != null) {
				checkForWithdraw(driverCheck);
			} else {
				reqGetDriverCheck();
			}
		}
			break;
		default:
			break;
		}
	}
	
	// only drivers whose check passed (status 2) may withdraw
	private void checkForWithdraw(DriverCheck check) {
		// A null check skips the dialog and opens the withdraw page, just as status 2 does.
		if (check != null && check.status != 2) {
			final SelectDialog selectDialog = new SelectDialog(getActivity());
			selectDialog.showTitleWithMessage("", "只有认证车主才能提现哦");
			selectDialog.setNegativeButton("联系客服", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The negative button starts a phone call intent to a fixed number, then
					// closes the dialog.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					selectDialog.dismiss();
				}
			});
			
			selectDialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectDialog.dismiss();
				}
			});
			
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("balance", mBalance);
			jumpPage(WithdrawActivity.class, bundle);
		}
	}
	
	private void reqGetDriverCheck() {
		showWaiting();
		ApiObjectRequest<DriverCheck> request = 
				RequestFactory.creatGetDriverCheck();
		request.setListener(new ApiRequest.ApiRequestListener<DriverCheck>() {

			@Override
			public void onRequestSuccess(DriverCheck response) {
				hideWaiting();
				checkForWithdraw(response);
			}

			@Override
			public void onRequestError(EDJError error) {
				// On failure the withdraw button is disabled. It stays so until a later wallet
				// response with a non-zero balance enables it.
				hideWaiting();
				mWithDrawBtn.setEnabled(false);
				AppInfo.showToast(getActivity(), "抱歉，只有认证车主才能提现哦");
			}
		});
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}
	
	private void reqGetMyWallet() {
		ApiObjectRequest<Account> request = 
				RequestFactory.creatGetAccountRequest();
		request.setListener(new ApiRequest.ApiRequestListener<Account>() {

			@Override
			public void onRequestSuccess(Account response) {
				if (response != null) {
					// Each amount is cast to int before display, so any fractional part is
					// dropped.
					mWithdrawView.setMoneyValue((int)response.totalWithdraw);
					mIncomeView.setMoneyValue((int)response.totalIncome);
					mOutgoingView.setMoneyValue((int)response.totalExpense);					
					mRefundView.setMoneyValue((int)response.totalRefund);
					Logger.d("totalExpensive = " + response.totalExpense);
					mTotalBalance.setText((int)response.balance + "");
					mBalance = (int) response.balance;
					mCashIcon.setVisibility(View.VISIBLE);
					// Only a balance of exactly 0 disables withdrawing; any other value, negative
					// included, enables it.
					if (mBalance == 0) {
						mWithDrawBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
						mWithDrawBtn.setEnabled(false);
					} else {
						mWithDrawBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green));
						mWithDrawBtn.setEnabled(true);
					}
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				// Every figure shows the -/- placeholder, and withdrawing stays blocked while the
				// account is unknown.
				mCashIcon.setVisibility(View.GONE);
				mWithdrawView.setMoneyValue("-/-");
				mIncomeView.setMoneyValue("-/-");
				mOutgoingView.setMoneyValue("-/-");
				mTotalBalance.setText("-/-");
				mRefundView.setMoneyValue("-/-");
				mWithDrawBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
				mWithDrawBtn.setEnabled(false);
			}
		});
		
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, including the first, which follows the request already sent from
		// onCreate.
		reqGetMyWallet();
	}
}
