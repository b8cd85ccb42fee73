/*
 * Shows the withdrawal layout and adds no behaviour of its own beyond the base activity.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

public class PayWithdrawActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_withdraw);
	}
	
	@Override
	protected void initView() {
		super.initView();
	}

}
