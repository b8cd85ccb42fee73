/*
 * Read-only view of the rating a passenger gave the driver for an order. The order id comes from
 * the launch bundle, and getComment fetches the DriverComment for it. The grade fills five stars,
 * three option values choose good or bad icons, and the text block appears only when there is
 * comment text.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.DriverComment;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;

import java.util.HashMap;

public class HasCommentDriverActivity  extends BaseActivity implements
        View.OnClickListener {

    private String mOrderId;
    ImageView mStar1;
    ImageView mStar2;
    ImageView mStar3;
    ImageView mStar4;
    ImageView mStar5;

    ImageView mIntimeImage;
    ImageView mCleanImage;
    ImageView mAltitudeImage;
    TextView mCommentText;
    LinearLayout mContentLayout;
    /**
     * Level last passed to showStars.
     */
    private int mScore = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_has_comment_driver);
        getTextTitle().setText("对车主的评价");
        mStar1 = (ImageView) findViewById(R.id.iv_star1);
        mStar2 = (ImageView) findViewById(R.id.iv_star2);
        mStar3 = (ImageView) findViewById(R.id.iv_star3);
        mStar4 = (ImageView) findViewById(R.id.iv_star4);
        mStar5 = (ImageView) findViewById(R.id.iv_star5);

        mIntimeImage = (ImageView) findViewById(R.id.iv_intime);
        mCleanImage = (ImageView) findViewById(R.id.iv_clean);
        mAltitudeImage = (ImageView) findViewById(R.id.iv_altitude);
        mCommentText = (TextView) findViewById(R.id.tv_comment);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        Bundle bundle = getBundle();
        // Without a bundle, nothing is requested and the views keep their layout defaults.
        if (bundle != null) {
            mOrderId = bundle.getString("orderId");
            getComment();
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Star n is orange when level >= n. For example, 3 lights the first three and greys the last
     * two; 0 or less leaves all grey, and anything above 5 lights all five.
     */
    private void showStars(int level) {
        mScore = level;
        mStar1.setImageDrawable(level >= 1 ? getResources().getDrawable(
                R.drawable.starorange_icon) : getResources().getDrawable(
                R.drawable.greystar_icon));
        mStar2.setImageDrawable(level >= 2 ? getResources().getDrawable(
                R.drawable.starorange_icon) : getResources().getDrawable(
                R.drawable.greystar_icon));
        mStar3.setImageDrawable(level >= 3 ? getResources().getDrawable(
                R.drawable.starorange_icon) : getResources().getDrawable(
                R.drawable.greystar_icon));
        mStar4.setImageDrawable(level >= 4 ? getResources().getDrawable(
                R.drawable.starorange_icon) : getResources().getDrawable(
                R.drawable.greystar_icon));
        mStar5.setImageDrawable(level >= 5 ? getResources().getDrawable(
                R.drawable.starorange_icon) : getResources().getDrawable(
                R.drawable.greystar_icon));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        default:
            break;
        }
    }

    private void getComment() {
        // A missing id is logged and returns before the waiting indicator is shown.
        if (mOrderId == null) {
            Logger.d("HasCommentDriverActivity mOrderId is NUll ");
            return;
        }
        showWaiting();
        ApiObjectRequest<DriverComment> request = RequestFactory.creatGetDriverCommentRequest(mOrderId);
        request.setListener(new ApiRequest.ApiRequestListener<DriverComment>() {

            @Override
            public void onRequestSuccess(DriverComment response) {
                hideWaiting();
                if (response != null) {
                    showStars(response.grade);
                    if (response.optionList != null) {

                        // option ids: 1 in time, 2 clean, 3 attitude; value 1 means good
                        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
                        // Each option starts at 0, so an option missing from the response shows
                        // the bad icon. A later entry with the same id overwrites an earlier one,
                        // and other ids are stored but never shown.
                        map.put(1L, 0);
                        map.put(2L, 0);
                        map.put(3L, 0);

                        for (int i = 0; i < response.optionList.size(); i++) {
                            DriverComment.DriverCommentOption option = response.optionList
                                    .get(i);
                            map.put(option.optionId, option.optionValue);
                        }
                        // The null check keeps the Integer from being unboxed when the value is
                        // absent; only exactly 1 shows the good icon, e.g. 0 or 2 show the bad
                        // one.
                        mIntimeImage
                                .setImageResource(map
                                        .get(1L) != null
                                        && map.get(1L) == 1 ? R.drawable.good_icon
                                        : R.drawable.badorange_icon);
                        mCleanImage
                                .setImageResource(map
                                        .get(2L) != null
                                        && map.get(2L) == 1 ? R.drawable.good_icon
                                        : R.drawable.badorange_icon);
                        mAltitudeImage
                                .setImageResource(map
                                        .get(3L) != null
                                        && map.get(3L) == 1 ? R.drawable.good_icon
                                        : R.drawable.badorange_icon);

                    }
                    // The comment block appears only for non-empty text; a null or empty string
                    // hides it.
                    if (!TextUtils.isEmpty(response.content)) {
                        mContentLayout.setVisibility(View.VISIBLE);
                        mCommentText.setText(response.content);
                    } else {
                        mContentLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                // A failed request only hides the waiting indicator; the views keep their
                // defaults.
                hideWaiting();
            }
        });
        // Queued on the network manager; the listener above runs when the request completes.
        CustomerAppProxy.getProxy().getNetworkManager()
                .enqueueRequest(request);
    }


}
