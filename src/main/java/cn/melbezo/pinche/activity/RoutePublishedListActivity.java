/*
 * Lists the driver's published routes in pages fetched from the server. Pull-to-refresh and every
 * resume clear the shared list and load from offset 0. Load-more fetches the next page and appends
 * it. A full page advances the offset and keeps the footer, while a short page removes the footer.
 * An empty result shows an empty view and a bottom button that opens the route editor. Results
 * from child screens remove or replace one route by id.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.DriverRoute;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.view.PincheListView;
import cn.melbezo.pinche.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发布路线
 */
public class RoutePublishedListActivity extends BaseActivity {

	
	PincheListView mPublishedRouteList;
	RoutePublishedListAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	private List<DriverRoute> routes;
	/**
	 * Offset of the next page to request. It advances by pageSize only when a full page arrives
	 * and is reset to 0 on refresh and resume.
	 */
	private int startIndex = 0;
	private final int pageSize = 10;
	private boolean mIsLoadMore = true;
	/**
	 * True until the first request. onResume passes it, so the waiting indicator appears only on
	 * the first load triggered from onResume.
	 */
	private Boolean mIsFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setView(R.layout.activity_route_published_list);
		getTextTitle().setText("已发布路线");
	}
	
	@Override
	protected void initView() 
	{
		super.initView();
		mPublishedRouteList = (PincheListView) findViewById(R.id.list_order_published);
		mAdapter = new RoutePublishedListAdapter();
		mPublishedRouteList.setAdapter(mAdapter);
		routes = new ArrayList<DriverRoute>();
		mAdapter.setList_order(routes);
		// The footer stays hidden until a full page has been loaded.
		mPublishedRouteList.removeFootView();
		mPublishedRouteList.setonRefreshListener(new PincheListView.OnRefreshListener() {
			
			@Override
			public void onRequestLatest() 
			{
				// Pull-to-refresh discards the loaded pages and restarts from offset 0.
				routes.clear();
				mAdapter.notifyDataSetChanged();
				startIndex = 0;
				mIsLoadMore = true;
				reqQueryDriverRoute(true,true);
			}
			
			@Override
			public void onLoadMore()
			{
				// Passes isFirst as true, so the waiting indicator shows on each load-more.
				// isRefresh is false, so the loaded items are kept.
				reqQueryDriverRoute(true, false);
			}
		});
	}
	
	/**
	 * isFirst shows the waiting indicator and clears mIsFirst. isRefresh empties the list before
	 * the request so stale rows vanish immediately.
	 */
	private void reqQueryDriverRoute(Boolean isFirst,boolean isRefresh) {

		if (isFirst) {
			showWaiting();
			mIsFirst = false;
		}

		if (isRefresh){
			routes.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		// Requests the page at startIndex with pageSize items; both are sent as strings.
		ApiArrayRequest<DriverRoute> apiRequest = RequestFactory
				.creatQueryDriverRouteRequest(0L,String.valueOf(startIndex),String.valueOf(pageSize));
		apiRequest.setListener(new ApiRequest.ApiRequestListener<ArrayList<DriverRoute>>() {

			@Override
			public void onRequestSuccess(ArrayList<DriverRoute> response) {

				// The bottom button is hidden first and shown again below only when the list ends
				// up empty.
				hideBottomBtn();
				routes.addAll(response);
				mPublishedRouteList.onRefreshComplete();
				mPublishedRouteList.finishFootView();
				mAdapter.setList_order(routes);
				mAdapter.notifyDataSetChanged();
				// A full page means more may exist. For example, 10 items move startIndex to 10
				// and add the footer. If the next page then returns 4 items, the list holds 14,
				// startIndex stays 10 and the footer is removed.
				if (response.size() >= pageSize) {
					startIndex += pageSize;
					mPublishedRouteList.addFootView();
				} else {
					mIsLoadMore = false;
					mPublishedRouteList.removeFootView();
				}
				hideWaiting();
				if (routes.size() == 0) {
					showEmptyView("快去发布路线，帮助那些出行困难的朋友吧！",R.drawable.newroutegrey_icon);
					showBottomBtn();
				} else {
					hideEmptyView();
				}
			}

			@Override
			public void onRequestError(EDJError error) {

				// Both list indicators are finished so the list can accept another pull or
				// load-more.
				mPublishedRouteList.onRefreshComplete();
				mPublishedRouteList.finishFootView();
				hideWaiting();
				// For an EDJApiError only the list indicators and the waiting indicator are reset.
				// The empty view shows only for other errors.
				if (!(error instanceof EDJApiError)) {
					showEmptyView("网络连接失败，请检查网络是否连接正确",R.drawable.nonetwork_icon);
				}
			}
		});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);

	}
	
	@Override
	protected void jumpAfterClickBottom() {
		// The bottom button is shown only when the list is empty. It opens the route editor to
		// publish a route.
		jumpPage(RouteEditeActivity.class);
	}
	
	/**
	 * Type 1 offers the car photo page. Any other type offers the customer info page. Both set the
	 * guide type to driver before jumping, so the target page knows the flow.
	 */
	private void showGuideDialog(int type) 
	{
		final SelectDialog dialog = new SelectDialog(this);
		if (type==1) 
		{
			dialog.showHintMessage("您的证件正在审核中，请耐心等待");
			dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("去看看", new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					CustomerManager.instance().mGuideType=CustomerManager.typeDriver;
					jumpPage(CarPicActivity.class);
					dialog.dismiss();
				}
			});
		} 
		else 
		{
			dialog.showHintMessage("认证车主才能发布路线哦");
			dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("去认证", new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					CustomerManager.instance().mGuideType=CustomerManager.typeDriver;
					jumpPage(CustomerInfoActivity.class);
					dialog.dismiss();
				}
			});
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 removes the first route whose id matches the "routeId" extra. No match leaves
        // the list unchanged.
        if (resultCode == 100)			//删除
        {
        	 String id = data.getStringExtra("routeId");
             for (int i = 0; i < routes.size(); i++)
             {
                 DriverRoute item = routes.get(i);
                 if (item.id.equals(id))
                 {
                     routes.remove(item);
                     break;
                 }
             }
             mAdapter.setList_order(routes);
            mAdapter.notifyDataSetChanged();
        }
        // Result 101 replaces the matching route at the same index, so the list order is kept. A
        // null "route" extra changes nothing.
        if (resultCode == 101)
        {
        	//修改刷新
        	DriverRoute route = (DriverRoute) data.getSerializableExtra("route");
        	if(route!=null){
        		for (int i = 0; i < routes.size(); i++) {
        			DriverRoute item = routes.get(i);
        			if (item.id.equals(route.id)){
        				routes.set(i, route);
        				break;
        			}
        		}
        	}
			mAdapter.setList_order(routes);
			mAdapter.notifyDataSetChanged();
        }
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Every resume clears the list and reloads it from the first page.
		startIndex = 0;
		// Uses a refresh, so the list is cleared before the reload starts.
		reqQueryDriverRoute(mIsFirst, true);
	}
	
	class RoutePublishedListAdapter extends BaseAdapter {

		/**
		 * Replaced by setList_order with the activity's own list, so both refer to the same items.
		 */
		private List<DriverRoute> list_route = new ArrayList<DriverRoute>();

		public List<DriverRoute> getList_order() {
			return list_route;
		}

		public void setList_order(List<DriverRoute> list_order) {
			this.list_route = list_order;
		}

		@Override
		public int getCount() {

			return list_route.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the route. Callers of getItem get an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, which avoids repeated view
			// lookups.
			if (v == null) {
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_route_published_list, null);

				holder = new ViewHolder();
				holder.tx_go = (TextView) v.findViewById(R.id.tx_go);
				holder.tx_off = (TextView) v.findViewById(R.id.tx_off);
				holder.tx_home = (TextView) v
						.findViewById(R.id.tx_home);
				holder.tx_company = (TextView) v
						.findViewById(R.id.tx_company);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			final DriverRoute route = list_route.get(position);
			
			// The click handler is reset on every bind so a recycled row opens its current route.
			// The route and requestCode 12 are passed in the bundle.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle=new Bundle();
					bundle.putSerializable("route", route);
					bundle.putInt("requestCode",12);
					jumpPage(RouteEditeActivity.class, bundle);
				}
			});

			if(route.getonStatus == 1) {
				holder.tx_go.setText(TimeUtil.convertToHM(route.getonTime));
			} else {
				holder.tx_go.setText("不接单");
			}
			Logger.d("routelist.onTime = " + route.getonTime);
			
			if(route.getoffStatus == 1){
				holder.tx_off.setText(TimeUtil.convertToHM(route.getoffTime));
			} else {
				holder.tx_off.setText("不接单");
			}
			Logger.d("routelist.offTime = " + route.getoffTime);
			
			holder.tx_home.setText(route.homeAddress);
			holder.tx_company.setText(route.workAddress);

			return v;
		}
	}
	
	public static class ViewHolder {

		TextView tx_go;
		TextView tx_off;
		TextView tx_home;
		TextView tx_company;
		TextView tx_ddd;
	}
}
