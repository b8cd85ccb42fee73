/*
 * Waiting screen shown while a passenger order is matched. A radar image rotates and ten dots
 * pulse while OrderManager pulls the order's status. showView starts the rotation and a Timer
 * that, every 5 s, asks the handler to restart the staggered dot pulses. Two seconds after
 * creation the pull starts. onGetPassengerOrder then opens the order details or the no-match
 * screen. The cancel button and the back key both go through a confirmation dialog. onStop clears
 * the animations and onDestroy cancels the timer.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.OrderBase;
import cn.melbezo.pinche.beans.Order;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.SelectDialog;

import java.util.Timer;
import java.util.TimerTask;

public class RadarActivity extends OrderBase implements View.OnClickListener {

    private ImageView mRadarImage;
    private ImageView mCa5Image;
    private ImageView mCa4Image;
    private ImageView mCa3Image;
    private ImageView mCa2Image;
    private ImageView mCa1Image;
    private ImageView mCircle1Image;
    private ImageView mCircle2Image;
    private ImageView mCircle3Image;
    private ImageView mCircle4Image;
    private ImageView mCircle5Image;
    private ImageView mHead;
    private TextView tx_head;

    /**
     * Passed on unchanged to NoMatchActivity when matching fails.
     */
    Order order;
    /**
     * Used both for the delayed pull and for cancelling.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is hidden, so this screen has no title-bar back control. Back and cancel
        // both end in cancelOrder.
        getTittleBar().setVisibility(View.GONE);
        setView(R.layout.activity_radar_rotation);
        showView();
        orderId = getBundle().getString("orderId");
        order = (Order) getBundle().getSerializable("order");
        // The first pull is delayed 2 s after creation.
        doReqDelay(orderId);
    }

    protected String getreMark() {
        return null;
    }

    private void showView() {
        // Created on the main thread, so the timer's background messages run the animations on the
        // UI thread. Only arg1 == 1 does anything.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1:
                        // Start delays range from 120 to 4300 ms, each pulse lasts 500 ms, and all
                        // fall inside one 5 s timer period. This spreads the pulses across each
                        // radar sweep.
                        startAnimation(mCa5Image, 1875, 500);// 第一个参数是view，第二个参数是开始时间，第三个参数是持续时间
                        startAnimation(mCa4Image, 4300, 500);
                        startAnimation(mCa3Image, 400, 500);
                        startAnimation(mCa2Image, 1700, 500);
                        startAnimation(mCa1Image, 3100, 500);

                        startAnimation(mCircle1Image, 120, 500);
                        startAnimation(mCircle2Image, 2350, 500);
                        startAnimation(mCircle3Image, 3100, 500);
                        startAnimation(mCircle4Image, 4000, 500);
                        startAnimation(mCircle5Image, 1200, 500);
                        break;

                    default:
                        break;

                }
            }
        };

        /*************************** 雷达旋转动画实现 **********************************/
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        animation.setInterpolator(new LinearInterpolator());
        // One full turn takes 5000 ms, the same as the timer period, and it repeats without end.
        animation.setDuration(5000);
        animation.setRepeatCount(RotateAnimation.INFINITE);// -1（无限循环播放）
        mRadarImage.setAnimation(animation);
        animation.start();
        /*******************************************************************/

        timerTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 1;
                mHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        // The first tick runs at once, so the pulses start without waiting 5 s.
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    protected void initView() {
        super.initView();
        mRadarImage = (ImageView) findViewById(R.id.iv_radar);

        mCa5Image = (ImageView) findViewById(R.id.iv_ca5);
        mCa4Image = (ImageView) findViewById(R.id.iv_ca4);
        mCa3Image = (ImageView) findViewById(R.id.iv_ca3);
        mCa2Image = (ImageView) findViewById(R.id.iv_ca2);
        mCa1Image = (ImageView) findViewById(R.id.iv_ca1);

        mCircle1Image = (ImageView) findViewById(R.id.iv_circle1);
        mCircle2Image = (ImageView) findViewById(R.id.iv_circle2);
        mCircle3Image = (ImageView) findViewById(R.id.iv_circle3);
        mCircle4Image = (ImageView) findViewById(R.id.iv_circle4);
        mCircle5Image = (ImageView) findViewById(R.id.iv_circle5);

        mRadarImage.setVisibility(View.VISIBLE);
        mHead = (ImageView) findViewById(R.id.iv_head);
        tx_head = (TextView) findViewById(R.id.tx_head);

        Customer customer = CustomerManager.instance().getCustomer();
        Util.showHeadImage(mHead, tx_head, customer.avatar, customer.name,
                customer.sex);
        findViewById(R.id.btn_x_cancelorder).setOnClickListener(this);
    }

    /**
     * Guards the jump, so repeated status updates open the details screen only once.
     */
    private boolean isjumpToDetailActivity = false;

    /**
     * Clearing first lets each timer tick replace the previous set on the view. With during 500,
     * the grow part runs 0–250 ms, and the shrink part starts at its 250 ms offset and runs
     * another 250 ms. The whole set begins after delay.
     */
    private void startAnimation(View view, int delay, int during) {
        view.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);// 是否使用同一个插值器

        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1, 1.3f, 1,
                1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 0.5f, 1,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation1.setInterpolator(new BounceInterpolator());
        scaleAnimation1.setDuration(during / 2);
        scaleAnimation2.setDuration(during / 2);
        // 先变大再变小，所以变小的延时是变大的时间
        scaleAnimation2.setStartOffset(during / 2);
        animationSet.addAnimation(scaleAnimation1);
        animationSet.addAnimation(scaleAnimation2);

        animationSet.setStartOffset(delay);
        view.setAnimation(animationSet);
        animationSet.start();
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.btn_x_cancelorder:
                cancelOrder(orderId);
                break;
        }
    }

    /**
     * Also clears the radar rotation. The timer itself is cancelled only in onDestroy.
     */
    private void stopAnimation() {
        mCa5Image.clearAnimation();
        mCa4Image.clearAnimation();
        mCa3Image.clearAnimation();
        mCa2Image.clearAnimation();
        mCa1Image.clearAnimation();
        mCircle1Image.clearAnimation();
        mCircle2Image.clearAnimation();
        mCircle3Image.clearAnimation();
        mCircle4Image.clearAnimation();
        mCircle5Image.clearAnimation();
        mRadarImage.clearAnimation();
    }

    /**
     * 延迟请求
     *
     * @param orderId
     */
    private void doReqDelay(final String orderId) {
        // The runnable is posted on the main thread and runs 2000 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                OrderManager.instance().pullPassengerOrder(orderId);
            }
        }, 2 * 1000);
    }

    @Override
    protected void onGetPassengerOrder(PassengerOrder passengerOrder) {
        super.onGetPassengerOrder(passengerOrder);
        // Both statuses open the details screen with the order id and close this one.
        if (passengerOrder.status == OrderManager.STATUS_GRABING
                || passengerOrder.status == OrderManager.STATUS_PAYWAITING) {
            Bundle bd = new Bundle();
            bd.putSerializable("orderId", passengerOrder.id);
            if (!isjumpToDetailActivity) {
                isjumpToDetailActivity = true;
                jumpPage(CustomerOrderDetailActivity.class, bd);
                finish();
            }
        } else if (passengerOrder.status == OrderManager.STATUS_MATCHINGFAULT) {
            finish();
            OrderManager.instance().stopPullPassengerOrder();
            Bundle bundle = new Bundle();
            bundle.putSerializable("order", order);
            jumpPage(NoMatchActivity.class, bundle);
        }
    }

    /**
     * "等不了" sends the cancel with an empty reason; the screen closes and polling stops only once
     * the cancel succeeds. "继续等" just closes the dialog.
     */
    private void cancelOrder(final String orderId) {
        final SelectDialog dialog = new SelectDialog(
                RadarActivity.this);
        dialog.showHintMessage("车主们可能在忙，再等会吧！");
        dialog.setNegativeButton("等不了", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                reqCancelOrder(orderId, "", new ApiRequest.ApiRequestListener() {

                    @Override
                    public void onRequestSuccess(Object Response) {
                        OrderManager.instance().stopPullPassengerOrder();
                        AppInfo.showToast(getActivity(), "订单已取消");
                        finish();
                    }

                    @Override
                    public void onRequestError(EDJError error) {
                        showEDJErro(error);
                    }
                });
                // The dialog closes right after the request is queued. The result arrives later,
                // through the listener above.
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton("继续等", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both are created in showView. They are cancelled and cleared in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Handler mHandler;

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It always asks for
        // confirmation first.
        cancelOrder(orderId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and task stops further ticks from reaching mHandler after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
