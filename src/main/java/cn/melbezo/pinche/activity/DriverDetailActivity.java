/*
 * Shows a driver's profile in two tabs. The base-info tab holds name, career, car model, trip
 * count, plate and front and side car photos. The impression tab holds a five-star rating and a
 * comment list. onCreate binds the views and fills base info from mPassengerOrder when it is
 * present. It then opens the base tab and asks the server for the driver detail, which overwrites
 * those fields. The impression and comments are fetched only when the impression tab is first
 * opened, and they are cached in mImpressInfo and mComments. onResume sizes the two car photos
 * from the screen width.
 */
package cn.melbezo.pinche.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.DriverCommentItem;
import cn.melbezo.pinche.beans.DriverDetail;
import cn.melbezo.pinche.beans.ImpressInfo;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.SizeUtils;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.adapter.CommentAdapter;

import com.alipay.android.app.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DriverDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each tab has a button, an underline view and a content layout. showBaseInfo and showImpress
     * change all three together, so the highlighted tab always matches the visible content.
     */
    Button mBaseInfoBtn;
    View mBaseInfoLine;
    LinearLayout mBaseInfoLayout;

    Button mImpressBtn;
    View mImpressLine;
    LinearLayout mImpressLayout;

    ListView mCommentList;

    TextView mName, mCareer, mCarType, mCarCard, mCarNum;
    TextView tx_head;
    ImageView mHead, mFront, mSide;
    /**
     * Null until an impression request returns a non-null result, and the impression tab requests
     * again each time it is opened while this is null.
     */
    ImpressInfo mImpressInfo = null;
    ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
    /**
     * Set only by a non-null detail response. The base-info button fetches again while this is
     * still null, for example after an error or a null response.
     */
    DriverDetail mDetail = null;
    CommentAdapter mAdapter;
    /**
     * When non-null, supplies base info that is shown at once, before the server detail arrives.
     */
    PassengerOrder mPassengerOrder;

    public int mStartIndex = 0;
    public int mPageSize = 3;
    /**
     * Read from the launch bundle by getArgs. It is null when there is no bundle or no "driverId"
     * key, and then getDriverDetail sends nothing.
     */
    private String mDriverId;
    /**
     * This exact list instance is handed to CommentAdapter, so it is changed in place and never
     * reassigned, and every change is followed by notifyDataSetChanged.
     */
    private List<DriverCommentItem> mComments = new ArrayList<DriverCommentItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_driver_detail);
        getTextTitle().setText("车主详情");
        // Must run before getDriverDetail below, which needs mDriverId.
        getArgs();

        mBaseInfoBtn = (Button) findViewById(R.id.btn_base_info);
        mBaseInfoBtn.setOnClickListener(this);
        mImpressBtn = (Button) findViewById(R.id.btn_friend_impression);
        mImpressBtn.setOnClickListener(this);

        mBaseInfoLine = findViewById(R.id.line_base_info);
        mImpressLine = findViewById(R.id.line_friend_impression);

        mBaseInfoLayout = (LinearLayout) findViewById(R.id.ll_base_info);
        mImpressLayout = (LinearLayout) findViewById(R.id.ll_impress);
        mCommentList = (ListView) findViewById(R.id.lv_comment);

        mName = (TextView) findViewById(R.id.tv_name);
        mCareer = (TextView) findViewById(R.id.tv_career);
        mCarType = (TextView) findViewById(R.id.tv_type);
        mCarCard = (TextView) findViewById(R.id.tv_card);
        mCarNum = (TextView) findViewById(R.id.tv_num);

        mHead = (ImageView) findViewById(R.id.iv_head);
        tx_head = (TextView) findViewById(R.id.tx_head);
        mFront = (ImageView) findViewById(R.id.iv_front);
        mSide = (ImageView) findViewById(R.id.iv_side);

        mAdapter = new CommentAdapter(DriverDetailActivity.this, mComments);
        mCommentList.setAdapter(mAdapter);

        mStar1 = (ImageView) findViewById(R.id.iv_star1);
        mStar2 = (ImageView) findViewById(R.id.iv_star2);
        mStar3 = (ImageView) findViewById(R.id.iv_star3);
        mStar4 = (ImageView) findViewById(R.id.iv_star4);
        mStar5 = (ImageView) findViewById(R.id.iv_star5);

        // A default head picture goes in first so the head view is not blank before the order or
        // the server supplies an avatar.
        Bitmap defaultHead = BitmapFactory.decodeResource(getResources(), R.drawable.default_pic);
        mHead.setImageBitmap(Util.convertHeadPicture(defaultHead));

        // 填充基本信息
        if (mPassengerOrder != null) {
            mName.setText(mPassengerOrder.driverName);
            mCareer.setText(mPassengerOrder.driverCareer);
            Util.showHeadImage(mHead, tx_head, mPassengerOrder.driverAvatar, mPassengerOrder.driverName, mPassengerOrder.driverSex);
            mCarType.setText("  " + mPassengerOrder.cmodeName);
            mCarNum.setText("  " + mPassengerOrder.dispatchedCount + "次");
            mCarCard.setText("  " + mPassengerOrder.cplateNumber);

            Util.showBigWithCornerBitmapAndZoomUp(mPassengerOrder.cfrontPicture, mFront, getActivity());
            Util.showBigWithCornerBitmapAndZoomUp(mPassengerOrder.csidePicture, mSide, getActivity());
        }

        // The base tab is the starting state. getDriverDetail then replaces the order-based values
        // with server values if the request succeeds.
        showBaseInfo();
        getDriverDetail();
        initData();
    }

    /**
     * 获取传递的信息
     */
    private void getArgs() {
        Bundle b = getBundle();
        if (b != null) {
            mDriverId = b.getString("driverId");
        }
    }

    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the photo sizes are recomputed from the
        // current screen width each time.
        shipeiImage();
    }

    private void showBaseInfo() {
        mBaseInfoLayout.setVisibility(View.VISIBLE);
        mImpressLayout.setVisibility(View.GONE);
        mCommentList.setVisibility(View.GONE);

        mBaseInfoLine.setBackgroundColor(getResources().getColor(R.color.green_normal));
        mImpressLine.setBackgroundColor(getResources().getColor(R.color.transparent));

        mBaseInfoBtn.setTextColor(getResources().getColor(R.color.green_normal));
        mImpressBtn.setTextColor(getResources().getColor(R.color.c999));
    }

    private void showImpress() {
        mBaseInfoLayout.setVisibility(View.GONE);
        mImpressLayout.setVisibility(View.VISIBLE);
        mCommentList.setVisibility(View.VISIBLE);

        mImpressLine.setBackgroundColor(getResources().getColor(R.color.green_normal));
        mBaseInfoLine.setBackgroundColor(getResources().getColor(R.color.transparent));

        mBaseInfoBtn.setTextColor(getResources().getColor(R.color.c999));
        mImpressBtn.setTextColor(getResources().getColor(R.color.green_normal));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_info:
                showBaseInfo();
                // 下载车主信息
                if (mDetail == null) {
                    getDriverDetail();
                }
                break;
            case R.id.btn_friend_impression:
                showImpress();

                // 下载好友印象
                if (mImpressInfo == null) {
                    getDriverImpression();
                }

                // An empty list triggers a fetch. A successful but empty response leaves it empty,
                // so each later switch to this tab requests the comments again.
                if (mComments.size() == 0) {
                    // 下载评论
                    getComments();
                }
                break;
        }
    }

    // 需要重新后台请求一些车主信息
    private void getDriverDetail() {
        // With no driver id, no waiting indicator is shown and no request is queued.
        if (mDriverId != null) {
            showWaiting();

            ApiObjectRequest<DriverDetail> request = RequestFactory.creatGetDriverDetail(mDriverId);
            request.setListener(new ApiRequest.ApiRequestListener<DriverDetail>() {

                @Override
                public void onRequestSuccess(DriverDetail response) {
                    // On a null response the indicator is hidden and the fields keep what onCreate
                    // put there.
                    if (response == null) {
                        hideWaiting();
                        return;
                    } else {
                        mDetail = response;
                        // Null name and career become empty text, so a previous value is cleared
                        // instead of showing "null".
                        mName.setText(response.driverName == null ? "" : response.driverName);
                        mCareer.setText(response.driverCareer == null ? "" : response.driverCareer);
                        Util.showHeadImage(mHead, tx_head, response.driverAvatar, response.driverName, response.driverSex);
                        mCarType.setText("  " + response.modelName);
                        mCarNum.setText("  " + response.carryTimes + "次");
                        mCarCard.setText("  " + response.plateNumber);

                        Util.showBigWithCornerBitmapAndZoomUp(response.frontPicture, mFront, getActivity());
                        Util.showBigWithCornerBitmapAndZoomUp(response.sidePicture, mSide, getActivity());

                        hideWaiting();
                    }
                }

                @Override
                public void onRequestError(EDJError error) {
                    // An error only hides the indicator. The earlier values stay, and mDetail
                    // stays null so the base tab can retry.
                    hideWaiting();
                }
            });
            CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

        }

    }

    private void getDriverImpression() {
        ApiObjectRequest<ImpressInfo> request = RequestFactory.creatGetDriverImpressRequest(mDriverId);
        request.setListener(new ApiRequest.ApiRequestListener<ImpressInfo>() {

            @Override
            public void onRequestSuccess(ImpressInfo response) {
                // Stored even when null, which keeps the retry on the next tab switch.
                mImpressInfo = response;
                if (response != null) {
                    // Rounds half up to whole stars. A score of 3.6 gives (int) 4.1 = 4 lit stars,
                    // and 3.4 gives (int) 3.9 = 3.
                    showStars((int) (response.score + 0.5));
                }
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);

    }

    private void getComments() {
        // Always asks for the first page, starting at 0 with 10 items, whatever mStartIndex and
        // mPageSize hold.
        ApiArrayRequest<DriverCommentItem> request = RequestFactory.creatGetCommentListRequest(mDriverId, 0, 10);
        request.setListener(new ApiRequest.ApiRequestListener<ArrayList<DriverCommentItem>>() {

            @Override
            public void onRequestSuccess(ArrayList<DriverCommentItem> response) {
                if (response != null) {
                    // Clearing before adding replaces the list instead of appending a second copy
                    // of the same comments.
                    mComments.clear();
                    mComments.addAll(response);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestError(EDJError error) {
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * 显示评分星级
     * @param count 点亮的星数
     */
    private void showStars(int count) {
        // Star n is lit when n <= count. For count 4, stars 1 to 4 are orange and star 5 is grey.
        // A count of 0 or less greys all five, and 5 or more lights all five.
        mStar1.setImageDrawable(1 <= count ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar2.setImageDrawable(2 <= count ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar3.setImageDrawable(3 <= count ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar4.setImageDrawable(4 <= count ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar5.setImageDrawable(5 <= count ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
    }

    /**
     * 保持显示图片的宽高比例
     */
    private void shipeiImage() {
        // Screen metrics come from the Alipay SDK helper. Only widthPixels is used.
        DisplayMetrics dm = Utils.getDisplayMetrics(DriverDetailActivity.this);

        // 中间图片的宽高
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.iv_front).getLayoutParams();
        params.width = LinearLayout.LayoutParams.FILL_PARENT;
        // The height is half the screen width after 45dp is removed. On a 1080px-wide screen, if
        // dp2px gives 135px for 45dp, the height is (1080 - 135) / 2 = 472px.
        params.height = (dm.widthPixels - SizeUtils.dp2px(DriverDetailActivity.this, 45.0F)) / 2;
        findViewById(R.id.iv_front).setLayoutParams(params);
        findViewById(R.id.iv_side).setLayoutParams(params);

        // 上面layout的宽高
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.layout_iv_front).getLayoutParams();
        // Each container gets half the width after 30 raw pixels, not dp. On a 1080px screen that
        // is (1080 - 30) / 2 = 525px. Weight 1 lets the two containers share the row.
        layoutParams.width = (dm.widthPixels - 30) / 2;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 1;
        findViewById(R.id.layout_iv_front).setLayoutParams(layoutParams);
        // The same layoutParams object is set on both containers, so any later change to it
        // affects both.
        findViewById(R.id.layout_iv_side).setLayoutParams(layoutParams);
    }
}
