/*
 * Gives the app's fragments a shared base. The host hands over its title-bar widgets through
 * setters, and the fragment uses them to show or hide a login button and a city button. init runs
 * from onActivityCreated and, like onSwitchToShow, hides the city button, so each fragment starts
 * without it. Navigation is built with the host activity as context, and waiting-dialog calls are
 * forwarded to the host.
 */
package cn.melbezo.pinche.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melbezo.pinche.activity.LoginActivity;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.view.TabButton;

/**
 * the base fragment class
 *
 */
public class BaseFragment extends Fragment {


    /**
     * These widgets stay null until the host passes them in, hence the null checks before each
     * use.
     */
    private Button btnLeft;
    private Button btnRight;
    private TabButton switchIdentity;
    private TextView textTitle;


    public Button getBtnLeft() {
        return btnLeft;
    }

    public void setBtnLeft(Button btnLeft) {
        this.btnLeft = btnLeft;
    }

    public Button getBtnRight() {
        return btnRight;
    }

    public void setBtnRight(Button btnRight) {
        this.btnRight = btnRight;
    }

    public void setSwitch(TabButton view) {
        this.switchIdentity = view;
    }

    public TabButton getSwitch() {
        return switchIdentity;
    }

    public void setTextTittle(TextView view) {
        this.textTitle = view;
    }

    public TextView getTextTittle() {
        return textTitle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * 初始化方法
     */
    public void init() {
        hideCityButton();
    }

    /**
     * 切换当前fragment到隐藏状态时调用
     */
    public void onSwitchToHide() {

    }

    /**
     * 切换当前fragment到显示状态时调用
     */
    public void onSwitchToShow() {
        hideCityButton();
    }

    /**
     * Returns null when the fragment has no view yet or its view has been destroyed.
     */
    public View findViewById(int id) {
        return getView() != null ? getView().findViewById(id) : null;
    }

    /**
     * 页面跳转
     *
     * @param c 目标页面
     */
    public void jumpPage(Class c) {
        jumpPage(c, "");
    }

    public void jumpPage(Class c, Bundle bd) {
        jumpPage(c, bd, null);
    }

    public void jumpPage(Class c, String action) {
        jumpPage(c, null, action);
    }


    /**
     * Unlike BaseActivity.jumpPage, this never looks for a requestCode in the Bundle; the page is
     * always started without a result.
     */
    public void jumpPage(Class c, Bundle bd, String action) {
        Intent intent = new Intent(getActivity(), c);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (bd != null) {
            intent.putExtras(bd);
        }
        startActivity(intent);
    }

    /**
     * 检查是否已经登陆
     */
    public void checkToken() {
        // When logged out, the left button becomes a plain "登录" text button that opens
        // LoginActivity. When logged in, it is hidden.
        if (!CustomerManager.instance().isCustomerLogin()) {
            if (getBtnLeft() != null) {
                getBtnLeft().setText("登录");
                getBtnLeft().setCompoundDrawables(null, null, null, null);
                getBtnLeft().setVisibility(View.VISIBLE);
                getBtnLeft().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        BaseFragment.this.jumpPage(LoginActivity.class);
                    }
                });
            }
        } else {
            if (getBtnLeft() != null) {
                getBtnLeft().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any background on the left button each time the fragment resumes.
        if (btnLeft != null) {
            btnLeft.setBackgroundDrawable(null);
        }
    }

    public void showCityButton() {
        // The label is fixed. Taps reach MainActivity.onCityCalled only when the fragment is
        // hosted by MainActivity.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getAnim_right().setVisibility(View.VISIBLE);
        }
        if (getBtnRight() != null) {
            getBtnRight().setText("北京");
            getBtnRight().setVisibility(View.VISIBLE);
            getBtnRight().setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).onCityCalled();
                    }
                }
            });
        }
    }

    public void hideCityButton() {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getAnim_right().setVisibility(View.GONE);
        }
        if (getBtnRight() != null) {
            getBtnRight().setVisibility(View.GONE);
        }
    }

    public void showWaiting() {
        // Does nothing when detached or hosted by an activity that is not a BaseActivity.
        if (getActivity() != null && getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).showWaiting();
    }

    public void hideWaiting() {
        if (getActivity() != null && getActivity() instanceof BaseActivity)
            ((BaseActivity) getActivity()).hideWaiting();
    }

}
