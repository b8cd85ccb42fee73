/*
 * Shows a carpool order's route on a map view. It reads the intent action and a serialized order
 * from the bundle, builds the driver's start and end points and the passenger's, and passes them
 * with the current customer's home and work addresses to the map view for route planning. The
 * lifecycle callbacks forward state and resume/pause to the map view, start and stop the map
 * manager, and destroy the map view when the activity is destroyed.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.DriverOrder;
import cn.melbezo.pinche.beans.LatLng;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.view.CPMapView;

import com.baidu.mapapi.BMapManager;

/**
 * 路线规划
 */
public class RoutePlanActivity extends BaseActivity{

	/**
	 * Bound in onCreate after the layout is set and cleared in onDestroy, which is why the resume
	 * and pause callbacks check it for null.
	 */
	CPMapView mapView;
	/**
	 * Taken from the application singleton; it is started on every resume and stopped on every
	 * pause, and it may be null, hence the guards.
	 */
	private BMapManager bMapManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTopTopic("路线展示");
		bMapManager = EDJApp.getInstance().getmBMapMan();
		// The layout must be set before findViewById, or the map view lookup would find nothing.
		setView(R.layout.activity_routeplan);
		mapView=(CPMapView) findViewById(R.id.mapview_routeplan);
		// Runs last in onCreate because route drawing needs the map view that was bound just
		// above.
		getParams_2();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
        super.onRestoreInstanceState(savedInstanceState);
        mapView.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if (mapView != null)
			mapView.onResume();
		if (bMapManager != null)
			bMapManager.start();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mapView != null)
			mapView.onPause();
		if (bMapManager != null)
			bMapManager.stop();
	}
	
	@Override
	protected void onDestroy()
	{
		// Setting the field to null after destroy lets any later lifecycle callback skip the map
		// view instead of touching a destroyed one.
		if (mapView != null)
		{
			mapView.destroy();
			mapView = null;
		}
		super.onDestroy();
	}
	
	/**
	 * The action picks the order type: "driver" reads a DriverOrder and "passenger" reads a
	 * PassengerOrder, both under the key "order". An empty action, a null bundle or any other
	 * action draws nothing.
	 */
	private void getParams_2(){
		String action = getIntent().getAction();
		if (!TextUtils.isEmpty(action)) {
			Bundle bundle = getBundle();
			if (bundle != null) {
				if (action.equals("driver"))
				{	
					DriverOrder response = (DriverOrder) bundle
							.getSerializable("order");
					showRoute_Driver(response);
				}
				if (action.equals("passenger"))
				{	
					PassengerOrder response = (PassengerOrder) bundle
							.getSerializable("order");
					showRoute_Passenger(response);
				}
			}
		}
	}
	
	/**
	 * Driver points follow drouteType. For ROUTETYPE_GOTOWORK the begin coordinates are the start
	 * and the end coordinates are the end. Any other type swaps them, so with begin A and end B
	 * the route runs from B to A. Passenger points are always taken as given.
	 */
	private void showRoute_Driver(DriverOrder response) 
	{
		Customer customer=CustomerManager.instance().getCustomer();
		LatLng driverStart = new LatLng();
		LatLng driverEnd = new LatLng();
		if(response.drouteType==OrderManager.ROUTETYPE_GOTOWORK){
			driverStart.latitude=response.dbeginLatitude;
			driverStart.longitude=response.dbeginLongitude;
			driverEnd.latitude=response.dendLatitude;
			driverEnd.longitude=response.dendLongitude;
		}else{	//逆向
			driverStart.latitude=response.dendLatitude;
			driverStart.longitude=response.dendLongitude;
			driverEnd.latitude=response.dbeginLatitude;
			driverEnd.longitude=response.dbeginLongitude;
		}
		LatLng customerStart = new LatLng ();
		LatLng customerEnd = new LatLng();
		customerStart.latitude=response.pbeginLatitude;
		customerStart.longitude=response.pbeginLongitude;
		customerEnd.latitude=response.pendLatitude;
		customerEnd.longitude=response.pendLongitude;
		// The addresses stay empty strings when no customer is logged in.
		String homeAddress="";
		String workAddress="";
		if(customer!=null){
			homeAddress=customer.homeAddress;
			workAddress=customer.workAddress;
		}
		// The final true marks this as the driver's view of the route.
		mapView.planRouteDelay(driverStart, driverEnd, customerStart,
				customerEnd, homeAddress,workAddress,true);
	}
	
	/**
	 * Builds the same points as showRoute_Driver, including the swap for non-go-to-work routes,
	 * but from a PassengerOrder, and passes false as the final flag.
	 */
	private void showRoute_Passenger(PassengerOrder response) 
	{
		Customer customer=CustomerManager.instance().getCustomer();
		LatLng driverStart = new LatLng();
		LatLng driverEnd = new LatLng();
		if(response.drouteType==OrderManager.ROUTETYPE_GOTOWORK){
			driverStart.latitude=response.dbeginLatitude;
			driverStart.longitude=response.dbeginLongitude;
			driverEnd.latitude=response.dendLatitude;
			driverEnd.longitude=response.dendLongitude;
		}else{	//逆向
			driverStart.latitude=response.dendLatitude;
			driverStart.longitude=response.dendLongitude;
			driverEnd.latitude=response.dbeginLatitude;
			driverEnd.longitude=response.dbeginLongitude;
		}
		LatLng customerStart = new LatLng ();
		LatLng customerEnd = new LatLng();
		customerStart.latitude=response.pbeginLatitude;
		customerStart.longitude=response.pbeginLongitude;
		customerEnd.latitude=response.pendLatitude;
		customerEnd.longitude=response.pendLongitude;
		String homeAddress="";
		String workAddress="";
		if(customer!=null){
			homeAddress=customer.homeAddress;
			workAddress=customer.workAddress;
		}
		mapView.planRouteDelay(driverStart, driverEnd, customerStart,
				customerEnd, homeAddress,workAddress,false);
	}
	
}
