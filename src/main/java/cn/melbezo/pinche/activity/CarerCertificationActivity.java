/*
 * Shows and collects the details needed to certify a car owner: name, car model, plate number,
 * licence pictures and car photos. initView builds the status banner from CustomerManager's
 * DriverCheck and fills the pictures, model and plate from stored data. onResume refreshes the
 * submitted labels and the name. Three buttons open editors for a result (1 model, 2 plate, 3
 * licence pictures), and onActivityResult writes their results back. The chosen model id and plate
 * are kept as TextView tags, which submit reads. The activity listens to CustomerManager from
 * onCreate to onDestroy and refetches the DriverCheck on a status change.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.CarModel;
import cn.melbezo.pinche.beans.CheckStatus;
import cn.melbezo.pinche.beans.DriverCar;
import cn.melbezo.pinche.beans.DriverCarCheck;
import cn.melbezo.pinche.beans.DriverCarCheckStatus;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.view.SelectDialog;

public class CarerCertificationActivity extends BaseActivity implements
		View.OnClickListener, AccountManagerListener {

	/**
	 * Licence picture values. They start from CustomerManager's cache, are replaced by the
	 * DriverCheck's values when those are non-empty, and are replaced again by the MyPaperActivity
	 * result.
	 */
	String dlicensePicture = "";
	String vlicensePicture = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeListener in onDestroy, so callbacks arrive only while this activity
		// exists.
		CustomerManager.instance().addListener(this);
		getTextTitle().setText("基本信息");
		setView(R.layout.activity_carcertification);
	}

	@Override
	protected void initView() {
		super.initView();

		mCheckText = (TextView) findViewById(R.id.tv_check_info);
		findViewById(R.id.btn_driver_certificate).setOnClickListener(this);
		findViewById(R.id.btn_name).setOnClickListener(this);
		findViewById(R.id.btn_cartype).setOnClickListener(this);
		findViewById(R.id.btn_driver_pic).setOnClickListener(this);
		findViewById(R.id.btn_carnum).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		dlicensePicture = CustomerManager.instance()
				.getCachedDlicensePicture();
		vlicensePicture = CustomerManager.instance()
				.getCachedVlicensePicture();

		DriverCheck driverCheck = CustomerManager.instance().getDriverCheck();
		TextView tv_check = (TextView) findViewById(R.id.tv_check);
		LinearLayout check_info = (LinearLayout) findViewById(R.id.check_info);
		View ico_check_info = findViewById(R.id.ico_check_info);

		// A missing check and status 0 both mean nothing has been submitted yet.
		if (driverCheck == null || (driverCheck != null && driverCheck.status == 0)) {

			ico_check_info.setBackgroundResource(R.drawable.hintorange_icon);
			tv_check.setTextColor(getResources().getColor(R.color.orange_normal));

			tv_check.setText("尚未提交资料\n认证车主需要您提交：驾驶本、行驶本及车型、车牌号信息");
			check_info.setBackgroundColor(getResources().getColor(R.color.fff3cb));
		} else {
			ico_check_info.setBackgroundResource(R.drawable.hintorange_icon);
			tv_check.setTextColor(getResources().getColor(R.color.orange_normal));
			check_info.setBackgroundColor(getResources().getColor(R.color.fff3cb));

			// Every status starts from the orange style. 1 means in review, 2 means approved, and
			// 3 means rejected and appends the reviewer's opinion. Any other status keeps the
			// orange style with the layout's own text.
			switch (driverCheck.status) {
			case 1:
				tv_check.setText("资料审核中\n我们会在48小时内为您处理，请耐心等待");
				break;
			case 2:
				tv_check.setText("审核已通过\n欢迎加入KK拼车，快去接单吧");
				ico_check_info.setBackgroundResource(R.drawable.success_icon);
				tv_check.setTextColor(getResources().getColor(R.color.green_normal));
				check_info.setBackgroundColor(getResources().getColor(R.color.e3f3e9));
				// Once approved, the name, model and plate can no longer be changed and submit
				// disappears. The licence and car photo buttons stay enabled.
				findViewById(R.id.btn_submit).setVisibility(View.GONE);
				findViewById(R.id.btn_cartype).setEnabled(false);
				findViewById(R.id.btn_carnum).setEnabled(false);
				findViewById(R.id.btn_name).setEnabled(false);
				break;
			case 3:
				tv_check.setText("审核失败\n" + driverCheck.opinion);
				break;
			}
		}

		// Non-empty server values take precedence over the cached pictures.
		if (driverCheck != null) {
			if (!TextUtils.isEmpty(driverCheck.dlicensePicture))
				dlicensePicture = driverCheck.dlicensePicture;
			if (!TextUtils.isEmpty(driverCheck.vlicensePicture))
				vlicensePicture = driverCheck.vlicensePicture;
		}

		CustomerManager.instance().getCustomer();
		CarModel carModel = CustomerManager.instance().getCarModel();
		showCarModel(carModel);
		showCarnumber();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time an editor screen returns, so the labels and name reflect
		// CustomerManager's current values.
		showCheckStatus();
		showDriverCarCheckStatus();

		Customer customer = CustomerManager.instance().getCustomer();
		if (customer != null) {
			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			tv_name.setText(customer.name);
		}
	}

	TextView mCheckText;

	/**
	 * Counts as submitted when either picture is non-empty; e.g. a driving licence alone is enough
	 * to show the green submitted label.
	 */
	private void showCheckStatus() {
		if (TextUtils.isEmpty(dlicensePicture)
				&& TextUtils.isEmpty(vlicensePicture)) {
			mCheckText.setTextColor(getResources().getColor(R.color.c999));
			mCheckText.setText("未提交");
		} else {
			mCheckText.setText("已提交");
			mCheckText.setTextColor(getResources().getColor(
					R.color.green_normal));
		}
	}

	/**
	 * The label text comes from DriverCarCheckStatus and its color from CheckStatus, both chosen
	 * by the same status value.
	 */
	private void showDriverCarCheckStatus() {
		TextView tv_drivercar_check_info = (TextView) findViewById(R.id.tv_drivercar_check_info);
		DriverCarCheck check = CustomerManager.instance().getDriverCarCheck();
		if (check != null) {
			tv_drivercar_check_info.setText(DriverCarCheckStatus.valueOf(check.status).getStatus());
			tv_drivercar_check_info.setTextColor(getResources().getColor(CheckStatus.getCheckDriverColorId(check.status)));
		} else {
			tv_drivercar_check_info.setTextColor(getResources().getColor(R.color.c999));
			tv_drivercar_check_info.setText("未提交");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_name:
			jumpPage(CustomerEditNameActivity.class);
			break;
		case R.id.btn_cartype:
			Intent intent = new Intent(getActivity(),
					CarTypeSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_carnum:
			Intent intent2 = new Intent(getActivity(),
					CarNumberActivity.class);
			startActivityForResult(intent2, 2);
			break;

		case R.id.btn_driver_certificate:
			Intent intent3 = new Intent(getActivity(),
					MyPaperActivity.class);
			startActivityForResult(intent3, 3);
			break;
		case R.id.btn_driver_pic:
			jumpPage(CarPicActivity.class);
			break;
		case R.id.btn_submit:
			CustomerManager.instance().getCustomer();

			// The tag, not the displayed text, is what gets sent. It is set by showCarModel,
			// showCarnumber or onActivityResult.
			TextView tx_carModel = (TextView) findViewById(R.id.tv_car_type);
			String carModel = (String) tx_carModel.getTag();

			TextView tv_car_num = (TextView) findViewById(R.id.tv_car_num);
			String carnum = (String) tv_car_num.getTag();

			// Both a model id and a plate are required; the licence pictures are sent even when
			// empty.
			if (TextUtils.isEmpty(carModel) || TextUtils.isEmpty(carnum)) {
				dialogIncomplete();
				break;
			}
			reqCommitDriverCheck(carModel, carnum, dlicensePicture,
					vlicensePicture);
			break;

		default:
			break;
		}
	}

	private void dialogIncomplete() {

		new SelectDialog(getActivity()).showTwoMessageWithOneButton(
				"提交失败", "请完整填写相关审核资料");

	}



	@Override
	public void onAccountDidLogin(IAccount account) {
	}

	@Override
	public void onAccountDidLogout() {
	}

	@Override
	public void onAccountProfileUpdate(IAccount account) {
	}

	@Override
	public void onNotifyIdentyChange() {
	}

	@Override
	public void onTokenExpired() {
	}

	@Override
	public void onCheckStatusChange() {
		// Only refreshes the stored DriverCheck; this screen's banner is not redrawn here.
		getDriverCheck();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomerManager.instance().removeListener(this);
	}

	/**
	 * A null response leaves CustomerManager's stored check unchanged. The waiting indicator is
	 * hidden on success and on error.
	 */
	private void getDriverCheck() {
		showWaiting();
		ApiObjectRequest<DriverCheck> request = RequestFactory
				.creatGetDriverCheck();
		request.setListener(new ApiRequest.ApiRequestListener<DriverCheck>() {

			@Override
			public void onRequestSuccess(DriverCheck t) {
				hideWaiting();
				if (t != null)
					CustomerManager.instance().setDriverCheck(t);
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
			}
		});
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				CarModel carModel = (CarModel) data
						.getSerializableExtra("carmodel");
				TextView tx_carModel = (TextView) findViewById(R.id.tv_car_type);
				if (carModel != null) {
					tx_carModel.setText(carModel.name);
					// The id is stored as a string because submit reads the tag back with a String
					// cast.
					tx_carModel.setTag(String.valueOf(carModel.id));
				}

			}

			if (requestCode == 2) {
				String number = data.getStringExtra("carnumber");
				TextView tv_car_num = (TextView) findViewById(R.id.tv_car_num);
				// Spaces pad only the displayed text; e.g. a plate "ABC123" shows as " ABC123 "
				// while the tag keeps "ABC123" for submit.
				tv_car_num.setText(" " + number + " ");
				tv_car_num.setTag(number);
			}
			if (requestCode == 3) {
				// Both values are replaced, and then the submitted label is recomputed from them.
				dlicensePicture = data.getStringExtra("pic1");
				vlicensePicture = data.getStringExtra("pic2");
				showCheckStatus();
			}
		}

	}

	/**
	 * Sources are applied in order and a later non-empty one overrides: the stored car model
	 * first, then the driver check's model, then the driver car's.
	 */
	private void showCarModel(CarModel carModel) {
		TextView tx_carModel = (TextView) findViewById(R.id.tv_car_type);
		if (carModel != null) {
			tx_carModel.setText(carModel.name);
			tx_carModel.setTag(String.valueOf(carModel.id));
		}

		DriverCheck check = CustomerManager.instance().getDriverCheck();
		if (check != null) {
			if (!TextUtils.isEmpty(check.modelName)) {
				tx_carModel.setText(check.modelName);
				tx_carModel.setTag(check.modelId);
			}
		}

		DriverCar driverCar = CustomerManager.instance().getDriverCar();
		if (driverCar != null) {
			if (!TextUtils.isEmpty(driverCar.modelName)) {
				tx_carModel.setText(driverCar.modelName);
				tx_carModel.setTag(driverCar.modelId);
			}
		}

	}

	/**
	 * The order is the reverse of showCarModel. The driver car's plate wins, and the check's plate
	 * is only a fallback. With neither, this method leaves the view and its tag untouched.
	 */
	private void showCarnumber() {
		TextView tv_car_num = (TextView) findViewById(R.id.tv_car_num);
		DriverCar driverCar = CustomerManager.instance().getDriverCar();
		if (driverCar != null && !TextUtils.isEmpty(driverCar.plateNumber)) {
			tv_car_num.setText(" " + driverCar.plateNumber + " ");
			tv_car_num.setTag(driverCar.plateNumber);
		} else {
			DriverCheck check = CustomerManager.instance().getDriverCheck();
			if (check != null && !TextUtils.isEmpty(check.plateNumber)) {
				tv_car_num.setText(" " + check.plateNumber + " ");
				tv_car_num.setTag(check.plateNumber);
			}
		}

	}

	/**
	 * Sends the model id, plate and both pictures. On success it either moves on in the guide or
	 * shows a confirmation dialog whose button finishes the activity. Either way the waiting
	 * indicator is hidden and CustomerManager is asked to reload the driver check, so its status
	 * reflects the new submission. On error the request's error is shown.
	 */
	private void reqCommitDriverCheck(String modelId, String plateNumber,
			String dlicensePicture, String vlicensePicture) {
		showWaiting();

		ApiJsonRequest apiRequest = RequestFactory.creatCommitDriverCheck(
				modelId, plateNumber, dlicensePicture, vlicensePicture);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestSuccess(Object t) {
				// In the car owner's guide the car photos come next.
				if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {
					jumpPage(CarPicActivity.class);
					finish();
				} else {
				final SelectDialog selectDialog = new SelectDialog(
						getActivity());
				selectDialog.showTwoMessageWithOneButton("提交成功",
						"我们将在48小时内进行审核，请耐心等待",new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								finish();
							}
						});
				}
				hideWaiting();
				CustomerManager.instance().reqDriverCheck();

			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
}
