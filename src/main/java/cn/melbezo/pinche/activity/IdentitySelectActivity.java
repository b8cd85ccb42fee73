/*
 * Lets the user choose between passenger and driver on a screen with its title bar hidden. Either
 * button opens MainActivity with a guide tag ("guidePassenger" or "guideDriver") and closes this
 * screen. Back must be pressed twice within two seconds, and the second press exits the whole app
 * through EDJApp.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

public class IdentitySelectActivity extends BaseActivity  implements View.OnClickListener {

    // 用于双击返回键特殊处理的变量
    long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_identityselect);
        getTittleBar().setVisibility(View.GONE);
    }

    protected void initView() {
        super.initView();
        findViewById(R.id.btn_impassenger).setOnClickListener(this);
        findViewById(R.id.btn_imdriver).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_impassenger:
                jumpPage(MainActivity.class, "guidePassenger");
                finish();
                break;
            case R.id.btn_imdriver:
                jumpPage(MainActivity.class, "guideDriver");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // For example, a press at t followed by one at t+1500 ms exits. A second press at t+2500
        // ms only shows the toast again and restarts the two-second window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            EDJApp.getInstance().exit();
            super.onBackPressed();
        }
    }
}
