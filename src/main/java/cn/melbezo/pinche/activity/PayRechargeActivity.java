/*
 * Shows how a carpool order's price splits between a coupon, the account balance and an Alipay
 * payment, then submits the payment. onCreate requests the coupon list, reads the order when the
 * intent action is "carpoolAmount", and draws the coupon and cached account. The account is
 * fetched again in onResume. The coupon response, the account response and a returned coupon
 * selection each redraw the coupon, and the two responses also redo the split. adaptAccount reads
 * carpoolAmount and targetCoupon, so adaptOrder and adaptCoupon must run before it. A submit
 * returns type 1, which hands a key to Alipay with its result coming back through handler, or type
 * 2 for balance-only payment.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melbezo.pinche.AppConstant;
import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.Account;
import cn.melbezo.pinche.beans.Coupon;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.beans.array.CouponList;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.PayMentManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.AliPayResult;
import cn.melbezo.pinche.utils.Logger;

import java.util.List;

import org.json.JSONObject;

public class PayRechargeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set only when the intent action is "carpoolAmount". reqPayOrder and the Alipay success
	 * branch read its id.
	 */
	private PassengerOrder order;
	TextView tx_totalbalance;

	// 账户余额
	private float accountBalance;
	/**
	 * Parsed from the order's string amount. It stays 0 when no order was passed, so the split
	 * then starts from 0.
	 */
	private float carpoolAmount;
	private Account mAccount;

	private RadioButton radio_needalipay;
	// 是否需要支付宝付款
	private boolean isNeedAliPay = false;
	/**
	 * Comes from CustomerManager.getTargetCoupon. It is null when the customer has no coupons or
	 * no target is chosen. Both adaptAccount and reqPayOrder read it.
	 */
	private Coupon targetCoupon;

	/**
	 * Request code for the CouponActivity selection screen. onActivityResult matches it so that
	 * only a returned selection refreshes the coupon.
	 */
	private final static int requestCode_select = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The coupon list is requested first. Its success callback redraws the coupon and, once an
		// account is known, the amounts.
		reqGetCouponList();
		setView(R.layout.activity_recharge);
		getTextTitle().setText("支付");

		String action = this.getIntent().getAction();
		// The order bundle is read only for this action. Other launches show amounts based on a
		// zero fare.
		if (!TextUtils.isEmpty(action) && action.equals("carpoolAmount")) {
			order = (PassengerOrder) getBundle().get("order");
			adaptOrder(order);
		}

		// adaptCoupon must run before adaptAccount, because the split uses targetCoupon.
		adaptCoupon();
		// Shows the cached account at once. onResume fetches a fresh one and redraws.
		mAccount = CustomerManager.instance().getAccount();
		if (mAccount != null) {
			adaptAccount(mAccount);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the balance is redrawn after a payment or top-up
		// made elsewhere.
		reqGetAccount();
	}

	/**
	 * With no coupons the label turns grey and its listener is cleared, and btn_select_coupon is
	 * left as it was. Otherwise both branches attach the same launcher for CouponActivity in
	 * select mode. Only the label text and background differ.
	 */
	private void adaptCoupon() {
		List<Coupon> coupons = CustomerManager.instance().getCustomerCoupons();
		TextView tx_coupon = (TextView) findViewById(R.id.tx_coupon);

		if (coupons == null || coupons.isEmpty()) {
			targetCoupon = null;
			tx_coupon.setText(" 无优惠券 ");
			tx_coupon.setBackgroundResource(R.drawable.couponmoneygrey_icon);
			tx_coupon.setOnClickListener(null);
			return;
		}

		// The list can be non-empty while no target coupon is returned. That case falls to the
		// grey "无优惠券" branch below.
		targetCoupon = CustomerManager.instance().getTargetCoupon();

		if (targetCoupon != null) {
			tx_coupon.setText(" " + targetCoupon.name + " ");
			tx_coupon.setBackgroundResource(R.drawable.couponmoney_icon);

			findViewById(R.id.btn_select_coupon).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									CouponActivity.class);
							intent.putExtra("select", true);
							startActivityForResult(intent, requestCode_select);
						}
					});
		} else {
			targetCoupon = null;
			tx_coupon.setText(" 无优惠券 ");
			tx_coupon.setBackgroundResource(R.drawable.couponmoneygrey_icon);
			findViewById(R.id.btn_select_coupon).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									CouponActivity.class);
							intent.putExtra("select", true);
							startActivityForResult(intent, requestCode_select);
						}
					});
		}
	}

	private void adaptOrder(PassengerOrder order) {
		tx_totalbalance.setText(order.carpoolAmount);
		// Float.valueOf needs a numeric string here, for example "25.5" gives 25.5f.
		carpoolAmount = Float.valueOf(order.carpoolAmount);
		// 设置拼车金额到界面
		tx_totalbalance.setText(order.carpoolAmount + "元");
	}

	/**
	 * Splits the fare. With no coupon, the need is the fare. A TYPE_TONGCHENGJUAN coupon sets the
	 * need to the coupon price. Any other coupon subtracts its price, floored at 0. The balance
	 * then covers what it can. For example, fare 30, other-type coupon 10 and balance 15 give need
	 * 20, balance part 15, Alipay 5, and isNeedAliPay true.
	 */
	public void adaptAccount(Account account) {
		TextView tx_kkbalance = (TextView) findViewById(R.id.tx_kkbalance);
		TextView tx_need_pay = (TextView) findViewById(R.id.tx_need_pay);

		accountBalance = (float) account.balance;

		float needPay;
		if (targetCoupon == null) {
			needPay = carpoolAmount;
		} else {
			if (targetCoupon.type == Coupon.TYPE_TONGCHENGJUAN) {
				needPay = (float) targetCoupon.price;
			} else {
				float couponPay = (float) targetCoupon.price;
				if (carpoolAmount > couponPay) {
					needPay = carpoolAmount - couponPay;
				} else {
					needPay = 0;
				}
			}
		}

		float balancePay;

		// With balance 50 and need 20, the balance pays 20 and the Alipay part becomes 0.
		if (accountBalance >= needPay) {
			balancePay = needPay;
			needPay = 0;
			isNeedAliPay = false;
		} else {
			balancePay = accountBalance;
			// A negative balance is not subtracted, so the whole need stays for Alipay. For
			// example, balance -5 and need 20 leave 20 to pay. balancePay starts at -5 and is
			// clamped to 0 below.
			needPay = needPay - (accountBalance >= 0 ? accountBalance : 0);
			// Set back to false above when a later refresh covers the full amount.
			isNeedAliPay = true;
		}

		if (balancePay < 0) {
			balancePay = 0;
		}

		tx_kkbalance.setText(balancePay + "元(账户余额" + accountBalance + "元)");
		tx_need_pay.setText(needPay + "元");

		// The radio only shows the computed choice. It is disabled so the user cannot change it.
		radio_needalipay.setChecked(isNeedAliPay);
		radio_needalipay.setEnabled(false);
		// The row gets the grey background only when no Alipay part remains.
		if (!isNeedAliPay) {
			findViewById(R.id.layout_needalipay).setBackgroundColor(
					getResources().getColor(R.color.colord));
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// adaptOrder and adaptAccount use these views, so they must be bound before those methods
		// are called.
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tx_totalbalance = (TextView) findViewById(R.id.tx_totalbalance);
		radio_needalipay = (RadioButton) findViewById(R.id.radio_needalipay);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit: {
			reqPayOrder();
		}
			break;

		}
	}

	/**
	 * Receives the Alipay result string posted by PayMentManager and parses it with AliPayResult.
	 * Only status "9000" counts as success. On success it refreshes coupons and account, returns
	 * the orderId extra with RESULT_OK and closes. Any other status shows the result text if there
	 * is any. Exceptions are only printed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AppConstant.PAY_ZHIFUBAO_SUCCESS: {
				try {
					AliPayResult aliPayResult = new AliPayResult((String) msg.obj);
					Logger.d("PAY", "===AliPayResult" + aliPayResult.getResult());
					if (aliPayResult.getStaus().equals("9000")) {
						AppInfo.showToast(getActivity(), "支付成功");
						CustomerManager.instance().reqCustomerCoupons();
						CustomerManager.instance().reqGetAccount();
						Intent in = new Intent();
						Bundle bd = new Bundle();
						bd.putString("orderId", order.id);
						in.putExtras(bd);
						setResult(RESULT_OK, in);
						finish();
					} else {
						if (!TextUtils.isEmpty(aliPayResult.getResult())) {
							AppInfo.showToast(getActivity(),
									aliPayResult.getResult());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		}
	};

	/**
	 * Sends the order id with the chosen coupon code, or "" when no coupon is chosen. On success
	 * it first drops that coupon from the cached list, so other screens stop offering it. The loop
	 * stops at the first match, so the list is not walked further after it changes. A response
	 * type other than 1 or 2 only hides the waiting view. Any JSON error shows "支付失败".
	 */
	private void reqPayOrder() {
		final String couponCode;
		if (targetCoupon == null)
			couponCode = "";
		else
			couponCode = targetCoupon.couponCode;

		showWaiting();
		ApiJsonRequest request = RequestFactory.creatPayOrderRequest(order.id,
				couponCode);
		request.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object Response) {
				hideWaiting();
				JSONObject jsonObj = (JSONObject) Response;
				try {
					// 删除成功的优惠券
					List<Coupon> coupons = CustomerManager.instance()
							.getCustomerCoupons();
					if (coupons != null) {
						for (int i = 0; i < coupons.size(); i++) {
							Coupon coupon = coupons.get(i);
							if (coupon.couponCode.equals(couponCode)) {
								coupons.remove(coupon);
								break;
							}
						}
					}

					int type = jsonObj.getInt("type");
					// 支付宝支付
					if (type == 1) {
						String alipayScrectKey = jsonObj
								.getString("screctKey");
						PayMentManager.payWithZhifubao(alipayScrectKey, handler);
					}
					// 余额支付
					if (type == 2) {
						CustomerManager.instance().reqCustomerCoupons();
						CustomerManager.instance().reqGetAccount();
						// Balance-only payment returns RESULT_OK without the orderId extra that
						// the Alipay path adds.
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					AppInfo.showToast(getActivity(), "支付失败");
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
	}

	/**
	 * On failure the amounts already shown stay unchanged. On success the cached mAccount is
	 * replaced so that later coupon refreshes use it.
	 */
	private void reqGetAccount() {
		ApiObjectRequest<Account> request = RequestFactory
				.creatGetAccountRequest();
		request.setListener(new ApiRequest.ApiRequestListener<Account>() {

			@Override
			public void onRequestSuccess(Account response) {
				mAccount = response;
				adaptAccount(response);
			}

			@Override
			public void onRequestError(EDJError error) {
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
	}

	/**
	 * On success a non-null list replaces the cached coupons. The coupon row and, when an account
	 * is known, the amounts are then redrawn. Errors are ignored.
	 */
	private void reqGetCouponList() {
		ApiObjectRequest<CouponList> request = RequestFactory
				.creatGetCouponListRequest(String.valueOf(0),
						String.valueOf(10));

		request.setListener(new ApiRequest.ApiRequestListener<CouponList>() {
			@Override
			public void onRequestSuccess(CouponList response) {
				if (response != null && response.couponList != null) {
					CustomerManager.instance().setCustomerCoupons(
							response.couponList);
				}
				adaptCoupon();
				if (mAccount != null) {
					adaptAccount(mAccount);
				}
			}

			@Override
			public void onRequestError(EDJError error) {

			}
		});

		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == PayRechargeActivity.requestCode_select) {
			// Only the coupon row is redrawn here. The amounts are recomputed when onResume's
			// account fetch returns.
			adaptCoupon();
		}
	}
}
