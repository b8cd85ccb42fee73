/*
 * Collects a rating of the car owner for one order: a 1 to 5 star score, three good/bad option
 * pairs and a free comment. onCreate sets the title, looks up every view, routes star, option and
 * submit clicks to onClick and reads the order id from the bundle. Option clicks repaint the icons
 * of the tapped pair and star clicks set the score. Submit sends the order id, score, comment and
 * getOption's string through the app's network manager, closing the screen on success or showing
 * the error on failure.
 */
package cn.melbezo.pinche.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;

import org.json.JSONObject;

/**
 * 功能： 车主评论
 *
 */
public class CommentDriverActivity extends BaseActivity implements View.OnClickListener {

    ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
    /**
     * Three pairs, each a good option and its bad counterpart: intime with outtime, clean with
     * dirty, altitude with unkind.
     */
    RadioButton rb_intime, rb_clean, rb_altitude, rb_outtime, rb_dirty, rb_unkind;
    EditText mCommentText;
    private String mOrderId;
    /**
     * Sent as the star score; it stays 5 if no star is tapped.
     */
    private int mScore = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_comment_driver);
        getTextTitle().setText("评价车主");
        mStar1 = (ImageView) findViewById(R.id.iv_star1);
        mStar2 = (ImageView) findViewById(R.id.iv_star2);
        mStar3 = (ImageView) findViewById(R.id.iv_star3);
        mStar4 = (ImageView) findViewById(R.id.iv_star4);
        mStar5 = (ImageView) findViewById(R.id.iv_star5);

        rb_intime = (RadioButton) findViewById(R.id.rb_intime);
        rb_clean = (RadioButton) findViewById(R.id.rb_clean);
        rb_altitude = (RadioButton) findViewById(R.id.rb_altitude);
        rb_outtime = (RadioButton) findViewById(R.id.rb_outtime);
        rb_dirty = (RadioButton) findViewById(R.id.rb_dirty);
        rb_unkind = (RadioButton) findViewById(R.id.rb_unkind);

        rb_unkind.setOnClickListener(this);
        rb_dirty.setOnClickListener(this);
        rb_outtime.setOnClickListener(this);

        mCommentText = (EditText) findViewById(R.id.et_comment);

        mCommentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The counter shows the full text length against 50; this code does not cut the text,
            // and the counter view is looked up again on every change.
            @Override
            public void afterTextChanged(Editable s) {
                String text = mCommentText.getText().toString();
                TextView tx_txnumber = (TextView) findViewById(R.id.tv_message_num);
                tx_txnumber.setText(text.length() + "/50");
            }
        });

        rb_intime.setOnClickListener(this);
        rb_clean.setOnClickListener(this);
        rb_altitude.setOnClickListener(this);
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Read after the views are wired; a missing bundle leaves the order id null, which
        // reqSubmitComment passes on to the request.
        Bundle bundle = getBundle();
        if (bundle != null) {
            mOrderId = bundle.getString("orderId");
        }
    }

    /**
     * Adds nothing to the base class; all view setup for this screen happens in onCreate.
     */
    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Stores index as the score and colours stars 1 to index orange and the rest grey; index 4
     * gives four orange stars, one grey star and a score of 4.
     */
    private void showStars(int index) {
        mScore = index;
        mStar1.setImageDrawable(1 <= index ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar2.setImageDrawable(2 <= index ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar3.setImageDrawable(3 <= index ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar4.setImageDrawable(4 <= index ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
        mStar5.setImageDrawable(5 <= index ? getResources().getDrawable(R.drawable.starorange_icon) : getResources().getDrawable(R.drawable.greystar_icon));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_star1:
                showStars(1);
                break;
            case R.id.iv_star2:
                showStars(2);
                break;
            case R.id.iv_star3:
                showStars(3);
                break;
            case R.id.iv_star4:
                showStars(4);
                break;
            case R.id.iv_star5:
                showStars(5);
                break;
            case R.id.btn_submit:
                reqSubmitComment();
                break;
            // Both cases of a pair repaint both of its buttons from their current checked states,
            // so the pair's icons stay in step whichever one was tapped; the good button shows
            // good_icon when checked and goodgrey_icon when not.
            case R.id.rb_intime:
                rb_intime.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_intime.isChecked() ? R.drawable.good_icon : R.drawable.goodgrey_icon), null);
                // The bad button shows badorange_icon when checked and bad_icon when not.
                rb_outtime.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_outtime.isChecked() ? R.drawable.badorange_icon : R.drawable.bad_icon), null);
                break;
            case R.id.rb_outtime:
                rb_intime.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_intime.isChecked() ? R.drawable.good_icon : R.drawable.goodgrey_icon), null);
                rb_outtime.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_outtime.isChecked() ? R.drawable.badorange_icon : R.drawable.bad_icon), null);
                break;
            // Same rule for the clean and dirty pair; the two cases differ only in which button is
            // repainted first, which does not change the result.
            case R.id.rb_clean:
                rb_clean.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_clean.isChecked() ? R.drawable.good_icon : R.drawable.goodgrey_icon), null);
                rb_dirty.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_dirty.isChecked() ? R.drawable.badorange_icon : R.drawable.bad_icon), null);
                break;
            case R.id.rb_dirty:
                rb_dirty.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_dirty.isChecked() ? R.drawable.badorange_icon : R.drawable.bad_icon), null);
                rb_clean.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_clean.isChecked() ? R.drawable.good_icon : R.drawable.goodgrey_icon), null);
                break;
            // Same rule for the altitude and unkind pair.
            case R.id.rb_altitude:
                rb_altitude.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_altitude.isChecked() ? R.drawable.good_icon : R.drawable.goodgrey_icon), null);
                rb_unkind.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_unkind.isChecked() ? R.drawable.badorange_icon : R.drawable.bad_icon), null);
                break;
            case R.id.rb_unkind:
                rb_altitude.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_altitude.isChecked() ? R.drawable.good_icon : R.drawable.goodgrey_icon), null);
                rb_unkind.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable_2(rb_unkind.isChecked() ? R.drawable.badorange_icon : R.drawable.bad_icon), null);
                break;
            default:
                break;
        }
    }

    /**
     * Loads a drawable by resource id through the activity's resources; every icon repaint in
     * onClick goes through it.
     */
    private Drawable getDrawable_2(int resId) {
        return getResources().getDrawable(resId);
    }

    /**
     * The waiting indicator is shown before the request is built and hidden in both callbacks; the
     * comment may be empty.
     */
    private void reqSubmitComment() {

        showWaiting();
        String comment = mCommentText.getText().toString();

        // Score and option string are read at the moment of the tap, so changes made while the
        // request is pending do not alter it.
        ApiJsonRequest request = RequestFactory.creatCommitDriverCommentRequest(mOrderId, mScore, comment, getOption());
        request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

            @Override
            public void onRequestSuccess(JSONObject response) {
                hideWaiting();
                CommentDriverActivity.this.finish();
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                showEDJErro(error);
            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * Only the good button of each pair is read, keyed 1 for intime, 2 for clean and 3 for
     * altitude, with 1 for checked and 0 otherwise; a checked bad button and an untouched pair
     * both give 0. With intime and altitude checked the result is "1=1,2=0,3=1".
     */
    private String getOption() {
        StringBuilder stringBuilder = new StringBuilder();
        if (rb_intime.isChecked()) {
            stringBuilder.append("1=1,");
        } else {
            stringBuilder.append("1=0,");
        }
        if (rb_clean.isChecked()) {
            stringBuilder.append("2=1,");
        } else {
            stringBuilder.append("2=0,");
        }
        if (rb_altitude.isChecked()) {
            stringBuilder.append("3=1");
        } else {
            stringBuilder.append("3=0");
        }
        return stringBuilder.toString();
    }
}
