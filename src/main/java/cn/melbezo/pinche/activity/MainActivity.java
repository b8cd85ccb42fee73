/*
 * Hosts the app's three bottom tabs (carpool, order history, my) in one content frame and swaps
 * their fragments by hiding and showing them, not by recreating them. Tab clicks go through
 * onClick, which sends signed-out users to login for every target except the carpool tab, restyles
 * the tab bar, calls switchTab, and shows or hides a driver-review banner. The activity registers
 * with CustomerManager as an account listener in onCreate and unregisters in onDestroy, refreshing
 * the banner or re-clicking the carpool tab when the account changes. Intent actions open a guide
 * page at launch, and later intents can show a driver dialog or click a tab by id.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseFragment;
import cn.melbezo.pinche.base.VersionBase;
import cn.melbezo.pinche.beans.PromoteVersionInfo;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.fragment.MyFragment;
import cn.melbezo.pinche.fragment.OrderHistoryFragment;
import cn.melbezo.pinche.fragment.PincheFragment_Customer;
import cn.melbezo.pinche.fragment.PincheFragment_Driver;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.UpgradeManager;
import cn.melbezo.pinche.receiver.push.PushManager;
import cn.melbezo.pinche.utils.actions.Action1;
import cn.melbezo.pinche.view.CityPickView;
import cn.melbezo.pinche.view.SelectDialog;

public class MainActivity extends VersionBase implements View.OnClickListener, AccountManagerListener {


    /**
     * The tab fragments are created lazily by their getters and then reused for the life of the
     * activity, so each tab keeps its state between switches.
     */
    private PincheFragment_Customer pincheFragment_c;//顾客拼车主页面
    private PincheFragment_Driver pincheFragment_d;
    private OrderHistoryFragment actFragment;
    private MyFragment myFragment;
    // 当前Content Fragment
    private BaseFragment mContentFragment;

    /**
     * Returns null until the carpool tab has been shown at least once while the user was a driver.
     */
    public PincheFragment_Driver getPincheFragment_d() {
        return pincheFragment_d;
    }

    /**
     * Picks the role from CustomerManager each time it is called, so after an identity change the
     * other role's fragment is returned. Both fragments can then exist at once, and switchTab
     * hides whichever one was current.
     */
    private BaseFragment getPincheFragment() {
        BaseFragment fragment;
        if (CustomerManager.instance().isDriver()) {
            if (pincheFragment_d == null) {
                pincheFragment_d = new PincheFragment_Driver();
            }
            fragment = pincheFragment_d;
        } else {
            if (pincheFragment_c == null) {
                pincheFragment_c = new PincheFragment_Customer();
            }
            fragment = pincheFragment_c;
        }

        return fragment;
    }




    /**
     * Lazily creates the order-history fragment once and returns that same instance on every later
     * call.
     */
    private OrderHistoryFragment getActFragment() {
        if (actFragment == null) {
            actFragment = new OrderHistoryFragment();
        }
        return actFragment;
    }


    /**
     * Lazily creates the "my" fragment once and returns that same instance on every later call.
     */
    private MyFragment getMyFragment() {
        if (myFragment == null) {
            myFragment = new MyFragment();
        }
        return myFragment;
    }

    /**
     * Tab containers, assigned in initView; onClick tells them apart by view id.
     */
    LinearLayout mOrderTab;
    LinearLayout mPinTab;
    LinearLayout mMyTab;


    /**
     * The driver-review banner. Its check_clicked tag holds a Boolean that showDriverCheckVisible
     * unboxes, so the tag must be set before that method runs.
     */
    TextView drivercheck_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.main);
        // The listener is registered before the account set-up, so any listener callback raised
        // during that set-up already reaches this activity.
        CustomerManager.instance().addListener(this);
        CustomerManager.instance().initCustomerDriverAccount();
        showHostStatus();

        UpgradeManager.checkAndNotify(this, new Action1<PromoteVersionInfo>() {
            @Override
            public void run(PromoteVersionInfo item) {
                // An upgrade dialog appears only when up_status is non-zero; a zero status is
                // ignored.
                if (item.up_status != 0) {
                    UpgradeManager.showNewVersionDialog(item, getActivity());
                }
            }
        });
        //判断并显示引导页
        alertReadMe();
    }

    private void showHostStatus() {
    }
    //显示行程页面
    public void goPinCheFragment() {
        // Clicks the tab instead of calling switchTab, so the tab styling and banner logic run
        // too. Before any fragment exists, both sides are null and the condition is false, so
        // nothing happens.
        if (mContentFragment != pincheFragment_c && mContentFragment != pincheFragment_d) {
            // 重新进入主页，点一下主页Tab
            findViewById(R.id.tab_pin).performClick();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        drivercheck_status = (TextView) findViewById(R.id.drivercheck_status);
        // Set to false before the default tab click below, because that click reaches
        // showDriverCheckVisible, which casts this tag to boolean.
        drivercheck_status.setTag(R.id.check_clicked, false);
        mOrderTab = (LinearLayout) findViewById(R.id.tab_historyorder);
        mOrderTab.setOnClickListener(this);
        mPinTab = (LinearLayout) findViewById(R.id.tab_pin);
        mPinTab.setOnClickListener(this);
        mMyTab = (LinearLayout) findViewById(R.id.tab_my);
        mMyTab.setOnClickListener(this);
        // 默认Content Fragment
        findViewById(R.id.tab_pin).performClick();
        // The banner listener is attached after the default click, which never targets the banner.
        drivercheck_status.setOnClickListener(this);
    }

    /**
     * 在不同的tab选中不同的状态
     */
    private void showSelectTab(int orderResourceId, int myResourceId, int pinResourceId, int orderColor, int myColor, int pinColor) {
        // Each tab takes one drawable and one colour resource id; for example, selecting carpool
        // passes green_normal for the carpool label and white for the other two.
        ImageView order_Img = (ImageView) findViewById(R.id.tab_historyorder_img);
        TextView order_Tx = (TextView) findViewById(R.id.tab_historyorder_tx);
        order_Img.setImageResource(orderResourceId);
        order_Tx.setTextColor(getResources().getColor(orderColor));

        ImageView my_Img = (ImageView) findViewById(R.id.tab_my_img);
        TextView my_tx = (TextView) findViewById(R.id.tab_my_tx);
        my_Img.setImageResource(myResourceId);
        my_tx.setTextColor(getResources().getColor(myColor));

        ImageView pin_img = (ImageView) findViewById(R.id.tab_pin_img);
        TextView pin_tx = (TextView) findViewById(R.id.tab_pin_tx);
        pin_img.setImageResource(pinResourceId);
        pin_tx.setTextColor(getResources().getColor(pinColor));
    }


    @Override
    public void onClick(View v) {
        /**
         * 点击切换状态时判断是否已经登录。查看行程的时候允许不登录
         */
        if (!CustomerManager.instance().isCustomerLogin() && v.getId() != R.id.tab_pin) {
            switch (v.getId()) {
                case R.id.tab_historyorder:
                    CustomerManager.instance().goLogInPageToFragment(R.id.tab_historyorder);
                    break;
                case R.id.tab_my:
                    CustomerManager.instance().goLogInPageToFragment(R.id.tab_my);
                    break;
                default:
                    CustomerManager.instance().goLogInPage();
            }

        } else {
            switch (v.getId()) {
                case R.id.tab_pin:
                    showSelectTab(R.drawable.orders_unselected_icon, R.drawable.profile_unselected_icon,
                            R.drawable.carpool_selected_icon, R.color.white, R.color.white, R.color.green_normal);
                    switchTab(getPincheFragment());
                    // The banner is only considered when a customer object exists.
                    if (CustomerManager.instance().getCustomer() != null) {
                        showDriverCheckVisible();
                    }
                    break;
                case R.id.tab_historyorder:
                    switchTab(getActFragment());
                    showSelectTab(R.drawable.orders_selected_icon, R.drawable.profile_unselected_icon,
                            R.drawable.carpool_unselected_icon, R.color.green_normal, R.color.white, R.color.white);

                    hideDriverCheckStatus();
                    break;
                case R.id.tab_my:
                    showSelectTab(R.drawable.orders_unselected_icon, R.drawable.profile_selected_icon,
                            R.drawable.carpool_unselected_icon, R.color.white, R.color.green_normal, R.color.white);
                    switchTab(getMyFragment());

                    hideDriverCheckStatus();
                    break;
                // Statuses 1 and 3 open the account-info page with the driver guide type, and
                // status 2 opens route editing. Any other status opens nothing but still marks the
                // banner as clicked and hides it.
                case R.id.drivercheck_status: {
                    DriverCheck check = CustomerManager.instance().getDriverCheck();
                    switch (check.status) {
                        case 1:
                        case 3:
                            //引导填写账号信息
                            CustomerManager.instance().mGuideType = CustomerManager.typeDriver;
                            jumpPage(CustomerInfoActivity.class);
                            break;
                        case 2:
                            jumpPage(RouteEditeActivity.class);
                            break;
                    }
                    // The tag blocks showDriverCheckVisible for the rest of this activity
                    // instance. saveClickedStatus records the click per status, so the banner for
                    // that same status stays hidden later as well.
                    drivercheck_status.setTag(R.id.check_clicked, true);
                    hideDriverCheckStatus();
                    CustomerManager.instance().saveClickedStatus(check.status, true);
                }
                break;
            }
        }
    }

    /**
     * The fragment receives the activity's shared title-bar widgets on every call. The first call
     * replaces the frame's content. Later calls add the fragment only if needed, hide the current
     * one and show the new one. Choosing the current fragment again skips the transaction, but
     * onSwitchToShow still runs.
     */
    public void switchTab(BaseFragment fragment) {
        fragment.setBtnLeft(getBtnLeft());
        fragment.setBtnRight(getBtnRight());
        fragment.setSwitch(getSwitch());
        fragment.setTextTittle(getTextTitle());

        if (mContentFragment == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
            mContentFragment = fragment;
        } else if (mContentFragment != fragment) {// 选中不同Tab

            // 切换fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 添加状态
            if (!getSupportFragmentManager().getFragments().contains(fragment)) {//通过activity的manager把所有保存的fragment取出
                transaction.add(R.id.content_frame, fragment);
            }
            // 隐藏状态
            mContentFragment.onSwitchToHide();
            transaction.hide(mContentFragment);
            // 显示状态
            transaction.show(fragment);

            transaction.commit();
            // commit runs asynchronously, but the current fragment is updated right away, so the
            // next switch compares against the new tab.
            mContentFragment = fragment;
        }
        fragment.onSwitchToShow();
    }

    /**
     * 记录用户首次点击返回键的时间
     */
    long mExitTime;

    @Override
    public void onBackPressed() {
        // mExitTime starts at 0, so the first press always shows the toast. A second press 1500 ms
        // later exits; one 2500 ms later shows the toast again and restarts the timer.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // The app-wide exit runs before the default back handling finishes this activity.
            EDJApp.getInstance().exit();
            super.onBackPressed();
        }
    }

    /**
     * Replaced with a new window on every showPopUp call.
     */
    PopupWindow popupWindow;

    /**
     * Shows the city picker as a drop-down under the title bar.
     */
    public void onCityCalled() {
        showPopUp(getTittleBar());
    }


    @Override
    public void onAccountDidLogin(IAccount account) {
    }

    @Override
    public void onAccountDidLogout() {
    }

    @Override
    public void onAccountProfileUpdate(IAccount account) {
        // Other tabs keep the banner hidden, so it is refreshed only while a carpool fragment is
        // current.
        if (mContentFragment == pincheFragment_c || mContentFragment == pincheFragment_d) {
            showDriverCheckVisible();
        }
    }

    @Override
    public void onNotifyIdentyChange() {
        // Re-selecting the pin tab after the identity change brings up the fragment for the new
        // role, with the tab marked and the banner refreshed.
        getSwitch().notifyIdentyChange();
        findViewById(R.id.tab_pin).performClick();
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onCheckStatusChange() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyNewIntent(intent);
    }

    //点击通知时
    private void notifyNewIntent(Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            //确保车主身份
            if ("youaredriver".equals(action)) {
                // final so that the button's listener can dismiss this same dialog.
                final SelectDialog dialog = new SelectDialog(getActivity());
                dialog.showTwoMessageWithOneButton("您已是认证车主", "快去接单吧", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            //跳转到指定的tab
            if ("gofragment".equals(action)) {
                // btnId defaults to 0. When no view with the given id is found, nothing happens.
                // The click goes through onClick, so the login check still applies.
                int resId = intent.getIntExtra("btnId", 0);
                View view = findViewById(resId);
                if (view != null) {
                    view.performClick();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The push token is uploaded again every time the activity stops.
        PushManager.instance().uploadToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate, so the manager stops calling back into a destroyed
        // activity.
        CustomerManager.instance().removeListener(this);
    }

    private void showPopUp(View v) {
        CityPickView citypick = new CityPickView(getActivity());
        popupWindow = new PopupWindow(citypick, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置非PopupWindow区域可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77ffffff")));

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAsDropDown(v);
        // The picker's layout params are set once the window has attached it.
        ViewGroup.LayoutParams lp = citypick.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The closing animation turns the arrow back from -180 to 0 degrees around its
                // centre in 200 ms. The opening one below turns it from 0 to -180 in 250 ms, and
                // fillAfter holds each final angle.
                RotateAnimation reverseAnimation = new RotateAnimation(-180, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                reverseAnimation.setInterpolator(new LinearInterpolator());
                reverseAnimation.setDuration(200);
                reverseAnimation.setFillAfter(true);
                getAnim_right().startAnimation(reverseAnimation);
            }
        });
        RotateAnimation animation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
        getAnim_right().startAnimation(animation);
    }

    //根据启动的action打开乘客或车主引导页
    private void alertReadMe() {
        // Reads the launch intent's action and passes the guide name to the read-me page; any
        // other action is ignored.
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action)) {
            if ("guidePassenger".equals(action)) {
                jumpPage(ReadMeActivity.class, "guidePassenger");
            }
            if ("guideDriver".equals(action)) {
                jumpPage(ReadMeActivity.class, "guideDriver");
            }
        }

    }

    //判断显示车主身份审核状态
    private void showDriverCheckVisible() {
        // Three gates must pass: no banner click in this instance, a status of 2 or 3, and no
        // recorded click for that status. This method only shows the banner and never hides it.
        if (!(boolean) drivercheck_status.getTag(R.id.check_clicked)) {
            DriverCheck driverCheck = CustomerManager.instance().getDriverCheck();
            if (driverCheck != null) {
                if (driverCheck.status == 2 || driverCheck.status == 3) {
                    if (!CustomerManager.instance().getClickedStatus(driverCheck.status)) {
                        drivercheck_status.setVisibility(View.VISIBLE);
                        showDriverCheckText();
                    }
                }
            }
        }
    }

    private void showDriverCheckText() {
        // Status 2 gets the approved text and 3 the rejected text; any other status leaves the
        // text unchanged.
        DriverCheck driverCheck = CustomerManager.instance().getDriverCheck();
        if (driverCheck != null && drivercheck_status != null) {
            switch (driverCheck.status) {
                case 2:
                    drivercheck_status.setText("车主身份已通过审核，可以接单啦");
                    break;
                case 3:
                    drivercheck_status.setText("车主身份未通过审核，请重新提交");
                    break;
            }
        }
    }

    //隐藏消息提示
    private void hideDriverCheckStatus() {
        // GONE also frees the banner's space in the layout.
        drivercheck_status.setVisibility(View.GONE);
    }


}
