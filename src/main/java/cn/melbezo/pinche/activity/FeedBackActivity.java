/*
 * Feedback form: it shows a live character count while the user types, rejects blank input, and
 * sends the text as a JSON request. A waiting indicator covers the request, and the screen closes
 * once the server accepts it.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTextTitle().setText("意见反馈");
		setView(R.layout.activity_feedback);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		super.initView();
		final EditText edit = (EditText) findViewById(R.id.edit_feedback);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = edit.getText().toString();
				TextView tx_txnumber = (TextView) findViewById(R.id.tx_txnumber);
				// Shows the current length against 100; for example, 37 characters gives "37/100".
				tx_txnumber.setText(text.length() + "/100");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			EditText edit = (EditText) findViewById(R.id.edit_feedback);
			String text = edit.getText().toString();
			// Input that is empty or only whitespace gets a toast; otherwise the untrimmed text is
			// sent.
			if (TextUtils.isEmpty(text.trim())) {
				AppInfo.showToast(getActivity(), "请输入内容！");
			} else {
				reqFeedback(text);
			}
			break;
		}
	}

	private void reqFeedback(String text) {
		// The waiting indicator stays up until one of the two callbacks hides it.
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.creatCommitFeedbackRequest(text);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestSuccess(Object response) {
				hideWaiting();
				AppInfo.showToast(getActivity(), "感谢您的宝贵意见");
				finish();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		// Queued on the shared network manager; the callbacks above run when the request
		// completes.
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

}
