/*
 * A customer home screen fragment that shows a rotating promotion banner, two work-trip buttons
 * and a count of waiting orders. init() registers with CustomerManager, wires the click targets
 * and requests promotions. The success callback keeps entries whose target is 0 or 2 and passes
 * them to showPager, which builds the dot indicators and image views and installs MyAdapter. A
 * Handler then re-posts itself every 4 seconds to advance the ViewPager, while onPageSelected
 * keeps mCurrentIndex and the dots in step. onResume and onSwitchToShow refresh the token check
 * and order count, onPause stops the timer, and onDestroy unregisters the listener.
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
import cn.melbezo.pinche.activity.CurrenOrderListActivity;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.activity.PromotionActivity;
import cn.melbezo.pinche.activity.WorkActivity;
import cn.melbezo.pinche.base.BaseFragment;
import cn.melbezo.pinche.beans.Promotion;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PincheFragment_Customer extends BaseFragment implements View.OnClickListener, AccountManagerListener, ViewPager.OnPageChangeListener {
	/**
	 * Message code for the banner timer; startBannerAnimation clears pending messages with this
	 * code before posting a new one.
	 */
	private final static int MSG_WHAT_GALLERY = 1;// 轮播

	private ImageView[] mImageViews;
	ViewGroup group;
	LinearLayout mCurrentLayout;// 当前订单
	TextView mDescText;// 当前订单, xx城的xx地点
	TextView mNumText;// 等待订单数量

	private ViewPager viewPager;
	/**
	 * Stays -1 until the first promotion response arrives, and onResume restarts the banner only
	 * after that; later it holds the selected page modulo the image count.
	 */
	private int mCurrentIndex = -1;
	private ImageView[] tips;
	private String[] mUrlArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_pinche_customer, null);
		layout.setOnClickListener(this);
		return layout;
	}

	@Override
	public void init() {
		super.init();
		CustomerManager.instance().addListener(this);

		LinearLayout btn_gotowork = (LinearLayout) findViewById(R.id.btn_gotowork);
		LinearLayout btn_getoffwork = (LinearLayout) findViewById(R.id.btn_getoffwork);
		mCurrentLayout = (LinearLayout) findViewById(R.id.ll_current_state);
		mCurrentLayout.setOnClickListener(this);
		mDescText = (TextView) findViewById(R.id.tv_desc);
		mNumText = (TextView) findViewById(R.id.tv_num);

		btn_gotowork.setOnClickListener(this);
		btn_getoffwork.setOnClickListener(this);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.gallery_promotion);

		reqQueryPromotion();

		showCityButton();
	}

	@Override
	public void onClick(View v) {
		// Logged-out clicks all go to the login page, passing along the target page and action
		// chosen here. Each work button passes its own action; any other id, such as the root
		// layout, keeps MainActivity with a null action.
		if (!CustomerManager.instance().isCustomerLogin()) {
			Class c = MainActivity.class;
			String action = null;
			switch (v.getId()) {
			case R.id.ll_current_state:
				c = MainActivity.class;
				action = "offwork";
				break;
			case R.id.btn_gotowork:
				c = WorkActivity.class;
				action = "gowork";
				break;
			case R.id.btn_getoffwork:
				c = WorkActivity.class;
				action = "offwork";
				break;
			}

			CustomerManager.instance().goLogInPageWithAction(c, action);
			return;
		}

		// Logged in: the current-order panel opens the order list with type 1, and each work
		// button opens WorkActivity with its own action string.
		switch (v.getId()) {
		case R.id.ll_current_state:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			jumpPage(CurrenOrderListActivity.class, bundle);
			break;

		case R.id.btn_gotowork: {
			Class<WorkActivity> c = WorkActivity.class;
			String action = "gowork";
			jumpPage(c, action);
			break;
		}
		case R.id.btn_getoffwork: {
			Class<WorkActivity> c = WorkActivity.class;
			String action = "offwork";
			jumpPage(c, action);
			break;
		}
		}
	}

	@Override
	public void onSwitchToShow() {
		super.onSwitchToShow();
		// Each time the tab is shown, the title is cleared, the identity switch is notified, the
		// token is re-checked, and the city button and order count are refreshed.
		getTextTittle().setText("");
		getSwitch().notifyIdentyChange();
		checkToken();

		showCityButton();

		reqGetOrderCount();
	}

	/**
	 * 请求轮播信息
	 */
	private void reqQueryPromotion() {
		ApiArrayRequest<Promotion> apiRequest = RequestFactory.creatQueryPromotionRequest("2");
		apiRequest.setListener(new ApiRequest.ApiRequestListener<ArrayList<Promotion>>() {
			@Override
			public void onRequestSuccess(ArrayList<Promotion> response) {
				ArrayList<Promotion> promotions = new ArrayList<Promotion>();
				if (response != null) {
					for (Promotion promotion : response) {
						// Only targets 0 and 2 are shown; for a response with targets [0, 1, 2],
						// two promotions reach the pager.
						if (promotion.target == 0 || promotion.target == 2) {
							promotions.add(promotion);
						}
					}
				}
				// Set to 0 even when no promotion passes the filter, so onResume starts the timer;
				// the handler checks for missing images before moving the pager.
				mCurrentIndex = 0;
				showPager(promotions);
			}

			@Override
			public void onRequestError(EDJError error) {

			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	@Override
	public void onAccountDidLogin(IAccount account) {
		checkToken();
	}

	@Override
	public void onAccountDidLogout() {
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
		// An expired token resets the shown waiting count to "0".
		mNumText.setText("0");
	}

	@Override
	public void onCheckStatusChange() {

	}

	// 查询当前在等待的订单数量
	private void reqGetOrderCount() {
		if (CustomerManager.instance().isCustomerLogin()) {
			ApiJsonRequest request = RequestFactory.creatGetCurrentOrderCountRequest();
			request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

				@Override
				public void onRequestSuccess(JSONObject response) {
					try {
						// A null response or a missing "passengerCount" key throws, is caught
						// here, and leaves the previous text in place.
						mNumText.setText(response.getString("passengerCount"));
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
		checkToken();
		reqGetOrderCount();
		if (mCurrentIndex != -1) {
			startBannerAnimation();
		}
	}

	private void showPager(ArrayList<Promotion> response) {
		if (response == null || response.size() == 0) {
			return;
		}

		// The response can arrive after the fragment is detached, when no views should be built.
		if (!isAdded()) {
			return;
		}

		mUrlArray = new String[response.size()];
		tips = new ImageView[mUrlArray.length];
		// One 25x25 px dot per promotion is added to the group; the first starts selected and the
		// rest unselected.
		for (int i = 0; i < tips.length; i++) {
			if (getActivity() == null) {
				continue;
			}
			ImageView imageView = new ImageView(getActivity());
			tips[i] = imageView;
			tips[i].setLayoutParams(new ViewGroup.LayoutParams(25, 25));
			tips[i].setScaleType(ImageView.ScaleType.CENTER);
			if (i == 0) {
				tips[i].setImageResource(R.drawable.switchdot_selected);
			} else {
				tips[i].setImageResource(R.drawable.switchdot_unselected);
			}
			group.addView(imageView);
			group.setVisibility(View.VISIBLE);
		}

		// Each image view loads its promotion's pictureUrl; the adapter later serves these same
		// views as pages.
		mImageViews = new ImageView[mUrlArray.length];
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			mImageViews[i] = imageView;
			mUrlArray[i] = response.get(i).pictureUrl;
			Util.showBigImageBitmap(mUrlArray[i], imageView);
		}

		// The adapter's page count is the list size, which matches the number of image views built
		// above.
		MyAdapter adapter = new MyAdapter();
		adapter.mPromotions = response;
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		startBannerAnimation();
	}

	private void startBannerAnimation() {
		viewHandler.removeMessages(MSG_WHAT_GALLERY);
		Message message = new Message();
		message.what = MSG_WHAT_GALLERY;
		// The next page is one past the current one; with mCurrentIndex 2 and three images, arg1
		// is 3 and the handler wraps it to page 0. While the index is -1, arg1 stays 0.
		if (mCurrentIndex != -1) {
			message.arg1 = mCurrentIndex + 1;
		}
		viewHandler.sendMessageDelayed(message, 4000);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The modulo keeps the index inside the image array, so setImageBackground highlights a
		// valid dot.
		mCurrentIndex = arg0 % mImageViews.length;
		setImageBackground(arg0 % mImageViews.length);
	}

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
		// The handler only re-posts when it handles a message, so removing the pending one stops
		// the rotation until onResume.
		viewHandler.removeMessages(MSG_WHAT_GALLERY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addListener in init(), so the manager calls no destroyed fragment.
		CustomerManager.instance().removeListener(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
	 * drives the 4-second banner loop.
	 */
	private final android.os.Handler viewHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_WHAT_GALLERY) {
				if (mImageViews != null && mImageViews.length > 0) {
					viewPager.setCurrentItem(msg.arg1 % mImageViews.length);
				}
			}

			// 每4秒图片滑动一次
			Message message = new Message();
			// The next target comes from mCurrentIndex, which onPageSelected updates after
			// setCurrentItem, so each tick advances one page.
			if (mCurrentIndex != -1) {
				message.arg1 = mCurrentIndex + 1;
			}
			message.what = MSG_WHAT_GALLERY;
			viewHandler.sendMessageDelayed(message, 4000);
		}
	};

	/**
	 * Pages are the prebuilt image views, picked by position modulo their count, not views
	 * inflated per page.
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

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
		}

		/**
		 * 设置图片的点击监听，跳转到活动页面
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			// The page view is inserted at child index 0; any exception from addView, such as a
			// view that already has a parent, is swallowed and the same view is still returned.
			try {
				((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
			} catch (Exception e) {

			}
			// A tap opens PromotionActivity with the contentUrl and name of the promotion at this
			// position.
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
}
