/*
 * Collects a passenger rating for one order: a 1 to 5 star score, three yes/no options and a
 * comment of at most 50 characters. initView looks up the views and routes every star, option and
 * submit click to onClick, which updates the score or sends the rating. reqSubmitComment packs the
 * order id, score, comment and the option string from getOption into a request and enqueues it on
 * the app's network manager. On success it closes the screen, on failure it shows the error, and a
 * waiting indicator is up in between.
 */
package cn.melbezo.pinche.activity;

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
 * 功能： 乘客评论
 *
 */
public class CommentCustomerActivity extends BaseActivity implements View.OnClickListener {

    ImageView mStar1, mStar2, mStar3, mStar4, mStar5;
    RadioButton mRadio1, mRadio2, mRadio3;
    EditText mCommentText;
    TextView mMessageNumText;
    String mLeaveMessage = ""; // 留言内容
    private String mOrderId;
    /**
     * Score sent with the rating; it stays 5 until a star is tapped.
     */
    private int mScore = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_comment_customer);
        Bundle bundle = getBundle();
        if (bundle != null) {
            // Without a bundle the order id stays null and is passed on as null when the rating is
            // sent.
            mOrderId = bundle.getString("orderId");
        }
    }

    /**
     * The fields found here are read by onClick, showStars and getOption, so this must have run
     * before any click.
     */
    @Override
    protected void initView() {
        super.initView();

        mStar1 = (ImageView) findViewById(R.id.iv_star1);
        mStar2 = (ImageView) findViewById(R.id.iv_star2);
        mStar3 = (ImageView) findViewById(R.id.iv_star3);
        mStar4 = (ImageView) findViewById(R.id.iv_star4);
        mStar5 = (ImageView) findViewById(R.id.iv_star5);

        mRadio1 = (RadioButton) findViewById(R.id.rb1);
        mRadio2 = (RadioButton) findViewById(R.id.rb2);
        mRadio3 = (RadioButton) findViewById(R.id.rb3);

        mCommentText = (EditText) findViewById(R.id.et_comment);

        mRadio1.setOnClickListener(this);
        mRadio2.setOnClickListener(this);
        mRadio3.setOnClickListener(this);
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);
        mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        mMessageNumText = (TextView) findViewById(R.id.tv_message_num);

        mCommentText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLeaveMessage = s.toString();
                // Setting the shorter text inside this callback fires it again with the
                // 50-character text, which passes this check and ends the loop; pasting 60
                // characters keeps the first 50 and the counter then reads 50/50.
                if (mLeaveMessage.length() > 50) {
                    mLeaveMessage = mLeaveMessage.substring(0, 50);
                    mCommentText.setText(mLeaveMessage);

                }
                // After setText the cursor would sit at the start, so it is moved to the end of
                // the kept text, and the counter is refreshed from the same length.
                CommentCustomerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLeaveMessage != null) {
                            mCommentText.setSelection(mLeaveMessage.length());
                            mMessageNumText.setText(mLeaveMessage.length() + "/50");
                        } else {
                            mMessageNumText.setText("0/50");
                        }
                    }
                });

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fills stars 1 through index orange and the rest grey, and records index as the score; index
     * 3 gives three orange and two grey stars and a score of 3.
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
            // Each click on this option flips the comment box between shown and hidden, whatever
            // its checked state; the comment is still read and sent while the box is hidden.
            case R.id.rb3:
                if (mCommentText.getVisibility() == View.VISIBLE) {
                    mCommentText.setVisibility(View.GONE);
                } else {
                    mCommentText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty comment is sent as an empty string. Both callbacks hide the waiting indicator shown
     * here.
     */
    private void reqSubmitComment() {

        showWaiting();
        final String comment = mCommentText.getText().toString();

        ApiJsonRequest request = RequestFactory.creatCommitPassengerCommentRequest(mOrderId, mScore, comment,
                getOption());
        request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

            @Override
            public void onRequestSuccess(JSONObject response) {
                hideWaiting();
                CommentCustomerActivity.this.finish();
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
     * Writes one key=value pair per option, 1 for checked and 0 for not, joined by commas; with
     * only the second option checked it returns "1=0,2=1,3=0".
     */
    private String getOption() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mRadio1.isChecked()) {
            stringBuilder.append("1=1,");
        } else {
            stringBuilder.append("1=0,");
        }
        if (mRadio2.isChecked()) {
            stringBuilder.append("2=1,");
        } else {
            stringBuilder.append("2=0,");
        }
        if (mRadio3.isChecked()) {
            stringBuilder.append("3=1");
        } else {
            stringBuilder.append("3=0");
        }
        return stringBuilder.toString();
    }
}
