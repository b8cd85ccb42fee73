/*
 * Collects a withdrawal of the balance to either a bank card or a zhifubao account and submits it
 * to the server. Two tabs share one amount field. onClick switches mWithdrawType between 1 (bank)
 * and 2 (zhifubao), swaps the visible panel through showBank or showZhifubao, and keeps a separate
 * amount per tab. The bank name comes back from a selection screen through onActivityResult.
 * reqWithdraw checks the active tab's fields against the balance, shows a waiting indicator and
 * enqueues a request from RequestFactory; on success a dialog's button closes the screen.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.view.SelectDialog;

import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    EditText mWithdrawMoneyEt;
    LinearLayout mSelectBankLayout;
    EditText mZhifubaoAccountEt;
    LinearLayout mSelectZhifubaoLayout;
    Button mBankBtn;
    Button mZhifubaoBtn;
    Button mWithdrawBtn;
    LinearLayout mSelectBankName;
    EditText mBankUserEt;
    EditText mZhifubaoUserEt;
    EditText mBankCardEt;
    TextView mBankText;
    /**
     * 1 means the bank tab and 2 the zhifubao tab; it starts at 1, matching the showBank call in
     * onCreate, and selects which branch reqWithdraw runs.
     */
    private int mWithdrawType = 1;

    /**
     * Upper limit for the amount in reqWithdraw; when it is 0, every amount is rejected, since 1
     * already exceeds it and anything below 1 fails the minimum check.
     */
    private int mBalance = 0;
    String bankWithDrawMoney;
    String zhifubaoWithDrawMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads balance from the bundle first; the intent extra read later in onCreate overwrites
        // this value, and it becomes 0 if that extra is absent.
        getArgs();
        setView(R.layout.activity_withdraw);

        this.getTextTitle().setText("提现");

        mBankUserEt = (EditText) findViewById(R.id.et_bank_user_name);
        mZhifubaoUserEt = (EditText) findViewById(R.id.et_zhifubao_user_name);
        mWithdrawMoneyEt = (EditText) findViewById(R.id.et_withdraw_money);
        mSelectBankLayout = (LinearLayout) findViewById(R.id.ll_withdraw_in_bank);
        mZhifubaoAccountEt = (EditText) findViewById(R.id.et_zhifubao_accouont);
        mBankCardEt = (EditText) findViewById(R.id.et_deposit_card);
        mSelectBankName = (LinearLayout) findViewById(R.id.ll_select_bank);
        mSelectBankName.setOnClickListener(this);
        mSelectBankLayout.setOnClickListener(this);
        mSelectZhifubaoLayout = (LinearLayout) findViewById(R.id.ll_withdraw_in_zhifubao);
        mBankText = (TextView) findViewById(R.id.tv_bank);

        mBankBtn = (Button) findViewById(R.id.btn_withdraw_to_bank);
        mBankBtn.setOnClickListener(this);
        mWithdrawBtn = (Button) findViewById(R.id.btn_withdraw);
        mWithdrawBtn.setOnClickListener(this);
        mZhifubaoBtn = (Button) findViewById(R.id.btn_withdraw_to_zhifubao);
        mZhifubaoBtn.setOnClickListener(this);

        // Puts the tabs in the bank state so the screen matches the initial mWithdrawType of 1.
        showBank();
        mBalance = getIntent().getIntExtra("balance", 0);

        // The hint resource is a format string filled with the balance, so the limit is visible
        // before typing.
        mWithdrawMoneyEt.setHint(String.format(getResources().getString(R.string.withdraw_money_hint), mBalance));
    }

    /**
     * Shows the bank panel and hides the other. The left button gets the green background with
     * white text, and the right one the white background with c666 text.
     */
    private void showBank() {
        mSelectBankLayout.setVisibility(View.VISIBLE);
        mSelectZhifubaoLayout.setVisibility(View.GONE);
        mBankBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenbuttonleft_green));
        mZhifubaoBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenbuttonright_white));
        mBankBtn.setTextColor(getResources().getColor(R.color.white));
        mZhifubaoBtn.setTextColor(getResources().getColor(R.color.c666));
    }

    private void getArgs() {
        Bundle bundle = getBundle();
        if (bundle != null) {
            mBalance = bundle.getInt("balance");
        }
    }

    /**
     * Mirror of showBank: the zhifubao panel is visible and the right button takes the green
     * style.
     */
    private void showZhifubao() {
        mSelectBankLayout.setVisibility(View.GONE);
        mSelectZhifubaoLayout.setVisibility(View.VISIBLE);
        mBankBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenbuttonleft_white));
        mZhifubaoBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenbuttonright_green));
        mBankBtn.setTextColor(getResources().getColor(R.color.c666));
        mZhifubaoBtn.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_withdraw_to_bank:
                // The amount field is shared by both tabs. Switching saves its text into
                // bankWithDrawMoney and loads zhifubaoWithDrawMoney. That field stays null until
                // the other button is pressed, and setText(null) leaves the field empty. The
                // active tab's own button changes nothing.
                if (mWithdrawType == 1) break;
                mWithdrawType = 1;
                bankWithDrawMoney=mWithdrawMoneyEt.getText().toString();

                showBank();
                mWithdrawMoneyEt.setText(zhifubaoWithDrawMoney);
                break;
            case R.id.ll_select_bank:
                // Opens the selection list with request code 1001; onActivityResult takes the
                // chosen name from its result.
                SelectListActivity.show(this, 1, 1001);
                break;
            case R.id.btn_withdraw_to_zhifubao:
                if (mWithdrawType == 2) break;
                mWithdrawType = 2;
                zhifubaoWithDrawMoney=mWithdrawMoneyEt.getText().toString();
                showZhifubao();
                mWithdrawMoneyEt.setText(bankWithDrawMoney);
                break;
            case R.id.btn_withdraw:
                reqWithdraw();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1001; any other result, such as a cancelled list, leaves the current
        // bank name unchanged.
        if (requestCode == 1001
                && resultCode == 1001) {
            String name = data.getStringExtra("name");
            // reqWithdraw reads this text as the bank name, so while it is empty the bank
            // withdrawal is blocked with a toast.
            mBankText.setText(name);
        }
    }

    private void showWithDrawSucessDialog() {
        SelectDialog dialog = new SelectDialog(this);
        // The single button finishes this activity, so the screen closes only after the user
        // acknowledges the submission.
        dialog.showOnlyOneHintMessage("申请已提交,款项将在资料核实后的7个工作日内到账",new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void reqWithdraw() {
        // Each branch checks its fields in a fixed order and stops at the first failure with a
        // toast, so only one problem is reported per tap.
        switch (mWithdrawType) {
            case 1:
                String money0 = mWithdrawMoneyEt.getText().toString();
                String name = mBankUserEt.getText().toString();
                String card = mBankCardEt.getText().toString();
                String bankName = mBankText.getText().toString();
                if (TextUtils.isEmpty(card)) {
                    AppInfo.showToast(getActivity(), "请输入储蓄卡号");
                    return;
                } else if (card.length() > 22 || card.length() < 16) {
                    AppInfo.showToast(getActivity(), "请输入16位以上22位以下储蓄卡号");
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    AppInfo.showToast(getActivity(), "请输入开户人名称");
                    return;
                }
                if (TextUtils.isEmpty(money0)) {
                    AppInfo.showToast(getActivity(), "请输入提现金额");
                    return;
                } else if(Long.parseLong(money0)>mBalance){
                    AppInfo.showToast(getActivity(), "您没有这么多余额哟");
                    return;
                }
                else if(Long.parseLong(money0)<1){
                    AppInfo.showToast(getActivity(), "最小提现金额为1元");
                    return;
                }
                if (TextUtils.isEmpty(bankName)) {
                    AppInfo.showToast(getActivity(), "请选择开户行");
                    return;
                }
                // The waiting indicator is hidden again in both the success and the error
                // callback.
                showWaiting();
                // The amount text has already passed the range checks and goes to the request as
                // an Integer.
                ApiJsonRequest request = RequestFactory.creatWithdrawRequest(bankName, name, card, Integer.valueOf(money0));
                request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                    @Override
                    public void onRequestSuccess(JSONObject response) {
                        hideWaiting();
                        showWithDrawSucessDialog();
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        hideWaiting();
                        // EDJApiError messages are shown; other errors show the network failure.
                        showEDJErro(error);
                    }
                });
                CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
                break;
            case 2:
                // This branch checks the user name, then the amount, then the account, an order
                // unlike the bank branch's.
                String money = mWithdrawMoneyEt.getText().toString();
                String managerName = mZhifubaoUserEt.getText().toString();
                String account = mZhifubaoAccountEt.getText().toString();
                if (TextUtils.isEmpty(managerName)) {
                    AppInfo.showToast(getActivity(), "请输入支付宝用户名");
                    return;
                }
                if (TextUtils.isEmpty(money)) {
                    AppInfo.showToast(getActivity(), "请输入提现金额");
                    return;
                } else if(Long.parseLong(money)>mBalance){
                    AppInfo.showToast(getActivity(), "您没有这么多余额哟");
                    return;
                }
                else if(Long.parseLong(money)<1){
                    AppInfo.showToast(getActivity(), "最小提现金额为1元");
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    AppInfo.showToast(getActivity(), "请输入支付宝账号");
                    return;
                }
                showWaiting();
                // Same request as the bank branch, with a fixed label in the bank-name slot and
                // the zhifubao account in the card slot.
                ApiJsonRequest request2 = RequestFactory.creatWithdrawRequest("支付宝", managerName, account, (Integer.valueOf(money)));
                request2.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
                    @Override
                    public void onRequestSuccess(JSONObject response) {
                        hideWaiting();
                        showWithDrawSucessDialog();
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        hideWaiting();
                        showEDJErro(error);
                    }
                });
                CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request2);
                break;
        }
    }
}
