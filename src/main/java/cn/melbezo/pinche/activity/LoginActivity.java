/*
 * Signs a user in with a phone number and a 4-digit SMS code. Requesting a code checks the phone
 * number, sends a prelogin request and, on success, runs a 60-second countdown. The countdown is a
 * chain of one-shot Timers, each of which switches to the UI thread to update the button. A
 * content observer on SMS fills in the code when VerifycodeReceiver reports one; it is registered
 * in onStart and removed in onStop. Login checks both fields and the agreement state, then stores
 * the token and phone, fetches the customer, checks the driver status for the driver guide and
 * routes through doJump according to CustomerManager.mGuideType.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.GetuiManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.receiver.VerifycodeReceiver;
import cn.melbezo.pinche.receiver.push.PushManager;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.view.EditTextWithDel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        VerifycodeReceiver.VerifycodeListener {
    private static final int SMS_LOGIN_REQ_CODE = 0;
    /**
     * Length of the countdown, in ticks of one second.
     */
    private static final int WAITING_TIME = 60; // 倒计时秒数

    /**
     * Each countdown tick uses a fresh Timer and task. startTimer replaces both, and stopTimer
     * cancels and clears them.
     */
    private Timer timer;
    private TimerTask timerTask;

    private Button btnLogin, btnGetVerifyCode;
    private EditTextWithDel edtPhone;
    private EditText edtVerifycode;

    /**
     * Seconds left in the countdown. While it is above 0, the phone watcher leaves the code button
     * alone.
     */
    private int waitingSeconds = 0;
    private Integer smsTimeCount = 0;

    private String token;  // 后台返回的token

    /**
     * stopLoginStatus cancels these and sets them to null.
     */
    private TimerTask loginStatusTask;

    private Handler loginStatusHander = new Handler();
    private Timer loginStatusTimer;

    /**
     * A new observer is created on each onStart.
     */
    private VerifycodeReceiver smsContentObserver;

    private String smsChannel, smsLimit, smsContent;

    private CheckBox mCheckBox;
    /**
     * Flipped on each click of the checkbox rather than read from it, so it follows the box only
     * while both start out the same. It starts as true.
     */
    private boolean mCheckStatus = true;    //单选框状态（是否选择）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_login);
        setTopTopic("登录");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so SMS changes are watched only while the screen
        // is started.
        registerVerifyCodeReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterVerifyCodeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so no Timer thread posts to a destroyed activity.
        stopTimer();
        stopLoginStatus();
        unregisterVerifyCodeReceiver();
    }

    protected void initView() {
        // set focus other view
        findViewById(R.id.firstfocus).requestFocus();

        // edittext
        edtPhone = (EditTextWithDel) findViewById(R.id.edt_phone);
        edtVerifycode = (EditText) findViewById(R.id.edt_verifycode);

        // btn
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnGetVerifyCode = (Button) findViewById(R.id.btn_get_verifycode);

        btnGetVerifyCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.agreement_check);
        mCheckBox.setOnClickListener(this);

        TextView tx_read_agreement = (TextView) findViewById(R.id.tx_read_agreement);

        String html = "<font color='#666666'>我已阅读并同意遵守</font>";
        // Two coloured runs built with Html.fromHtml: grey lead-in text, then the agreement title
        // in blue.
        tx_read_agreement.setText(Html.fromHtml(html +
                "<font color='#53acdb'>《KK拼车用户使用协议》</font>"));

        findViewById(R.id.tx_read_agreement).setOnClickListener(this);
        findViewById(R.id.btn_logout).setVisibility(View.GONE);
        initTextEvent();
        // Grey because the phone field starts empty.
        btnGetVerifyCode.setTextColor(Color.GRAY);
    }


    private void initTextEvent() {
        // 注册验证码输入框监听
        edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 手机号输入监听，更新获取验证码按钮的颜色
        edtPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only when no countdown is running, the button is reset and coloured by the phone
                // number: 11 digits turns it blue, and "1380013800" (10 digits) turns it grey.
                if (waitingSeconds <= 0) {
                    stopTimer();
                    btnGetVerifyCode.setText(getString(R.string.get_verifycode));
                    if (s.toString().matches("^\\d{11}$")) {
                        btnGetVerifyCode.setTextColor(Color.parseColor("#00a0e9"));
                    } else {
                        btnGetVerifyCode.setTextColor(Color.GRAY);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verifycode:
                reqVerifycode();
                break;

            case R.id.btn_login:
                // Login goes ahead only while the tracked agreement state is true; otherwise a
                // toast asks the user to agree.
                if (mCheckStatus) {
                    reqLogin();
                } else {
                    Toast.makeText(this, "请选择同意并遵守协议", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tx_read_agreement:
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户协议");
                // Opens the user agreement page, passing its title and web address in a bundle.
                bundle.putString("agreement", "http://api.carpool.example/agreement/yhxy.html");
                jumpPage(AgreementActivity.class, bundle);
                break;

            case R.id.agreement_check:
                mCheckStatus = !mCheckStatus;
                break;

            default:
                break;
        }
    }

    /**
     * 检测手机号是否合法
     */
    private boolean checkPhone(String phone) {
        boolean bRet = true;
        // Needs exactly 11 digits: "13800138000" passes, while "+8613800138000" or digits with
        // spaces fail and show a toast.
        if (phone.matches("^\\d{11}$")) {
            bRet = true;
        } else {
            bRet = false;
            AppInfo.showToast(this, "请输入正确的手机号码");
        }
        return bRet;
    }

    /**
     * 检测手机的验证码是否合法
     */
    private boolean checkVerifycode(String verifycode) {
        boolean bRet = true;
        // Needs exactly 4 digits, for example "0427"; "427" or "04271" fail and show a toast.
        if (verifycode.matches("^\\d{4}$")) {
            bRet = true;
        } else {
            bRet = false;
            AppInfo.showToast(this, "请输入正确的验证码");
        }

        return bRet;
    }

    /**
     * 得到登录所需要的验证码
     */
    private void reqVerifycode() {
        final String phone = edtPhone.getText().toString().trim();
        if (!checkPhone(phone)) {
            return;
        }

        // The button is disabled during the request so it cannot be sent twice. It is re-enabled
        // whichever way the request ends, and the first tick disables it again.
        btnGetVerifyCode.setEnabled(false);
        showWaiting();
        ApiJsonRequest apiJsonRequest = RequestFactory.creatPreloginRequest(phone);
        apiJsonRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                hideWaiting();
                btnGetVerifyCode.setEnabled(true);
                AppInfo.showToast(getActivity(), "验证码已发送，请查收");

                // Sets the count to 60 and schedules the first tick 1000 ms from now.
                waitingSeconds = WAITING_TIME;   //获取验证码后开始倒计时
                startTimer(1000);
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                btnGetVerifyCode.setEnabled(true);
                showEDJErro(error);
            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiJsonRequest);

    }

    /**
     * 进行登录
     */
    private void reqLogin() {
        // The button is disabled before validating, so each early return has to re-enable it.
        btnLogin.setEnabled(false);
        final String phone = edtPhone.getText().toString().trim();
        final String verifycode = edtVerifycode.getText().toString().trim();
        if (!checkPhone(phone)) {
            btnLogin.setEnabled(true);
            return;
        }

        if (!checkVerifycode(verifycode)) {
            btnLogin.setEnabled(true);
            return;
        }

        showWaiting("");

        // The Getui client id is sent along with the code so the server can link this device for
        // push.
        ApiJsonRequest apiJsonRequest = RequestFactory.creatLoginRequest(phone, verifycode, GetuiManager.getClientId());
        apiJsonRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject response) {
                btnLogin.setEnabled(true);
                try {
                    // A missing "token" key makes getString throw. The catch only hides the
                    // waiting dialog, and the customer fetch below still runs.
                    token = response.getString("token");
                    CustomerManager.instance().saveToken(token);
                    PushManager.instance().uploadToken();
                    CustomerManager.instance().savePhone(phone);
                } catch (Exception e) {
                    hideWaiting();
                }

                //登录成功后，获取服务器上的用户信息
                CustomerManager.instance().reqGetCustomer(new ApiRequest.ApiRequestListener() {
                    @Override
                    public void onRequestSuccess(Object response) {
                        // Only the driver guide needs the extra driver-check request; every other
                        // guide type goes straight to doJump.
                        if (CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {// 代表自己来开车的
                            CustomerManager.instance().reqDriverCheck(new ApiRequest.ApiRequestListener<DriverCheck>() {
                                @Override
                                public void onRequestSuccess(DriverCheck response) {
                                    hideWaiting();
                                    // A null response counts as status 0. Statuses 0, 1 and 3 go
                                    // to doJump, and 2 clears the guide and opens MainActivity
                                    // tagged "youaredriver". Any other status only hides the
                                    // waiting dialog.
                                    switch (response == null ? 0 : response.status) {
                                        case 0:
                                        case 1:
                                        case 3:
                                            // 跳转页面，去到来源页面，不是来源就去首页
                                            doJump();
                                            break;
                                        case 2:
                                            CustomerManager.instance().mGuideType = CustomerManager.typeNone;
                                            jumpPage(MainActivity.class, "youaredriver");
                                            break;
                                    }
                                }

                                @Override
                                public void onRequestError(EDJError error) {
                                    hideWaiting();
                                    showEDJErro(error);
                                }

                            });
                        } else {
                            hideWaiting();
                            doJump();

                        }
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        hideWaiting();
                        showEDJErro(error);
                    }
                });
            }

            @Override
            public void onRequestError(EDJError error) {
                btnLogin.setEnabled(true);
                showEDJErro(error);
                hideWaiting();
            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiJsonRequest);
    }

    /**
     * Chooses where to go after login. The target comes from the "actionClass" extra, or
     * MainActivity if that is absent, together with the starting intent's action.
     */
    private void doJump() {
        //如果是要登录返回到页面 的
        //如果注册完成，返回到原来的需要登录的页面啊
        Class c = (Class) getIntent().getSerializableExtra("actionClass");
        String action = getIntent().getAction();
        if (c == null) {
            c = MainActivity.class;
        }
        // In the passenger or driver guide, a loaded customer decides the route. A passenger with
        // an empty name goes to name editing; otherwise the passenger goes to MainActivity and the
        // guide is cleared. A driver always goes to name editing. Without a customer, the route is
        // the stored target.
        if (CustomerManager.instance().mGuideType == CustomerManager.typePassenger || CustomerManager.instance().mGuideType == CustomerManager.typeDriver) {
            hideWaiting();
            Customer customer = CustomerManager.instance().getCustomer();
            if (customer != null) {
                switch (CustomerManager.instance().mGuideType) {
                    case CustomerManager.typeNone:
                        // 返回原来打开的被关闭的页面
                        normalLoginSuccess(c, action);
                        break;
                    case CustomerManager.typePassenger:
                        // 乘客去更完善信息
                        if (TextUtils.isEmpty(customer.name)) {
                            jumpPage(CustomerEditNameActivity.class);
                            finish();
                        } else {
                            jumpPage(MainActivity.class);
                            finish();
                            CustomerManager.instance().mGuideType = CustomerManager.typeNone;
                        }
                        break;
                    case CustomerManager.typeDriver:
                        //司机去更完善信息
                        jumpPage(CustomerEditNameActivity.class);
                        finish();
                        break;
                }
            } else {
                // 返回原来打开的被关闭的页面
                normalLoginSuccess(c, action);
            }
        } else {
            // No guide is active, so the driver account data is set up before returning to the
            // stored target.
            CustomerManager.instance().initCustomerDriverAccount();

            // 返回原来打开的被关闭的页面
            normalLoginSuccess(c, action);
        }
    }

    private void normalLoginSuccess(Class c, String action) {
        Bundle b = new Bundle();
        // The "btnId" extra is passed on only for MainActivity with the "gofragment" action. A
        // missing extra gives 0.
        if (c == MainActivity.class && !TextUtils.isEmpty(action) && action.equals("gofragment")) {
            b.putInt("btnId", getIntent().getIntExtra("btnId", 0));
        }
        jumpPage(c, b, action);
        finish();
    }

    /**
     * 停止登陆请求
     */
    public void stopLoginStatus() {
        hideWaiting();
        if (loginStatusTimer != null) {
            loginStatusTimer.cancel();
            loginStatusTimer = null;
        }
        if (loginStatusTask != null) {
            loginStatusTask.cancel();
            loginStatusTask = null;
        }
    }

    /**
     * 刷新按钮和waiting时间
     */
    private void updateByTimer() {
        // Called on the Timer thread, so the UI work is posted to the main thread. Starting from
        // 60, the ticks show 60, 59 … 1, one per second. The next tick sees 0 and restores the
        // button, so the whole cycle takes about 61 seconds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingSeconds == 0) {
                    btnGetVerifyCode.setText(getString(R.string.get_verifycode));
                    btnGetVerifyCode.setTextColor(getResources().getColor(R.color.btn_blue));
                    btnGetVerifyCode.setEnabled(true);
                } else {
                    btnGetVerifyCode.setText(getString(R.string.getting_verifycode)
                            + waitingSeconds);
                    btnGetVerifyCode.setEnabled(false);
                    btnGetVerifyCode.setTextColor(getResources().getColor(R.color.c666));
                    waitingSeconds--;
                    startTimer(1000);
                }
            }
        });
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * 启动定时器
     */
    private void startTimer(int seconds) {
        // Cancelling first keeps at most one tick pending. Each call starts a new Timer thread
        // named GET_VERIFYCODE.
        stopTimer();
        timer = new Timer("GET_VERIFYCODE");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                updateByTimer();
            }
        };

        // The argument is used as a delay in milliseconds.
        timer.schedule(timerTask, seconds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerVerifyCodeReceiver() {
        smsContentObserver = new VerifycodeReceiver(this, EDJApp.handler);
        smsContentObserver.setListener(this);
        Uri smsUri = Uri.parse("content://sms");
        // true also reports changes to URIs below the SMS provider's root. Callbacks are delivered
        // on EDJApp.handler.
        getContentResolver().registerContentObserver(smsUri, true, smsContentObserver);
    }

    private void unregisterVerifyCodeReceiver() {
        // The listener is cleared first, so a callback already in progress does not reach this
        // activity.
        smsContentObserver.setListener(null);
        getContentResolver().unregisterContentObserver(smsContentObserver);
    }

    /**
     * Stops the countdown and sets waitingSeconds to 60 without starting a timer. That keeps the
     * phone watcher from changing the button afterwards. The code is then written into its field.
     */
    public void onReceiveVerifycode(String verifycode) {
        Logger.d("USER", "verify code:" + verifycode);
        stopTimer();
        waitingSeconds = WAITING_TIME;
        btnGetVerifyCode.setText(getString(R.string.get_verifycode));
        edtVerifycode.setText(verifycode);
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first. A running passenger or driver guide then also opens
        // MainActivity, and the guide type is cleared in every case.
        super.onBackPressed();
        if (CustomerManager.instance().mGuideType != CustomerManager.typeNone) {
            jumpPage(MainActivity.class);
            finish();
        }
        CustomerManager.instance().mGuideType = CustomerManager.typeNone;
    }


    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };
}
