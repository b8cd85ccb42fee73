/*
 * Recharge screen with an amount field and two buttons. The buttons only forward to
 * PayRechargeActivity or PayWithdrawActivity through jumpPage and pass no extras, so the amount
 * typed here does not reach either page.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.view.CanClearEditText;

/**
 * 支付宝充值回调页面
 */
public class AlipayCallbackActivity extends BaseActivity implements
        View.OnClickListener {

    CanClearEditText clearEditText;
    Button btn_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_alipay);
        clearEditText = (CanClearEditText) findViewById(R.id.edt_money_count);
        btn_recharge = (Button) findViewById(R.id.btn_recharge_alipay);
        btn_recharge.setOnClickListener(this);
        findViewById(R.id.btn_tixian).setOnClickListener(this);
    }

    /**
     * Clicks from any view other than the two registered buttons match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge_alipay:
                jumpPage(PayRechargeActivity.class);

                break;
            case R.id.btn_tixian:
                jumpPage(PayWithdrawActivity.class);

                break;
        }
    }
}
