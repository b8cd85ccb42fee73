/*
 * Shows and edits the customer profile: name with an honorific, career, avatar, and home and work
 * addresses, with links to the avatar, name and job pages. Values come from CustomerManager's
 * cached Customer in onCreate and again in onAccountProfileUpdate. Address results arriving in
 * onGetAddress update the label at once and send a save request. That request's success callback
 * writes the matching fields back into the cached Customer. Career changes return through
 * onActivityResult from CustomerJobSelectActivity. When CustomerManager.mGuideType is the driver
 * or passenger type, a next-step button continues the guide flow; pressing back or choosing a
 * commute period resets it to typeNone.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.AddressBase;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectDialog;

public class CustomerInfoActivity extends AddressBase implements View.OnClickListener, AccountManagerListener {
	TextView tx_head;
	TextView mJobText;
	TextView mHomeAddressText;
	TextView mCompanyAddressText;
	TextView mCheckText;

	ImageView mHeadView;

	/**
	 * Hold the last picked home and work addresses; they start as empty Address objects in
	 * onCreate and are nulled on logout.
	 */
	Address mStartAddress;
	Address mEndAddress;

	/**
	 * Serve as request codes for the address picker and the job page, and also as the type that
	 * tells reqSaveCustomer's callback which cached fields to overwrite.
	 */
	private static final int HOME_ADDRESS_CODE = 1;
	private static final int WORK_ADDRESS_CODE = 2;
	private static final int CAREER_CODE = 3;

	public static final int REQUEST_CODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_customerinfo);
		CustomerManager.instance().addListener(this);
		getTextTitle().setText("个人资料");

		mStartAddress = new Address();
		mEndAddress = new Address();
		// Name, career and avatar are filled first, then the addresses; any blank cached value
		// leaves the layout's text in place.
		adaptCustomerInfo();
		updateAdressInfo();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomerManager.instance().removeListener(this);
	}

	// 设置地址
	private void updateAdressInfo() {
		Customer customer = CustomerManager.instance().getCustomer();
		TextView tx_yname = (TextView) findViewById(R.id.tx_yname);
		// With no cached customer, both address labels keep their current text.
		if (customer != null) {
			setViewText(customer.homeAddress, mHomeAddressText);
			setViewText(customer.workAddress, mCompanyAddressText);
		}
	}

	// 设置客户端信息
	private void adaptCustomerInfo() {
		Customer customer = CustomerManager.instance().getCustomer();
		TextView tx_yname = (TextView) findViewById(R.id.tx_yname);
		if (customer != null) {
			if (customer.name != null) {
				// Any sex value other than 2 gets 先生, e.g. name "X" with sex 2 shows "X女士", and
				// with sex 1 "X先生". A null name leaves the label untouched.
				String name = customer.name + (customer.sex == 2 ? "女士" : "先生");
				setViewText(name, tx_yname);
			}

			setViewText(customer.career, mJobText);
			Util.showHeadImage(mHeadView, tx_head, customer.avatar, customer.name, customer.sex);
		}
	}

	/**
	 * Null or empty text is ignored, so a value that became empty does not blank a label that
	 * already shows something.
	 */
	private void setViewText(String text, TextView view) {
		if (!TextUtils.isEmpty(text)) {
			view.setText(text);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		tx_head = (TextView) findViewById(R.id.tx_head);
		mJobText = (TextView) findViewById(R.id.tv_job);
		mHomeAddressText = (TextView) findViewById(R.id.tv_home_address);
		mCompanyAddressText = (TextView) findViewById(R.id.tv_company_address);

		mHeadView = (ImageView) findViewById(R.id.img_head);
		// The default picture is a placeholder until adaptCustomerInfo calls Util.showHeadImage
		// with the cached avatar.
		mHeadView.setImageBitmap(Util.convertHeadPicture(BitmapFactory.decodeResource(getResources(), R.drawable.default_pic)));

		findViewById(R.id.img_edit_head).setOnClickListener(this);
		findViewById(R.id.btn_editname).setOnClickListener(this);
		findViewById(R.id.ll_home_address).setOnClickListener(this);
		findViewById(R.id.ll_company_address).setOnClickListener(this);
		findViewById(R.id.ll_job_select).setOnClickListener(this);

		// The next-step button stays hidden unless a driver or passenger guide is in progress.
		if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver || CustomerManager.instance().mGuideType == CustomerManager.typePassenger) {
			findViewById(R.id.btn_stepnext).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_stepnext).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.img_edit_head:
			jumpPage(CustomerHeadSelectActivity.class);
			break;
		case R.id.btn_editname:
			EditCustomerName();
			break;
		case R.id.ll_job_select:
			Bundle bundle = new Bundle();
			// CAREER_CODE travels as "requestCode"; onActivityResult matches the result against
			// the same constant.
			bundle.putInt("requestCode", CAREER_CODE);
			jumpPage(CustomerJobSelectActivity.class, bundle);
			break;
		case R.id.ll_home_address:
			getAddress(HOME_ADDRESS_CODE, "家庭地址");
			break;
		case R.id.ll_company_address:
			getAddress(WORK_ADDRESS_CODE, "公司地址");
			break;
		case R.id.btn_stepnext:
			checkStep();
			break;
		default:
			break;
		}
	}

	// 编辑客户姓名
	private void EditCustomerName() {
		DriverCheck driverCheck = CustomerManager.instance().getDriverCheck();
		// A driver check with status 2 blocks renaming and shows a one-button hint instead of the
		// name editor.
		if (driverCheck != null && driverCheck.status == 2) {
			new SelectDialog(getActivity()).showOnlyOneHintMessage("您已认证车主，不能修改您的姓名");
		} else {
			jumpPage(CustomerEditNameActivity.class);
		}
	}

	private void checkStep() {
		// For the driver guide, a non-empty name is required before the certification page opens.
		// The passenger guide asks for a commute period, and typeNone goes to MainActivity.
		String name = CustomerManager.instance().getCustomer().name;
		if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {
			if (TextUtils.isEmpty(name)) {
				AppInfo.showToast(getActivity(), "您必须先填写称呼");
			} else {
				jumpPage(CarerCertificationActivity.class);
			}
		}

		if (CustomerManager.instance().mGuideType == CustomerManager.typePassenger) {
			dialog();
		}

		if (CustomerManager.instance().mGuideType == CustomerManager.typeNone) {
			jumpPage(MainActivity.class);
		}
	}

	protected void dialog() {
		// The two buttons differ only in the action given to WorkActivity: "gowork" for the
		// negative button and "offwork" for the positive one.
		final SelectDialog dialog = new SelectDialog(CustomerInfoActivity.this);
		dialog.showHintMessage("选择您的拼车时段");
		dialog.setNegativeButton("上班拼车", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), WorkActivity.class);
				intent.setAction("gowork");
				startActivity(intent);
				finish();
				// Resetting after finish ends the guide, so later visits to this page hide the
				// next-step button.
				CustomerManager.instance().mGuideType = CustomerManager.typeNone;
			}
		});
		dialog.setPositiveButton("下班拼车", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getActivity(), WorkActivity.class);
				intent.setAction("offwork");
				startActivity(intent);
				finish();
				CustomerManager.instance().mGuideType = CustomerManager.typeNone;
			}

		});
	}

	@Override
	protected void onGetAddress(Address address, int requestCode) {
		super.onGetAddress(address, requestCode);
		switch (requestCode) {
		case HOME_ADDRESS_CODE:
			if (address != null) {
				// The label changes before the save is confirmed; the cached Customer changes only
				// in the request's success callback.
				mStartAddress = address;
				mHomeAddressText.setText(mStartAddress.getName());
				// Only home values are filled; the work coordinates are 0 and the work address is
				// null, and HOME_ADDRESS_CODE selects the home fields in the callback.
				reqSaveCustomer(null, null, null, null, mStartAddress.getLng(), mStartAddress.getLat(), mStartAddress.getName(), 0, 0, null,
						HOME_ADDRESS_CODE);
			}
			break;
		case WORK_ADDRESS_CODE:
			if (address != null) {
				mEndAddress = address;
				mCompanyAddressText.setText(mEndAddress.getName());
				// Mirrors the home case: the home values are zero or null, and WORK_ADDRESS_CODE
				// selects the work fields.
				reqSaveCustomer(null, null, null, null, 0, 0, null, mEndAddress.getLng(), mEndAddress.getLat(), mEndAddress.getName(),
						WORK_ADDRESS_CODE);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int textRequest, int resultCode, Intent intent) {
		super.onActivityResult(textRequest, resultCode, intent);
		// The result code is compared with CustomerJobSelectActivity.RESULT_OK (1001), the code
		// that page sets after a successful save, not Activity.RESULT_OK.
		if (textRequest == CAREER_CODE && resultCode == CustomerJobSelectActivity.RESULT_OK && intent != null) {
			Customer customer = (Customer) intent.getExtras().getSerializable("customer");
			// Only the label is updated; the job page has already stored the career in
			// CustomerManager.
			mJobText.setText(customer.career);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this page requests a fresh review record.
		CustomerManager.instance().reqCustomerCheck();
	}

	/**
	 * Shows the waiting indicator, builds a save request with a null company and enqueues it. On
	 * success, the final copies of the address or job parameters are written into the cached
	 * Customer according to type, and the Customer is stored again with setCustomer. On error, the
	 * indicator is hidden and the error is shown.
	 */
	private void reqSaveCustomer(String sex, String head, String name, final String job, double homelng, double homelat, final String homeAddress,
			double worklng, double worklat, final String workAddress, final int type) {
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.creatSaveCustomerRequest(sex, head, name, job, homelng, homelat, homeAddress, worklng, worklat,
				workAddress, null);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestSuccess(Object result) {
				Customer customer = CustomerManager.instance().getCustomer();
				switch (type) {
				case HOME_ADDRESS_CODE:
					customer.homeAddress = homeAddress;
					customer.homeLatitude = homelat;
					customer.homeLongitude = homelng;
					break;
				case WORK_ADDRESS_CODE:
					customer.workAddress = workAddress;
					customer.workLatitude = worklat;
					customer.workLongitude = worklng;
					break;
				case CAREER_CODE:
					customer.career = job;
					break;
				default:
					break;
				}
				CustomerManager.instance().setCustomer(customer);
				hideWaiting();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		// The request runs asynchronously; the listener fires later, after this method has
		// returned.
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);

	}

	@Override
	public void onAccountDidLogin(IAccount account) {

	}

	@Override
	public void onAccountDidLogout() {
		// Clears the picked addresses and the job and check labels; mCheckText is never bound in
		// initView, so the null checks keep this from failing.
		mStartAddress = null;
		mEndAddress = null;
		if (mJobText != null) {
			mJobText.setText("");
		}
		if (mCheckText != null) {
			mCheckText.setText("");
		}

	}

	@Override
	public void onAccountProfileUpdate(IAccount arg0) {
		// Refreshes name, career and avatar, but not the address labels.
		adaptCustomerInfo();
	}

	@Override
	public void onNotifyIdentyChange() {

	}

	@Override
	public void onTokenExpired() {

	}

	@Override
	public void onCheckStatusChange() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Resetting on back stops a later visit from showing the guide's next-step button.
		CustomerManager.instance().mGuideType = CustomerManager.typeNone;
	}

}
