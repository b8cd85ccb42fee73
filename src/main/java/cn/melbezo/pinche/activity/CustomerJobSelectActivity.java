/*
 * Lets the user pick a career from a list and enter a company name, then saves both. onCreate
 * fills the career label and company field from the cached Customer. The career row opens
 * SelectListActivity, and the part of the returned name inside parentheses becomes the career
 * label. Save sends both values. On success the cached Customer is updated and passed back in the
 * "customer" extra with result code RESULT_OK before the activity finishes.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;

public class CustomerJobSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to 1001 rather than Activity.RESULT_OK; it is the request code for the list page, the
	 * result code expected from that page and the result code returned to CustomerInfoActivity.
	 */
	public static final int RESULT_OK = 1001;
	private LinearLayout mSelectCareer;
	private TextView mCareerText;
	private EditText mCompanyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_customer_jobselect);
		getTextTitle().setText("选择职业");
		mSelectCareer = (LinearLayout) findViewById(R.id.ll_select_career);
		mSelectCareer.setOnClickListener(this);
		mCareerText=(TextView)findViewById(R.id.tv_career);
		mCompanyEdit=(EditText)findViewById(R.id.et_company);
		showCustomerJob();
	}

	private void showCustomerJob() {
		Customer customer = CustomerManager.instance().getCustomer();
		if (customer != null) {
			if (!TextUtils.isEmpty(customer.career)) {
				// Empty cached values leave the layout's default text.
				mCareerText.setText(customer.career);
			}
			
			if (!TextUtils.isEmpty(customer.company)) {
				mCompanyEdit.setText(customer.company);
			}

		}
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_career:
			// The result comes back to onActivityResult, which accepts it only when both the
			// request and result codes equal RESULT_OK.
			SelectListActivity.show(this, 2, RESULT_OK);
			break;
		case R.id.btn_save:
			// The career is read from the label, so whatever the label shows is sent, whether a
			// list pick, the cached career or the layout's default.
			String career=mCareerText.getText().toString();
			String company=mCompanyEdit.getText().toString();
			// Only career and company are filled; all other fields are null or 0.
			reqSaveCustomer(null, null, null,career, 0, 0, null, 0, 0, null,company);
			break;
		default:
			break;
		}
	}

	private void reqSaveCustomer(String sex, String head, String name, final String job, double homelng, double homelat,
			String homeAddress, double worklng, double worklat, String workAddress,final String company) {
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.creatSaveCustomerRequest(sex, head, name, job, homelng, homelat, homeAddress, worklng, worklat,
				workAddress, company);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestSuccess(Object result) {
				Customer customer = CustomerManager.instance().getCustomer();
				// The cache is updated before the Customer is returned in the "customer" extra;
				// with none cached yet, a new one carries the saved career and company.
				// finish only happens on success, so after an error the user can retry.
				if (customer == null) customer = new Customer();
				customer.company = company;
				customer.career=job;
				CustomerManager.instance().setCustomer(customer);
				Intent intent = new Intent();
				intent.putExtra("customer", customer);
				setResult(RESULT_OK, intent);
				hideWaiting();
				finish();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	@Override
	protected void onActivityResult(int textRequest, int resultCode, Intent intent) {
		super.onActivityResult(textRequest, resultCode, intent);
		if (textRequest == RESULT_OK && resultCode == RESULT_OK) {
			String selectname=intent.getStringExtra("name");
			// 取括号中的职业名称
			if (selectname.indexOf(")")>selectname.indexOf("(")) {
				mCareerText.setText(selectname.substring(selectname.indexOf("(")+1, selectname.indexOf(")")));
			}
		}
	}

}
