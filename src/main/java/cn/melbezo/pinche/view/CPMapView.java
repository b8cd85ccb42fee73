/*
 * Draws a driving route between two points on a Baidu map view. planRouteDelay waits 500 ms on a
 * Handler, then planRoute copies either the driver's or the customer's start and end into mStart
 * and mEnd and starts an MKSearch driving search between the same points. The search listener
 * built in initMKSearch handles the result: it swaps any earlier route, start and end overlays for
 * new ones, refreshes the map, zooms to the route's span and centers between its ends. mIsFirst is
 * shared between planRoute and that listener and turns false after the first drawn route.
 */
package cn.melbezo.pinche.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.LatLng;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CPMapView extends MapView implements MKMapTouchListener, View.OnTouchListener {

    protected Activity mActivity;
    protected Context mContext;
	private MKSearch mkSearch;
	/**
	 * Replaced on each successful route result; the previous one is removed from the overlay list
	 * first, so the old route is not left drawn.
	 */
	public  RouteOverlay routeOverlay = null;
	public MapView mapView;
	MKRoute route = null;
	ItemizedOverlay startOverlay;
	ItemizedOverlay endOverlay;
	Button mBtnPre = null; // 上一个节点
	Button mBtnNext = null; // 下一个节点

	/**
	 * Reused markers for the start and end, changed in place by planRoute; they stay at (0, 0)
	 * until a point is given, and a null side keeps its previous value.
	 */
	GeoPoint mStart = new GeoPoint(0, 0);
	GeoPoint mEnd = new GeoPoint(0, 0);

	/**
	 * Holds -2 before any route; the route callback sets it to -1.
	 */
	int nodeIndex = -2; // 节点索引,供浏览节点时使用

	private String mStartAddress;
	private String mEndAddress;

	public CPMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		initMapViewSettings();
	}

	public CPMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CPMapView(Context context) {
		this(context, null);
	}

	private void initView() {
		// mapView aliases this and must be set before the listener calls and initMapViewSettings
		// below, which all go through it.
		mapView = this;
		mapView.regMapTouchListner(this);// mapview响应点击事件通过这个接口处理
		mapView.setOnTouchListener(this); // 地图的触屏事件
		initMapViewSettings();
				
		initMKSearch();
	}
	
	/**
	 * True until the first route is drawn; planRoute reads it.
	 */
	private boolean mIsFirst = true;

	private void initMKSearch() {

		mkSearch = new MKSearch();
		mkSearch.setDrivingPolicy(1);
		// The listener is tied to the app's shared map manager; only the driving-route callback
		// does anything, and the other callbacks are empty.
		mkSearch.init(EDJApp.getInstance().getmBMapMan(), new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// 错误码为4时不做任何处理
				if (error == 4) {
					return;
				}
				// Any other nonzero error, or a null result, shows a toast and leaves the current
				// overlays unchanged.
				if (error != 0 || res == null) {
					AppInfo.showToast(getContext(), "抱歉，路线规划失败");
					return;
				}
				mIsFirst = false;

				if (routeOverlay != null
						&& getOverlays().contains(routeOverlay)) {
					getOverlays().remove(routeOverlay);
				}

				// onTap returns true, so taps on the route are consumed with no further action.
				routeOverlay = new RouteOverlay(mActivity, mapView) {
					@Override
					protected boolean onTap(int index) {
						return true;
					}
				};

				// Only the first route of the first plan is drawn, and the same route is kept in
				// the route field below.
				routeOverlay.setData(res.getPlan(0).getRoute(0));

				LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
						getContext()).inflate(R.layout.maker_route, null);
				final TextView tv_map_marker = (TextView) linearLayout
						.findViewById(R.id.tv_map_marker);

				if (startOverlay != null
						&& getOverlays().contains(startOverlay)) {
					getOverlays().remove(startOverlay);
				}
				// The start and end markers are rebuilt from mStart and mEnd, the points planRoute
				// set, not from the search result.
				startOverlay = new ItemizedOverlay(getResources().getDrawable(
						R.drawable.homemap_icon), mapView);
				OverlayItem startItem = new OverlayItem(mStart, null, null);
				startItem.setMarker(getResources().getDrawable(
						R.drawable.homemap_icon));
				startOverlay.addItem(startItem);
				if (endOverlay != null && getOverlays().contains(endOverlay)) {
					getOverlays().remove(endOverlay);
				}
				endOverlay = new ItemizedOverlay(getResources().getDrawable(
						R.drawable.companymap_icon), mapView);
				OverlayItem endItem = new OverlayItem(mEnd, null, null);
				endItem.setMarker(getResources().getDrawable(
						R.drawable.companymap_icon));
				endOverlay.addItem(endItem);

				mapView.getOverlays().add(routeOverlay);
				mapView.getOverlays().add(endOverlay);
				mapView.getOverlays().add(startOverlay);

				// After redrawing, the view zooms to the route span and centers on the integer
				// average of the two ends' E6 values, e.g. latitudes 31000000 and 31200000 give
				// 31100000.
				mapView.refresh();

				// usually we need to zoom map to span the route.
				mapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());

				// move to the center of route.
				mapView.getController().setCenter(
						new GeoPoint(
								(res.getStart().pt.getLatitudeE6() + res.getEnd().pt
										.getLatitudeE6()) / 2,
								(res.getStart().pt.getLongitudeE6() + res
										.getEnd().pt.getLongitudeE6()) / 2));

				route = res.getPlan(0).getRoute(0);
				nodeIndex = -1;
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

		});
	}

	// 初始化地图参数
	private void initMapViewSettings() {
		mapView.setBuiltInZoomControls(false);// 禁止启用内置的缩放控件，隐藏+-号button
		// Sets the zoom two levels below the maximum, e.g. 17 when the maximum is 19.
		mapView.getController().setZoom(mapView.getMaxZoomLevel() - 2);// 对地图状态进行缩放
		mapView.getController().enableClick(true); // 能够在回调方法中得到此次单击事件的地址
	}

	@Override
	public void onMapClick(GeoPoint arg0) {

	}

	@Override
	public void onMapDoubleClick(GeoPoint arg0) {

	}

	@Override
	public void onMapLongClick(GeoPoint arg0) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the map's own handling.
		return false;
	}

	// 延迟500毫秒后规划路线
	public void planRouteDelay(final LatLng driverStart,
			final LatLng driverEnd, final LatLng customerStart,
			final LatLng customerEnd, final String startAddress,
			final String endAddress, final boolean isDriverOrder) {

		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread; the parameters are final so the delayed Runnable
		// can use them.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				planRoute(driverStart, driverEnd, customerStart, customerEnd,
						startAddress, endAddress, isDriverOrder);
			}
		}, 500);
	}

	// isDriverOrder为true时按车主订单设置起终点，否则按乘客订单
	private void planRoute(LatLng driverStart, LatLng driverEnd,
			LatLng customerStart, LatLng customerEnd, String startAddress,
			String endAddress, boolean isDriverOrder) {
		// A null driver start stops planning, even for a customer order.
		if (driverStart == null) {
			return;
		}
		// After the first route, a call whose driver start longitude is within 0.1 of zero (no
		// real point) is skipped.
		if (!mIsFirst) {
			if (Math.abs(driverStart.longitude) < 0.1) {
				return;
			}
		}
		mStartAddress = startAddress;
		mEndAddress = endAddress;

		if (isDriverOrder) {
			// 车主订单,路线规划
			if (driverStart != null) {
				// Degrees become integer microdegrees by truncation, e.g. 31.5 gives 31500000.
				mStart.setLatitudeE6((int) (driverStart.latitude * 1E6));
				mStart.setLongitudeE6((int) (driverStart.longitude * 1E6));
			}
			if (driverEnd != null) {
				mEnd.setLatitudeE6((int) (driverEnd.latitude * 1E6));
				mEnd.setLongitudeE6((int) (driverEnd.longitude * 1E6));
			}
		} else {
			// 乘客订单路线规划
			if (customerStart != null) {
				mStart.setLatitudeE6((int) (customerStart.latitude * 1E6));
				mStart.setLongitudeE6((int) (customerStart.longitude * 1E6));
			}
			if (customerEnd != null) {
				mEnd.setLatitudeE6((int) (customerEnd.latitude * 1E6));
				mEnd.setLongitudeE6((int) (customerEnd.longitude * 1E6));
			}
		}
		// The constructor already ran initMKSearch, so mkSearch is non-null here and each call
		// replaces it with a fresh search and listener before searching.
		if (mkSearch != null) {
			initMKSearch();
		}
		// The search runs between the same points as the markers, the driver's or the customer's
		// by isDriverOrder, when both of them are present.
		LatLng from = isDriverOrder ? driverStart : customerStart;
		LatLng to = isDriverOrder ? driverEnd : customerEnd;
		// If either point is null no search runs, though the markers may already have been updated
		// above.
		if (from != null && to != null) {
			MKPlanNode start = new MKPlanNode();
			start.pt = from.toGeoPoint();
			MKPlanNode end = new MKPlanNode();
			end.pt = to.toGeoPoint();
			// The result arrives later in onGetDrivingRouteResult of the listener set in
			// initMKSearch.
			mkSearch.drivingSearch(null, start, null, end);
		}
	}
	
    @Override
	public void destroy() {
      super.destroy();
      
	}
}
