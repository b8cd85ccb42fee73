/*
 * Shows the user's coupons in a paged list, lets them bind a new coupon by code and, in select
 * mode, pick one coupon or none. onRequestList fetches a page and merges it into dataSource. It
 * also hands the page to CustomerManager. In select mode it takes the current target coupon out of
 * the list and onSuccess shows it as a list header. A pick writes the coupon code, or "-1" for
 * none, to CustomerManager.targetCouponCode and finishes with RESULT_OK. List rows and the header
 * card are both filled by showCouponView, which picks the text colour, title and background from
 * the coupon type.
 */
package cn.melbezo.pinche.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.ListBase;
import cn.melbezo.pinche.beans.Coupon;
import cn.melbezo.pinche.beans.array.CouponList;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.view.EDJEmptyView;
import cn.melbezo.pinche.view.EditTextWithDel;
import cn.melbezo.pinche.view.PincheListView;
import cn.melbezo.pinche.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CouponActivity extends ListBase implements View.OnClickListener {
	/**
	 * Backing list read by CouponAdapter on every call; refresh swaps in a new instance, and in
	 * select mode the target coupon is removed from it so it appears only in the header.
	 */
	List<Coupon> dataSource = new ArrayList<Coupon>();

	PincheListView listView_coupon;
	CouponAdapter couponAdapter;

	EDJEmptyView edjEmptyView;

	/**
	 * Set by refresh and cleared by the next successful response, which first empties dataSource
	 * so a reload replaces old coupons instead of appending to them.
	 */
	public boolean mIsRefresh = false;
	LinearLayout mCouponBg;

	EditTextWithDel mCouponCodeEt;

	Button mAddCouponBtn;
	/**  是否选择模式  **/
	private boolean isSelectMode = false;

	/**
	 * Holds one coupon card's views so showCouponView can fill adapter rows and the select-mode
	 * header the same way.
	 */
	private static class ViewHolder {
		TextView tv_coupon_money;
		TextView tv_coupon_desc;
		TextView tv_coupon_endtime;

		LinearLayout ll_bg;
		TextView tv_coupon_promotionname;
		TextView coupon_title;
	}

	ViewHolder holder_targetCoupon;

	// 当前优惠券
	Coupon targetCoupon;
	/**
	 * Header built by onSuccess in select mode; kept so the next onSuccess can remove it before
	 * adding a new one.
	 */
	View selectCouponLayout;
	View select_EmptyView;// 当前空视图

	/**
	 * -99 means no response has arrived yet, which makes isTotal report false until the first page
	 * sets the server's total.
	 */
	private int total = -99;  // 列表总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pages of up to 100 coupons; isTotal compares the loaded count against total.
		pageSize = 100;
		// Must run before setTopTopic and setView, because the title and initView both branch on
		// isSelectMode.
		getParams_2();
		setTopTopic(isSelectMode ? "选择优惠券" : "优惠券");
		setView(R.layout.activity_coupon);
	}

	// 获取2 参数
	private void getParams_2() {
		Bundle bundle = getBundle();
		if (bundle != null) {
			// Without the "select" key, isSelectMode stays false and the screen only lists
			// coupons.
			if (bundle.containsKey("select")) {
				isSelectMode = bundle.getBoolean("select");
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		listView_coupon = (PincheListView) findViewById(R.id.list_coupon);
		listView_coupon.setSupportdRefresh(true);
		mCouponBg = (LinearLayout) findViewById(R.id.ll_coupon_bg);
		couponAdapter = new CouponAdapter(this);
		mCouponCodeEt = (EditTextWithDel) findViewById(R.id.et_bind_coupon_code);
		edjEmptyView = (EDJEmptyView) findViewById(R.id.edj_empty_view);
		mCouponCodeEt.setMaxlength(30);
		mAddCouponBtn = (Button) findViewById(R.id.btn_add_coupon);
		mAddCouponBtn.setOnClickListener(this);

		initListView(listView_coupon, couponAdapter);
		
		// Only select mode gets the "don't use" button and row taps; in plain mode rows do nothing
		// when tapped.
		if (isSelectMode) {
			// 选择模式下
			getBtnRight().setVisibility(View.VISIBLE);
			getBtnRight().setText(" 不使用 ");
			getBtnRight().setBackgroundResource(
					R.drawable.btn_finish_bg);
			getBtnRight().setTextColor(
					getResources().getColorStateList(
							R.drawable.btn_finish_textcolor));
			// The right button means "use no coupon", passed on as a null coupon.
			getBtnRight().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							couponOnclick(null);
						}
					});
			listView_coupon
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (!dataSource.isEmpty()) {
								// Positions up to headnum are headers (current coupon or empty
								// hint) and are ignored. With one header, headnum is 0; a tap at
								// position 1 gives id 0, because the list view maps the id through
								// the adapter's getItemId, which returns the row's own index, so
								// id indexes dataSource.
								int headnum = listView_coupon
										.getHeaderViewsCount() - 1;
								if (position > headnum) {
									Coupon coupon = dataSource
											.get((int) id);
									couponOnclick(coupon);
								}

							}
						}

					});
		}
		
	}

	/**
	 * The choice travels through CustomerManager rather than an intent extra, so the caller must
	 * read targetCouponCode after RESULT_OK.
	 */
	private void couponOnclick(Coupon coupon) {
		if (coupon == null) {
			// 不使用优惠卡
			CustomerManager.instance().targetCouponCode = "-1";
			targetCoupon = null;
		} else {
			CustomerManager.instance().targetCouponCode = coupon.couponCode;
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_coupon: {
			String coupon_code = mCouponCodeEt.getText().toString();
			// Empty input shows a hint dialog and sends nothing; any other text is sent exactly as
			// typed.
			if (!TextUtils.isEmpty(coupon_code)) {
				reqbindCouponCode(coupon_code);
			} else {
				SelectDialog selectDialog = new SelectDialog(this);
				selectDialog.showOnlyOneHintMessage("请输入优惠券号码");
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onSuccess() {
		super.onSuccess();

		// The header is rebuilt on each successful response, so it follows the targetCoupon value
		// just read in onRequestList.
		if (isSelectMode) {
			// 选择模式下添加当前优惠卡
			if (selectCouponLayout != null) {
				listView_coupon.removeHeaderView(selectCouponLayout);
			}
			selectCouponLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_selectcoupon, null);
			View empty = selectCouponLayout.findViewById(R.id.empty_view);
			View view = selectCouponLayout
					.findViewById(R.id.layout_target_coupon_click);
			// With a target coupon, the header shows it as a card; tapping the card selects that
			// same coupon again.
			if (targetCoupon != null) {
				empty.setVisibility(View.GONE);
				holder_targetCoupon = new ViewHolder();
				holder_targetCoupon.tv_coupon_money = (TextView) selectCouponLayout
						.findViewById(R.id.tv_coupon_money);
				holder_targetCoupon.tv_coupon_desc = (TextView) selectCouponLayout
						.findViewById(R.id.tv_coupon_desc);
				holder_targetCoupon.tv_coupon_endtime = (TextView) selectCouponLayout
						.findViewById(R.id.tv_coupon_endtime);
				holder_targetCoupon.ll_bg = (LinearLayout) selectCouponLayout
						.findViewById(R.id.ll_coupon_bg);
				holder_targetCoupon.tv_coupon_promotionname = (TextView) selectCouponLayout
						.findViewById(R.id.tv_coupon_promotionname);
				// Hidden here, but showCouponView makes it visible again when promotionName or
				// name is set.
				holder_targetCoupon.tv_coupon_promotionname
						.setVisibility(View.GONE);
				holder_targetCoupon.coupon_title = (TextView) selectCouponLayout
						.findViewById(R.id.coupon_title);

				selectCouponLayout.setTag(holder_targetCoupon);
				selectCouponLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						couponOnclick(targetCoupon);
					}
				});
				showCouponView(holder_targetCoupon, targetCoupon);
			} else {
				// No current coupon: the card is hidden and the empty area shows the "not
				// selected" hint instead.
				view.setVisibility(View.GONE);
				TextView empty_tx = (TextView) empty
						.findViewById(R.id.empty_tx);
				ImageView empty_img = (ImageView) empty
						.findViewById(R.id.empty_img);
				empty_tx.setText("您尚未选择优惠券");
				empty_img.setImageResource(R.drawable.coupongrey_icon);
			}
			// Removing the old header first leaves exactly one current-coupon header in the list.
			listView_coupon.addHeaderView(selectCouponLayout);
		}
	}

	@Override
	protected void onRequestList(int start, int end) {
		super.onRequestList(start, end);
		showWaiting();
		ApiObjectRequest<CouponList> mCouponListRequest = RequestFactory
				.creatGetCouponListRequest(String.valueOf(start),
						String.valueOf(end));

		mCouponListRequest
				.setListener(new ApiRequest.ApiRequestListener<CouponList>() {

					@Override
					public void onRequestSuccess(CouponList response) {
						// Stored before the rest of the handling so isTotal, called by the list
						// base, sees the server's count.
						total = response.total;
						hideWaiting();
						if (mIsRefresh) {
							dataSource.clear();
							mIsRefresh = false;
						}
						if (response != null && response.couponList != null) {
							if (!mIsRefresh) {
								dataSource.addAll(response.couponList);
							}
						}
						// The page is handed to CustomerManager before getTargetCoupon is read
						// below.
						CustomerManager.instance().setCustomerCoupons(
								response.couponList);
						if (isSelectMode) {
							targetCoupon = CustomerManager.instance()
									.getTargetCoupon();
							// List.remove(Object) drops the first element equal to targetCoupon so
							// it is not listed twice; with no match, or a null target, the list is
							// unchanged.
							dataSource.remove(targetCoupon);
						}
						
						// Runs after targetCoupon is set, so the header it builds reflects this
						// response.
						onSuccess();
						
						if (isSelectMode) {
							// In select mode an empty list gets a "no more coupons" header instead
							// of the shared empty view. Any earlier one is removed first, so they
							// do not stack and a list that is no longer empty loses it.
							if (select_EmptyView != null) {
								listView_coupon
										.removeHeaderView(select_EmptyView);
							}
							if (dataSource.isEmpty()) {
								select_EmptyView = LayoutInflater.from(
										getActivity()).inflate(
										R.layout.layout_selectcoupon, null);
								View empty = select_EmptyView
										.findViewById(R.id.empty_view);
								View view = select_EmptyView
										.findViewById(R.id.layout_target_coupon_click);
								view.setVisibility(View.GONE);
								TextView empty_tx = (TextView) empty
										.findViewById(R.id.empty_tx);
								ImageView empty_img = (ImageView) empty
										.findViewById(R.id.empty_img);
								empty_tx.setText("无更多优惠券");
								empty_img.setImageResource(R.drawable.coupongrey_icon);
								select_EmptyView.findViewById(R.id.tip_useable).setVisibility(
										View.GONE);
								select_EmptyView.findViewById(R.id.tip_current).setVisibility(
										View.GONE);
								select_EmptyView.findViewById(R.id.line_div).setVisibility(
								View.GONE);
								listView_coupon.addHeaderView(select_EmptyView);
							}
						} else {
							// Outside select mode, the shared empty view appears when the server
							// total is 0 or this page holds no coupons, e.g. total 0 with an empty
							// couponList.
							if (total == 0
									|| (response == null
											|| response.couponList == null || response.couponList
											.size() == 0))
								showEmptyView("暂无优惠券", R.drawable.coupongrey_icon);
							else
								hideEmptyView();
						}
					}

					@Override
					public void onRequestError(EDJError error) {
						hideWaiting();
						showEDJErro(error);
					}
				});

		// The request runs asynchronously; both listener methods hide the waiting indicator.
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(mCouponListRequest);
	}

	@Override
	public void showEmptyView(String hint, int id) {
		// Guarded because the view is only found in initView.
		if (edjEmptyView != null) {
			edjEmptyView.setVisibility(View.VISIBLE);
			edjEmptyView.setNetworkError(hint);
			edjEmptyView.setIconResource(id);
		}
	}

	@Override
	public void hideEmptyView() {
		edjEmptyView.setVisibility(View.GONE);
	}

	public class CouponAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CouponAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts only coupons; header views are added by the list view, not the adapter.
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which the item click listener uses as an index into
			// dataSource.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder from the tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.coupon_item_view, null);
				holder = new ViewHolder();
				holder.tv_coupon_money = (TextView) convertView
						.findViewById(R.id.tv_coupon_money);
				holder.tv_coupon_desc = (TextView) convertView
						.findViewById(R.id.tv_coupon_desc);
				holder.tv_coupon_endtime = (TextView) convertView
						.findViewById(R.id.tv_coupon_endtime);
				holder.ll_bg = (LinearLayout) convertView
						.findViewById(R.id.ll_coupon_bg);
				holder.tv_coupon_promotionname = (TextView) convertView
						.findViewById(R.id.tv_coupon_promotionname);
				holder.tv_coupon_promotionname.setVisibility(View.GONE);
				holder.coupon_title = (TextView) convertView
						.findViewById(R.id.coupon_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Coupon item = dataSource.get(position);
			showCouponView(holder, item);
			return convertView;
		}
	}

	/**
	 * With a null item nothing is written, so the views keep what they showed before.
	 */
	public void showCouponView(ViewHolder holder, Coupon item) {
		if (item != null) {
			// The cast drops any fraction, so a price of 15.9 shows as 15.
			holder.tv_coupon_money.setText(String
					.valueOf((int) item.price));
			holder.tv_coupon_desc.setText(item.name);
			// Only the first 10 characters are shown, and only when validEnd is longer than 10. A
			// value of exactly 10 characters shows no end date.
			if (!TextUtils.isEmpty(item.validEnd)
					&& item.validEnd.length() > 10) {
				holder.tv_coupon_endtime.setText("有效期截至:"
						+ item.validEnd.substring(0, 10));
			} else {
				holder.tv_coupon_endtime.setText("");
			}
			// Colour, title and background are all chosen from the same type value.
			holder.coupon_title.setTextColor(getCouponColor(item.type));
			holder.coupon_title.setText(getCouponTitle(item.type));
			holder.tv_coupon_promotionname.setTextColor(getCouponColor(item.type));
			holder.tv_coupon_endtime.setTextColor(getCouponColor(item.type));
			holder.ll_bg.setBackgroundDrawable(getCouponBg(item.type));
			// promotionName wins; name is the fallback. If both are empty, the text is hidden.
			if (!TextUtils.isEmpty(item.promotionName)) {
				holder.tv_coupon_promotionname.setVisibility(View.VISIBLE);
				holder.tv_coupon_promotionname.setText(item.promotionName);
			} else if (!TextUtils.isEmpty(item.name)) {
				holder.tv_coupon_promotionname.setVisibility(View.VISIBLE);
				holder.tv_coupon_promotionname.setText(item.name);
			} else {
				holder.tv_coupon_promotionname.setVisibility(View.GONE);
			}
		}
	}

	private int getCouponColor(int type) {
		// Unknown types fall back to the same colour as TYPE_TONGCHENGJUAN.
		int ret = this.getResources().getColor(
				R.color.c39300);
		switch (type) {
		case Coupon.TYPE_TONGCHENGJUAN:
			// 通乘券
			ret = this.getResources().getColor(
					R.color.c39300);
			break;
		case Coupon.TYPE_DIKOUJUAN:
			// 抵扣券
			ret = this.getResources().getColor(
					R.color.bd6e00);
			break;

		default:
			break;
		}
		return ret;
	}

	private String getCouponTitle(int type) {
		// Unknown types get the TYPE_TONGCHENGJUAN title.
		String ret = "通乘券";
		switch (type) {
		case Coupon.TYPE_TONGCHENGJUAN:
			// 通乘券
			ret = "通乘券";
			break;
		case Coupon.TYPE_DIKOUJUAN:
			// 抵扣券
			ret = "抵扣券";
			break;

		default:
			break;
		}
		return ret;
	}

	private Drawable getCouponBg(int type) {
		// Unknown types get the orange background of TYPE_DIKOUJUAN, unlike the colour and title,
		// which fall back to TYPE_TONGCHENGJUAN.
		Drawable ret = this.getResources()
				.getDrawable(R.drawable.orangecoupon_bg);
		switch (type) {
		case Coupon.TYPE_TONGCHENGJUAN:
			// 通乘券
			ret = this.getResources().getDrawable(
					R.drawable.yellowcoupon_bg);
			break;
		case Coupon.TYPE_DIKOUJUAN:
			// 抵扣券
			ret = this.getResources().getDrawable(
					R.drawable.orangecoupon_bg);
			break;

		default:
			break;
		}
		return ret;
	}

	@Override
	protected boolean isTotal() {
		if (total == -99){
			return false;
		}
		// True once the loaded coupons reach the server's total, e.g. 100 loaded of a total of
		// 100. The current coupon, taken out of the list in select mode, counts as loaded.
		return dataSource.size() + (targetCoupon != null ? 1 : 0) >= total;
	}
	
	@Override
	protected void refresh() {
		// A new instance rather than clear(); the adapter reads the field on each call, so it sees
		// the new list at once.
		dataSource = new ArrayList<Coupon>();
		super.refresh();
		// Set after super.refresh so the next successful response empties dataSource before adding
		// its page.
		mIsRefresh = true;
	}

	/**
	 * On success the list reloads from the start through refresh and doRequest, so the new coupon
	 * appears; on error the message is shown and the current list is kept.
	 */
	private void reqbindCouponCode(String code) {

		ApiJsonRequest mBindCouponRequest = RequestFactory
				.creatBindCouponRequest(code);

		showWaiting();
		mBindCouponRequest
				.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

					@Override
					public void onRequestSuccess(JSONObject response) {
						hideWaiting();
						// 刷新优惠券列表
						refresh();
						doRequest();
					}

					@Override
					public void onRequestError(EDJError error) {
						hideWaiting();
						showEDJErro(error);
					}
				});

		CustomerAppProxy.getProxy().getNetworkManager()
				.enqueueRequest(mBindCouponRequest);

	}
}
