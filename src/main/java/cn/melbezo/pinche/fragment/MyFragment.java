/*
 * Shows the signed-in user's account page: name with a sex-based suffix, phone, head image and
 * driver-certification status, all read from the shared CustomerManager state. init() binds the
 * views. adaptCustomer() redraws them on resume, on switching to the page and on profile updates.
 * onResume also fetches the customer from the network, stores it in CustomerManager, preloads the
 * avatar and redraws when that load finishes. The fragment registers itself as an account listener
 * in onCreate and removes itself in onDestroy. Clicks other than settings require a login.
 */
package cn.melbezo.pinche.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.CarerCertificationActivity;
import cn.melbezo.pinche.activity.CouponActivity;
import cn.melbezo.pinche.activity.CustomerInfoActivity;
import cn.melbezo.pinche.activity.MyWalletActivity;
import cn.melbezo.pinche.activity.SettingActivity;
import cn.melbezo.pinche.base.BaseFragment;
import cn.melbezo.pinche.beans.CheckStatus;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.melbezo.pinche.utils.Util;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class MyFragment extends BaseFragment implements View.OnClickListener,
		AccountManagerListener {

	/**
	 * Holds the certification status text, written both from the cached check in adaptCustomer()
	 * and from each getDriverCheck() response.
	 */
	TextView mCheckText;
	ImageView mHeadView;
	TextView tx_name;
	TextView tx_phone;
	TextView tx_head;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent the root view's layout_* attributes from the XML are ignored, and the
		// container sizes the view itself.
		return inflater.inflate(R.layout.fragment_my, null);
	}

	@Override
	public void init() {
		super.init();
		mHeadView = (ImageView) findViewById(R.id.img_head);
		// Shows the default picture from the start, before any customer data or avatar is
		// available.
		mHeadView.setImageBitmap(Util.convertHeadPicture(BitmapFactory
				.decodeResource(getResources(), R.drawable.default_pic)));
		mCheckText = (TextView) findViewById(R.id.tv_check_info);
		tx_name = (TextView) findViewById(R.id.tx_name);
		tx_phone = (TextView) findViewById(R.id.tx_phone);
		tx_head = (TextView) findViewById(R.id.tx_head);
		// All clickable views send their clicks to onClick(), which dispatches on the view id.
		findViewById(R.id.img_edit_head).setOnClickListener(this);
		findViewById(R.id.btn_myset).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_mycoupon).setOnClickListener(this);
		findViewById(R.id.btn_carinfo).setOnClickListener(this);
		findViewById(R.id.ll_my_wallet).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Redraws from cached state first. The network refresh runs only when a customer is
		// already cached, so a logged-out user causes no customer request.
		adaptCustomer();

		if (CustomerManager.instance().getCustomer() != null) {
			getCustomerInfo();
		}

	}

	@Override
	public void onClick(View v) {
		// Settings is handled before the login check, so it opens even when no one is logged in.
		switch (v.getId()) {

		case R.id.btn_myset:
			jumpPage(SettingActivity.class);
			return;
		}

		// Every other click needs a login; a logged-out user is sent to the login page and no
		// target page opens.
		if (!CustomerManager.instance().isCustomerLogin()) {
			CustomerManager.instance().goLogInPage();
			return;
		}
		switch (v.getId()) {
		case R.id.img_edit_head:
			jumpPage(CustomerInfoActivity.class);
			break;
		case R.id.btn_carinfo:
			jumpPage(CarerCertificationActivity.class);
			break;
		case R.id.ll_my_wallet:
			jumpPage(MyWalletActivity.class);
			break;
		case R.id.btn_mycoupon:
			jumpPage(CouponActivity.class);
			break;
		}
	}

	@Override
	public void onSwitchToShow() {
		super.onSwitchToShow();
		// The title bar belongs to the base fragment and is shared, so this page sets its own
		// title and hides the right button and the switch each time it is shown.
		getBtnRight().setVisibility(View.INVISIBLE);
		getSwitch().setVisibility(View.GONE);
		getTextTittle().setText("我的");
		adaptCustomer();
		CustomerManager.instance().reqDriverCheck();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with removeListener in onDestroy, so the manager stops calling into this fragment
		// once it is destroyed.
		CustomerManager.instance().addListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		CustomerManager.instance().removeListener(this);
	}

	/**
	 * Returns early until init() has bound the views, since resume, show and listener callbacks
	 * can arrive before that, and once the fragment is detached, when getResources() throws.
	 */
	private void adaptCustomer() {
		if (tx_name == null || !isAdded()) {
			return;
		}
		// Every redraw enqueues a fresh check request. Its response can overwrite mCheckText
		// later, after the cached status set below.
		getDriverCheck();

		ImageView img_head = (ImageView) findViewById(R.id.img_head);
		// Resets to the default picture so a logged-out state or a missing avatar never keeps a
		// previous user's image.
		img_head.setImageBitmap(Util.convertHeadPicture(BitmapFactory
				.decodeResource(getResources(), R.drawable.default_pic)));
		tx_head.setText("");
		if (CustomerManager.instance().getCustomer() != null) {

			Customer mCustomer = CustomerManager.instance().getCustomer();

			String sex = "先生";
			// Only sex == 2 picks the second suffix; 0, 1 or any other value keeps the first. A
			// null or empty name leaves just the suffix.
			if (mCustomer.sex == 2) {
				sex = "女士";
			}
			String name = TextUtils.isEmpty(mCustomer.name) ? "" : mCustomer.name;
			tx_name.setText(name + sex);
			
			Util.showHeadImage(img_head, tx_head, mCustomer.avatar,
					mCustomer.name, mCustomer.sex);

			// The phone text is only overwritten when a phone is known, so otherwise it keeps its
			// earlier value.
			if (CustomerManager.instance().getPhone() != null) {
				tx_phone.setText(CustomerManager.instance().getPhone());
			}
		} 
		
		DriverCheck mDriverCheck = CustomerManager.instance().getDriverCheck();
		// A null cached check means nothing has been submitted yet, shown in grey with a fixed
		// label.
		if (mDriverCheck != null) {
			mCheckText.setText(CheckStatus.valueOf(mDriverCheck.status)
					.getStatus());
			mCheckText.setTextColor(getResources().getColor(
					CheckStatus.getCheckDriverColorId(mDriverCheck.status)));
		} else {
			mCheckText.setTextColor(getResources().getColor(R.color.c999));
			mCheckText.setText("未提交");
		}
	}

	@Override
	public void onAccountDidLogin(IAccount iAccount) {

	}

	@Override
	public void onAccountDidLogout() {
		// Only the name and check status are cleared. The phone and head image keep their values
		// until adaptCustomer() runs again. Nothing to clear before init() has bound the views.
		if (tx_name == null) {
			return;
		}
		tx_name.setText("");
		mCheckText.setText("");
	}

	@Override
	public void onAccountProfileUpdate(IAccount iAccount) {
		adaptCustomer();
	}

	@Override
	public void onNotifyIdentyChange() {

	}

	@Override
	public void onTokenExpired() {

	}

	@Override
	public void onCheckStatusChange() {
		// Status changes trigger a new request rather than reading the cached check.
		getDriverCheck();
	}

	private void getCustomerInfo() {
		ApiObjectRequest<Customer> apiRequest = RequestFactory
				.creatGetCustomerRequest();
		apiRequest.setListener(new ApiRequest.ApiRequestListener<Customer>() {
			@Override
			public void onRequestSuccess(final Customer response) {
				// The response is stored as received, before the null check.
				CustomerManager.instance().setCustomer(response);
				if (response != null) {
					// The avatar is loaded only to warm the image cache; the page is redrawn only
					// when loading completes. On failure nothing is redrawn, so the new data
					// appears at the next adaptCustomer() call.
					ImageLoader.getInstance().loadImage(
							response.avatar, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									adaptCustomer();
								}
							});
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				// Errors of type EDJApiError stay silent; any other error shows a long toast about
				// the network connection.
				if (!(error instanceof EDJApiError)) {
					Toast.makeText(getActivity(), "网络连接失败，请检查网络是否连接正确",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}
	
	private void getDriverCheck() {
		ApiObjectRequest<DriverCheck> request = RequestFactory
				.creatGetDriverCheck();
		request.setListener(new ApiRequest.ApiRequestListener<DriverCheck>() {

			@Override
			public void onRequestSuccess(DriverCheck response) {
				// The check is stored even after the fragment has been left; only its views are skipped.
				if (response != null) {
					CustomerManager.instance().setDriverCheck(response);
					if (!isAdded()) {
						return;
					}
					mCheckText.setText(CheckStatus.valueOf(response.status)
							.getStatus());
					mCheckText.setTextColor(getResources().getColor(
							CheckStatus.getCheckDriverColorId(response.status)));
				}
			}

			@Override
			public void onRequestError(EDJError error) {
			}
		});
		CustomerAppProxy.getProxy().getNetworkManager()
				.enqueueRequest(request);
	}

}
