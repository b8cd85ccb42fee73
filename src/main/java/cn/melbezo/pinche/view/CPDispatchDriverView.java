/*
 * Shows a panel for waiting on dispatch. After inflating its layout and filling the head image
 * from the current customer, startAnimation(seconds, count) writes the remaining minutes and the
 * number of notified drivers, then starts a Timer that ticks once a second on its own thread. Each
 * tick posts Messages to doActionHandler, which runs on the thread that built the view. A message
 * with arg1 1 pulses one of ten icons picked at random, and a message with what 1, sent every 60th
 * tick, lowers the minute count and redraws it. stopAnimation cancels the timer and clears every
 * icon animation.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CPDispatchDriverView extends LinearLayout
{
	private Context mContext;

	ImageView mHead;
	TextView tx_head;
	FrameLayout mAnimationLayout;
	LinearLayout layout_order_dispatch;

	TextView text_dispatch_drivernumber;// 已通知X名车主朋友，请耐心等待
	TextView text_remaintime_dispatch;// 剩余分钟数
	RoundProgressBar processbar_dispatchtime;// 时间进度条
	TextView text_dispatch_instruction;// X分钟内无车主接单订单自动取消

	ImageView mRadarImage;// 雷达图片

	ImageView mCircle1Image;
	ImageView mCircle2Image;
	ImageView mCircle3Image;
	ImageView mCircle4Image;
	ImageView mCircle5Image;

	ImageView mCa1Image;
	ImageView mCa2Image;
	ImageView mCa3Image;
	ImageView mCa4Image;
	ImageView mCa5Image;

	/**
	 * Filled by startAnimation with the five circles and then the five cars, so indexes 0 to 9
	 * match the random pick in the timer task; it is null before the first start.
	 */
	List<ImageView> mIcons;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Last pulsed index, written on the timer thread; because it starts at 0, a first pick of 0 is
	 * skipped.
	 */
	private int mIconIndex = 0;

	/**
	 * Remaining minutes shown in the panel; it stays 10 until startAnimation replaces it with a
	 * value derived from the seconds it is given.
	 */
	private int time = 10;
	/**
	 * Ticks counted by the timer task since the first start; it is never reset, so the minute
	 * message fires at 60, 120, 180 and so on.
	 */
	private int passedTime = 0;// 以秒为单位
	private boolean isStartAnimation = false;// 标记是否已启动动画或者计时器，防止多次启动
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the view; the
	 * timer posts here so that every view change happens on that thread.
	 */
	private Handler doActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both switches run for every message: a minute message has arg1 0 and a pulse message
			// has what 0, so each kind triggers only its own branch.
			switch (msg.what) {
			case 1:
				time = time - 1;
				// When the count drops from 1 to 0 the views are left alone, so the panel keeps
				// showing 1; e.g. starting at 10, the 60th tick shows 9 and the 600th tick reaches
				// 0 with no redraw.
				if (time > 0) {
					processbar_dispatchtime.setProgress(time);
					text_remaintime_dispatch.setText("" + time);// 剩余分钟数
					text_dispatch_instruction.setText(time + "分钟内无车主接单订单自动取消");
				}
				break;
			default:
				break;
			}

			switch (msg.arg1) {
			case 1:
				// The pulse starts 300 ms after the message is handled and lasts 500 ms.
				startAnimation(mIcons.get(msg.arg2), 300, 500);
				break;
			}
		}
	};

	public CPDispatchDriverView(Context context) {
		this(context, null);
		mContext = context;
	}

	public CPDispatchDriverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.customer_order_dispatch,
				this, true);
		initWithAttributes(context, attrs);
	}

	private void initWithAttributes(Context context, AttributeSet attrs) {
		mRadarImage = (ImageView) findViewById(R.id.iv_radar);
		mAnimationLayout = (FrameLayout) findViewById(R.id.fl_animation);
		DisplayMetrics metrics = new DisplayMetrics();

		mCa1Image = (ImageView) findViewById(R.id.iv_detail_ca1);
		mCa2Image = (ImageView) findViewById(R.id.iv_detail_ca2);
		mCa3Image = (ImageView) findViewById(R.id.iv_detail_ca3);
		mCa4Image = (ImageView) findViewById(R.id.iv_detail_ca4);
		mCa5Image = (ImageView) findViewById(R.id.iv_detail_ca5);

		mCircle1Image = (ImageView) findViewById(R.id.iv_detail_circle1);
		mCircle2Image = (ImageView) findViewById(R.id.iv_detail_circle2);
		mCircle3Image = (ImageView) findViewById(R.id.iv_detail_circle3);
		mCircle4Image = (ImageView) findViewById(R.id.iv_detail_circle4);
		mCircle5Image = (ImageView) findViewById(R.id.iv_detail_circle5);

		mHead = (ImageView) findViewById(R.id.iv_head);
		tx_head = (TextView) findViewById(R.id.tx_head);
		// With no current customer the head views keep their layout defaults.
		Customer me = CustomerManager.instance().getCustomer();
		if (me != null) {
			Util.showHeadImage(mHead, tx_head, me.avatar, me.name, me.sex);
		}

		text_dispatch_drivernumber = (TextView) findViewById(R.id.text_dispatch_drivernumber);// 已通知X名车主朋友，请耐心等待
		text_remaintime_dispatch = (TextView) findViewById(R.id.text_remaintime_dispatch);// 剩余分钟数
		processbar_dispatchtime = (RoundProgressBar) findViewById(R.id.processbar_dispatchtime);// 时间进度条
		text_dispatch_instruction = (TextView) findViewById(R.id.text_dispatch_instruction);// X分钟内无车主接单订单自动取消

	}

	/*
	 * 停止动画
	 */
	public void stopAnimation() {
		// The timer is cancelled first so that no new pulse messages are posted, though messages
		// already queued can still start one more pulse; isStartAnimation stays true, so a later
		// startAnimation call does nothing.
		stopTimer();
		mCa1Image.clearAnimation();
		mCa2Image.clearAnimation();
		mCa3Image.clearAnimation();
		mCa4Image.clearAnimation();
		mCa5Image.clearAnimation();

		mCircle1Image.clearAnimation();
		mCircle2Image.clearAnimation();
		mCircle3Image.clearAnimation();
		mCircle4Image.clearAnimation();
		mCircle5Image.clearAnimation();
	}

	/**
	 * 
	 * @param remainTimeSeconds
	 *            是秒到过期时间，如果有10分钟，那么remainTimeSeconds就是600左右秒
	 * @param dispatchCount
	 *            是通知车主的个数，int类型
	 */
	public void startAnimation(int remainTimeSeconds, int dispatchCount) {
		// Only the first call takes effect; the flag is set below and nothing in this class clears
		// it.
		if (!isStartAnimation) {
			// Rounds up with a floor of 1 minute. For example 600 s gives 10, 601 s gives 11, 59 s
			// gives 1 and 0 s gives 1.
			time = (remainTimeSeconds - 1) / 60 + 1;// 设置分钟单位
			processbar_dispatchtime.setProgress(time);
			text_remaintime_dispatch.setText("" + time);// 剩余分钟数
			text_dispatch_instruction.setText(time + "分钟内无车主接单订单自动取消");
			
			isStartAnimation = true;
			text_dispatch_drivernumber.setText("已通知" + dispatchCount + "名车主朋友，请耐心等待");
			// schedule(task, 0, 1000) below runs the first tick at once and then every 1000 ms on
			// the Timer's own thread.
			mTimer = new Timer();
			mIcons = new ArrayList<ImageView>();

			mIcons.add(mCircle1Image);
			mIcons.add(mCircle2Image);
			mIcons.add(mCircle3Image);
			mIcons.add(mCircle4Image);
			mIcons.add(mCircle5Image);

			mIcons.add(mCa1Image);
			mIcons.add(mCa2Image);
			mIcons.add(mCa3Image);
			mIcons.add(mCa4Image);
			mIcons.add(mCa5Image);

			mTimerTask = new TimerTask() {
				public void run() {
					// Math.random() is below 1, so index is 0 to 9, one value per entry of mIcons.
					int index = (int) (Math.random() * 10);
					// A repeat of the last index skips the pulse only; every tick counts toward the minute.
					if ((index != mIconIndex)) {
						try {
							Message message = new Message();
							message.arg1 = 1;
							message.arg2 = index;
							doActionHandler.sendMessage(message);
							mIconIndex = index;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					passedTime++;
					// With one tick per 1000 ms, 60 ticks make one minute message.
					if (passedTime % 60 == 0) {
						Message message = new Message();
						message.what = 1;
						doActionHandler.sendMessage(message);
					}
				}
			};
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	private void startAnimation(View target, int startOffset, int duration) {
		// Any animation still on the view is dropped before the new set is attached.
		target.clearAnimation();
		AnimationSet set = new AnimationSet(true);

		// Both scales pivot at the view's center. The first grows to 1.3 over the first half of
		// duration and the second runs toward 0.5 over the second half, so with 500 each half is
		// 250 ms, and the whole set waits startOffset before it begins.
		ScaleAnimation scaleIncrease = new ScaleAnimation(1.0f, 1.3f, 1.0f,
				1.3f, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		ScaleAnimation scaleDecrease = new ScaleAnimation(1.0f, 0.5f, 1.0f,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		scaleIncrease.setInterpolator(new BounceInterpolator());
		scaleIncrease.setDuration(duration / 2);
		scaleDecrease.setDuration(duration / 2);
		scaleDecrease.setStartOffset(duration / 2);
		set.addAnimation(scaleIncrease);
		set.addAnimation(scaleDecrease);
		set.setStartOffset(startOffset);
		target.setAnimation(set);
		set.start();
	}

	private void stopTimer() {
		// The null checks let stopTimer run before any start or twice in a row; nulling the fields
		// leaves nothing to cancel again.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

}
