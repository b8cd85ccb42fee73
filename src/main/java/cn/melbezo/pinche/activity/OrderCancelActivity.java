/*
 * Lets a passenger cancel the PassengerOrder passed in the launch bundle under "order", by picking
 * one of two fixed reasons or typing their own. onCreate binds the views and a length watcher on
 * the custom-reason box, then getArgs reads the order and, by its status, shows one of two cancel
 * forms. Each form's submit button sends reqCancelOrder with the order id and the reason. On
 * success the activity returns RESULT_OK and finishes; on error it shows the error and stays open.
 * The click handlers read order, so getArgs must have set it first.
 */
package cn.melbezo.pinche.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.OrderBase;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.utils.Util;

/**
 * 取消订单界面
 * 
 */
public class OrderCancelActivity extends OrderBase implements View.OnClickListener {
	RadioGroup radioGroup;
	RadioButton mReasonRadio1;
	RadioButton mReasonRadio2;
	RadioButton mReasonRadio3;
	EditText mCancelReasonEdit;
	TextView mMessageNumText;
	FrameLayout ll_cancel_reason;
	/**
	 * Last text typed in the custom-reason box, cut to 30 characters by the watcher; starts empty
	 * so the counter has a value before any typing.
	 */
	String mLeaveMessage = "";

	private PassengerOrder order;
	/**
	 * Set only by getArgs from the order status; it picks the visible layout and gates the
	 * empty-reason check on the after-complete form.
	 */
	private boolean mIsBeforeComplete;
	LinearLayout mBeforeCompleteLayout;
	LinearLayout mAfterCompletLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_order_cancel);
		getTextTitle().setText("取消订单");
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mReasonRadio1 = (RadioButton) findViewById(R.id.rb_cancel_reason1);
		mReasonRadio1.setOnClickListener(this);
		mReasonRadio2 = (RadioButton) findViewById(R.id.rb_cancel_reason2);
		mReasonRadio2.setOnClickListener(this);
		mReasonRadio3 = (RadioButton) findViewById(R.id.rb_cancel_reason3);
		mReasonRadio3.setOnClickListener(this);
		mCancelReasonEdit = (EditText) findViewById(R.id.et_cancel_content);
		mMessageNumText = (TextView) findViewById(R.id.tv_stastic);
		mBeforeCompleteLayout = (LinearLayout) findViewById(R.id.ll_cancel_before_complete);
		mAfterCompletLayout = (LinearLayout) findViewById(R.id.ll_cancel_after_complete);
		ll_cancel_reason = (FrameLayout) findViewById(R.id.ll_cancel_reason);

		mCancelReasonEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The limit is enforced here rather than by a view attribute, so every change is
				// checked.
				mLeaveMessage = s.toString();
				// 留言最多30个字
				if (mLeaveMessage.length() > 30) {
					mLeaveMessage = mLeaveMessage.substring(0, 30);
					// Writing the cut text back fires this watcher again with exactly 30
					// characters, which passes the check; pasting 35 characters leaves the first
					// 30.
					mCancelReasonEdit.setText(mLeaveMessage);
				}
				// Moves the cursor to the end, so it is not left past the cut text, and updates
				// the counter, e.g. "12/30".
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mLeaveMessage != null) {
							mCancelReasonEdit.setSelection(mLeaveMessage.length());
							mMessageNumText.setText(mLeaveMessage.length() + "/30");
						} else {
							mMessageNumText.setText("0/30");
						}
					}

				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Runs after all views are found, because showLayout toggles both layouts.
		getArgs();
	}

	@Override
	protected void initView() {
		super.initView();

		findViewById(R.id.btn_contact_driver).setOnClickListener(this);
		findViewById(R.id.btn_submit_cancel).setOnClickListener(this);
		findViewById(R.id.btn_submimt_after_complete).setOnClickListener(this);

	}

	/**
	 * 解析bundle传进来的参数
	 */
	private void getArgs() {
		// A missing order toasts and finishes at once, so no form is shown.
		order = (PassengerOrder) getBundle().getSerializable("order");
		if (order == null) {
			AppInfo.showToast(getActivity(), "没有传来订单");
			finish();
			return;
		}

		// 根据订单状态来显示两个不同的Layout
		if (order.status >= 4) {
			// Status 4 or above shows the before-complete layout; status 3, for example, shows the
			// after-complete form.
			mIsBeforeComplete = true;
		} else {
			mIsBeforeComplete = false;
		}
		showLayout(mIsBeforeComplete);
	}

	private void showLayout(boolean isBeforeComplete) {
		// The two layouts are always set opposite, so exactly one is visible.
		mBeforeCompleteLayout.setVisibility(isBeforeComplete ? View.VISIBLE : View.GONE);
		mAfterCompletLayout.setVisibility(isBeforeComplete ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_cancel_reason1:
		case R.id.rb_cancel_reason2:
			// The first two reasons are fixed text, so the custom box is hidden.
			ll_cancel_reason.setVisibility(View.GONE);
			break;
		case R.id.rb_cancel_reason3:
			// The box shows only while the third option is checked.
			if (mReasonRadio3.isChecked()) {
				ll_cancel_reason.setVisibility(View.VISIBLE);
			} else {
				ll_cancel_reason.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_contact_driver:
			// Dials using the driver's name and phone carried in the order.
			Util.callPhone(getActivity(), order.driverName, order.driverPhone);
			break;
		case R.id.btn_submit_cancel:
			// With no option checked the id matches no case and reason stays empty; the empty
			// check below applies only to option 3, so the request is then sent with "".
			int i = radioGroup.getCheckedRadioButtonId();
			String reason = "";
			switch (i) {
			case R.id.rb_cancel_reason1:
				reason = "我临时有事，不能按时搭车";
				break;
			case R.id.rb_cancel_reason2:
				reason = "车主有事，不能按时拼车了";
				break;
			case R.id.rb_cancel_reason3:
				// Reads the box directly; the watcher keeps it at 30 characters or fewer.
				reason = mCancelReasonEdit.getText().toString();
				break;
			default:
				break;
			}
			if (i == R.id.rb_cancel_reason3 && TextUtils.isEmpty(reason)) {
				Toast.makeText(this, "请输入取消的原因", Toast.LENGTH_SHORT).show();
				return;
			}

			// On success the caller gets RESULT_OK so it can refresh.
			reqCancelOrder(order.id, reason, new ApiRequest.ApiRequestListener() {
				@Override
				public void onRequestSuccess(Object response) {
					AppInfo.showToast(getActivity(), "订单取消");
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onRequestError(EDJError error) {
					showEDJErro(error);
				}
			});
			break;
		case R.id.btn_submimt_after_complete:
			// The after-complete form has its own text box, separate from the custom-reason box
			// above.
			EditText editText = (EditText) findViewById(R.id.et_cancel_content_after_complete);
			// This form shows only when mIsBeforeComplete is false; an empty reason is refused.
			if (TextUtils.isEmpty(editText.getText().toString()) && !mIsBeforeComplete) {
				AppInfo.showToast(getActivity(), "请输入取消的原因");
				return;
			}
			// Unlike the other form, success finishes without a toast.
			reqCancelOrder(order.id, editText.getText().toString(), new ApiRequest.ApiRequestListener<Object>() {
				@Override
				public void onRequestSuccess(Object response) {
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onRequestError(EDJError error) {
					showEDJErro(error);
				}
			});
			break;
		}
	}

}
