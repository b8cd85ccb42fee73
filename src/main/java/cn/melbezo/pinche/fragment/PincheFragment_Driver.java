/*
 * Runs a fragment screen with an order counter, three clickable entries that open activities, and
 * a promotion banner that pages itself every four seconds. init registers the fragment with
 * CustomerManager and starts the promotion request. The success callback of that request filters
 * the list, builds dot indicators and image views, hands the list to MyAdapter and starts the
 * banner timer. The banner state is shared through mImageViews, tips and mCurrentIndex:
 * onPageSelected records the shown page, viewHandler reads it to pick the next one, and onResume
 * and onPause restart and stop the timer. Clicks from a logged-out user go to the login flow,
 * carrying the activity they would have opened.
 */
package cn.melbezo.pinche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.CarPicActivity;
import cn.melbezo.pinche.activity.CurrenOrderListActivity;
import cn.melbezo.pinche.activity.CustomerInfoActivity;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.activity.PromotionActivity;
import cn.melbezo.pinche.activity.RouteEditeActivity;
import cn.melbezo.pinche.activity.RoutePublishedListActivity;
import cn.melbezo.pinche.base.BaseFragment;
import cn.melbezo.pinche.beans.Promotion;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as click listener for its own views, account listener for CustomerManager and page listener
 * for the banner ViewPager, so all three kinds of events land on this one instance.
 */
public class PincheFragment_Driver extends BaseFragment implements View.OnClickListener,
        AccountManagerListener, ViewPager.OnPageChangeListener{

    //-----------------------------------View
    private ImageView[] mImageViews;
    /**
     * Image URLs in promotion order, filled by showPager alongside mImageViews; index i of both
     * arrays belongs to the same promotion.
     */
    private String[] mUrlArray;

    /**
     * Shows the driverCount value from the order-count request, and is reset to "0" when the token
     * expires.
     */
    TextView mNumText;
    TextView mDescText;
    LinearLayout mCurrentLayout;
    private ViewPager viewPager;
    /**
     * Indicator dots, one per banner page and as many as mImageViews; only the dot at the selected
     * index gets the selected drawable.
     */
    private ImageView[] tips;
    /**
     * Receives the dots and is made visible only once showPager has promotions to show.
     */
    ViewGroup group;
    //-----------------------------------
    private static final int MSG_WHAT_GALLERY = 1;
    /**
     * Index of the banner page last shown, or -1 until the promotion request succeeds. onResume
     * restarts the timer only when it is not -1, and each timer message targets this value plus
     * one.
     */
    private int mCurrentIndex = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_pinche_driver, null);
        // The root listens for clicks too. Unless its id equals one of the handled ids, a
        // logged-out tap on it goes to login with the default MainActivity, and a logged-in tap
        // does nothing.
        layout.setOnClickListener(this);
        return layout;
    }

    @Override
    public void init() {
        super.init();

        // Registered before any request is sent, so account callbacks such as onTokenExpired reach
        // this fragment from here on.
        CustomerManager.instance().addListener(this);

        mCurrentLayout = (LinearLayout) findViewById(R.id.ll_current_state);
        mCurrentLayout.setOnClickListener(this);

        mDescText = (TextView) findViewById(R.id.tv_desc);
        mNumText = (TextView) findViewById(R.id.tv_num);

        findViewById(R.id.btn_route_publish_already).setOnClickListener(this);
        findViewById(R.id.btn_route_publish_new).setOnClickListener(this);

        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.gallery_promotion);

        // Only starts the banner load; the pager itself is built later, in the success callback.
        reqQueryPromotion();
        showCityButton();

    }

    @Override
    public void onClick(View v) {

        // Logged-out users never reach the target page directly: the chosen class is passed to the
        // login flow, with MainActivity as the fallback for any id not listed.
        if (!CustomerManager.instance().isCustomerLogin()) {

            Class c = MainActivity.class;

            switch (v.getId()) {

                case R.id.ll_current_state:

                    c = MainActivity.class;
                    break;

                case R.id.btn_route_publish_already:

                    c = RoutePublishedListActivity.class;
                    break;

                case R.id.btn_route_publish_new:
                    c = RouteEditeActivity.class;
                    break;
            }

            CustomerManager.instance().goLogInPageWithAction(c);
            return;
        }

        switch (v.getId()) {

            case R.id.ll_current_state:

                Bundle b = new Bundle();
                b.putInt("type", 2);
                jumpPage(CurrenOrderListActivity.class, b);
                break;

            case R.id.btn_route_publish_already:
                jumpPage(RoutePublishedListActivity.class);
                break;

            case R.id.btn_route_publish_new:

                jumpPage(RouteEditeActivity.class);
                break;
        }
    }

    private void reqQueryPromotion(){

        // Queries promotions with the argument "1"; the request is queued and its result arrives
        // in the listener below.
        ApiArrayRequest<Promotion> apiRequest= RequestFactory.creatQueryPromotionRequest("1");
        apiRequest.setListener(new ApiRequest.ApiRequestListener<ArrayList<Promotion>>(){

            @Override
            public void onRequestSuccess(ArrayList<Promotion> response) {
                ArrayList<Promotion> promotions = new ArrayList<>();
                if (response != null){
                    for (Promotion promotion : response){
                        // Keeps only promotions whose target is 0 or 1; a null response yields an
                        // empty list.
                        if (promotion.target == 0 || promotion.target == 1){
                            promotions.add(promotion);
                        }
                    }
                }
                // Set even when the filtered list is empty. showPager then returns early and
                // leaves mImageViews null, so a later onResume still starts the timer, which finds
                // no images and skips paging.
                mCurrentIndex = 0;
                showPager(promotions);
            }

            // A failed request leaves mCurrentIndex at -1, so neither a banner nor a timer is
            // started.
            @Override
            public void onRequestError(EDJError error) {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * Decides from the cached DriverCheck. Status 2 opens the route editor, any other status shows
     * the guide dialog, and with no cached record a server fetch applies the same rule.
     */
    private void checkDriver() {

        DriverCheck check = CustomerManager.instance().getDriverCheck();

        if (check != null && check.status != 2) {

            showGuideDialog(check.status);

        } else if (check == null) {

            getDriverCheck();

        } else {

            jumpPage(RouteEditeActivity.class);
        }

    }

    /**
     * Status 1 offers CarPicActivity, and every other status offers CustomerInfoActivity. Both
     * positive buttons set mGuideType to typeDriver before jumping, then dismiss the dialog.
     */
    private void showGuideDialog(int status) {

        final SelectDialog dialog = new SelectDialog(getActivity());

        if (status == 1) {

            dialog.showHintMessage("您的证件正在审核中，请耐心等待");
            dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.setPositiveButton("去看看", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomerManager.instance().mGuideType = CustomerManager.typeDriver;
                    jumpPage(CarPicActivity.class);
                    dialog.dismiss();
                }
            });

        } else {

            dialog.showHintMessage("认证车主才能发布路线哦");
            dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.setPositiveButton("去认证", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CustomerManager.instance().mGuideType = CustomerManager.typeDriver;
                    jumpPage(CustomerInfoActivity.class);
                    dialog.dismiss();
                }
            });
        }
    }

    private void getDriverCheck() {

        // Both callbacks hide this indicator, so a failed fetch does not leave it on screen.
        showWaiting();
        ApiObjectRequest<DriverCheck> request = RequestFactory.creatGetDriverCheck();

        request.setListener(new ApiRequest.ApiRequestListener<DriverCheck>() {

            @Override
            public void onRequestSuccess(DriverCheck check) {

                hideWaiting();

                // By precedence this reads (check != null && status != 2) || check == null, so
                // only a non-null check with status 2 opens the route editor.
                if (check != null && check.status != 2 || check == null) {
                    // no check record yet: show the certification prompt
                    showGuideDialog(check != null ? check.status : 0);
                } else {
                    jumpPage(RouteEditeActivity.class);
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    @Override
    public void onSwitchToShow() {
        super.onSwitchToShow();

        // Runs when this fragment becomes the shown one: it clears the title text and repeats the
        // token check and city-button refresh done at other entry points.
        getTextTittle().setText("");

        getSwitch().notifyIdentyChange();
        checkToken();
        showCityButton();
    }

    @Override
    public void onAccountDidLogin(IAccount account) {

    }

    @Override
    public void onAccountDidLogout() {

        checkToken();
    }

    @Override
    public void onAccountProfileUpdate(IAccount account) {

    }

    @Override
    public void onNotifyIdentyChange() {

    }

    @Override
    public void onTokenExpired() {
        checkToken();
        // The counter is reset here because reqGetOrderCount sends nothing without a login, so the
        // old value would otherwise stay.
        mNumText.setText("0");
    }

    @Override
    public void onCheckStatusChange() {

    }

    /**
     * Does nothing when logged out. On success the counter shows
     * response.getString("driverCount"); a missing key or a null response throws, and the
     * exception is printed while the previous text stays.
     */
    public void reqGetOrderCount() {

        if (CustomerManager.instance().isCustomerLogin()) {

            ApiJsonRequest request = RequestFactory.creatGetCurrentOrderCountRequest();
            request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

                @Override
                public void onRequestSuccess(JSONObject response) {
                    try {
                        mNumText.setText(response.getString("driverCount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(EDJError error) {

                }
            });

            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the count on every resume. It then resumes the banner paused by onPause,
        // continuing from the page after mCurrentIndex.
        reqGetOrderCount();

        checkToken();

        if (mCurrentIndex != -1){
            startBannerAnimation();
        }
    }

    private void showPager(ArrayList<Promotion> response){
        // Returns before any view work when the list is empty or the fragment is not attached,
        // since the new views need getActivity.
        if (response == null || response.size() == 0 || !isAdded()){
            return;
        }

        mUrlArray = new String[response.size()];

        tips = new ImageView[mUrlArray.length];
        for (int i=0; i<tips.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            tips[i] = imageView;
            // Plain LayoutParams take raw pixels, so each dot is 25 by 25 pixels.
            tips[i].setLayoutParams(new ViewGroup.LayoutParams(25, 25));
            tips[i].setScaleType(ImageView.ScaleType.CENTER);
            if (i == 0) {
                tips[i].setImageResource(R.drawable.switchdot_selected);
            }else{
                tips[i].setImageResource(R.drawable.switchdot_unselected);
            }
            group.addView(tips[i]);
        }
        group.setVisibility(View.VISIBLE);

        mImageViews = new ImageView[mUrlArray.length];
        for (int i=0; i<mImageViews.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            mImageViews[i] = imageView;
            mUrlArray[i] = response.get(i).pictureUrl;
            Util.showBigImageBitmap(mUrlArray[i], imageView);
        }

        MyAdapter adapter = new MyAdapter();
        // The adapter gets the same list that sized mImageViews, so getCount equals
        // mImageViews.length and every position modulo that length is the position itself.
        adapter.mPromotions = response;
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // The first automatic page turn comes four seconds after the pager is built.
        startBannerAnimation();
    }

    private void startBannerAnimation(){
        // Clearing pending messages first keeps a single timer chain; without it each call would
        // add another chain and pages would turn faster.
        viewHandler.removeMessages(MSG_WHAT_GALLERY);
        Message message = new Message();
        message.what = MSG_WHAT_GALLERY;
        // With mCurrentIndex at -1, arg1 stays 0, so the first turn targets page 0.
        if (mCurrentIndex != -1){
            message.arg1 = mCurrentIndex + 1;
        }
        viewHandler.sendMessageDelayed(message, 4000);
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_WHAT_GALLERY) {
                if (mImageViews != null && mImageViews.length > 0) {
                    // The modulo wraps past the end: with 3 pages and mCurrentIndex 2, arg1 is 3
                    // and 3 % 3 selects page 0.
                    viewPager.setCurrentItem(msg.arg1 % mImageViews.length);
                }
            }

            // Schedules the next turn for every message it handles, so the cycle runs until
            // onPause or startBannerAnimation removes it. arg1 is taken from mCurrentIndex as it
            // stands when this message is built.
            Message message = new Message();
            if (mCurrentIndex != -1){
                message.arg1 = mCurrentIndex + 1;
            }
            message.what = MSG_WHAT_GALLERY;
            viewHandler.sendMessageDelayed(message, 4000);
        }
    };

    /**
     * Serves the prebuilt image views by position; each page view is its own key object, which
     * isViewFromObject checks by identity.
     */
    public class MyAdapter extends PagerAdapter {
        public List<Promotion> mPromotions;
        @Override
        public int getCount() {
            return mPromotions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the view that instantiateItem added for this position; the view itself stays in
         * mImageViews for reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
        }

        /**
         * Adds the prebuilt view at index 0 and swallows any exception from addView, so the view
         * is still wired and returned. The click listener is reset on each call and opens
         * PromotionActivity with the promotion's contentUrl as url and its name as title.
         */
        @Override
        public Object instantiateItem(View container, final int position) {

            try {
                ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);

            } catch (Exception e) {
            }

            mImageViews[position % mImageViews.length].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PromotionActivity.class);
                    intent.putExtra("url", mPromotions.get(position % mImageViews.length).contentUrl);
                    intent.putExtra("title", mPromotions.get(position % mImageViews.length).name);
                    startActivity(intent);
                }
            });
            return mImageViews[position % mImageViews.length];
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Records the selected page so the timer continues from it after a manual swipe, and moves the
     * selected dot.
     */
    @Override
    public void onPageSelected(int arg0) {
        mCurrentIndex = arg0 % mImageViews.length;
        setImageBackground(arg0 % mImageViews.length);
    }

    /**
     * When selectItems is in range, exactly one dot gets the selected drawable and all others are
     * reset.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setImageResource(R.drawable.switchdot_selected);
            } else {
                tips[i].setImageResource(R.drawable.switchdot_unselected);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer while paused; onResume restarts it.
        viewHandler.removeMessages(MSG_WHAT_GALLERY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in init(), so the manager calls no destroyed fragment.
        CustomerManager.instance().removeListener(this);
    }

}
