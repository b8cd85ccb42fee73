/*
 * Keeps the signed-in user's state for the whole app in one lazily created instance. The login
 * token, phone, driver/passenger flag and chosen car model are stored in the private
 * "account_cache" SharedPreferences, so they survive restarts. Profile, driver, account, check
 * results, coupons, route, car and order objects are held only in memory. When a token exists,
 * initCustomerDriverAccount enqueues one request per in-memory item, and each success callback
 * stores its response; a few callbacks also call notifyAccountDidUpdate. logout and
 * notifyTokenExpired remove the token, which makes isCustomerLogin false.
 */
package cn.melbezo.pinche.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.activity.LoginActivity;
import cn.melbezo.pinche.beans.Account;
import cn.melbezo.pinche.beans.CarModel;
import cn.melbezo.pinche.beans.Coupon;
import cn.melbezo.pinche.beans.DriverCar;
import cn.melbezo.pinche.beans.DriverCarCheck;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.beans.PassengerRoute;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.beans.account.CustomerCheck;
import cn.melbezo.pinche.beans.account.Driver;
import cn.melbezo.pinche.beans.account.DriverCheck;
import cn.melbezo.pinche.beans.array.CouponList;
import cn.melbezo.pinche.common.account.AccountManager;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.service.EDJSPreferences;

import java.util.List;

/**
 * Uses the notify methods inherited from AccountManager to tell listeners about login, logout,
 * identity switches and data updates.
 */
public class CustomerManager extends AccountManager
{
    private static final String ACCOUNT_CACHE_PREFERENCE_NAME = "account_cache";
    private static final String ACCOUNT_CACHE_KEY_TOKEN    = "account_token";
    /**
     * Boolean read by isDriver and flipped by changeIdenty; when the key is absent, the user
     * counts as a passenger (false).
     */
    private static final String ACCOUNT_CACHE_KEY_ISDRIVER = "Identy_isdirver";
    private static final String ACCOUNT_CACHE_PHONE        = "account_phone";
    private static final String ACCOUNT_CACHE_CARMODEL_ID   = "carmodel_id";
    private static final String ACCOUNT_CACHE_CARMODEL_NAME = "carmodel_name";


    private Customer mCustomer;
    private Driver mDriver;
    private DriverCheck mDriverCheck;
    /**
     * Replaced only by a non-empty list in setCustomerCoupons, so an empty server answer keeps the
     * previous coupons; clear() sets it to null.
     */
    private List<Coupon>  mCoupons;
    private PassengerRoute mPassengerRoute;
    private CustomerCheck  mCustomerCheck;
    private Account     mAccount;
    private DriverCar  mDriverCar;
    private DriverCarCheck driverCarCheck;
    private PassengerOrder mPassengerOrder;

    //用户选择的优惠券的code
    public String targetCouponCode;

    //记录当前用户的身份
    public int mGuideType = typeNone;

    /**
     * Finds the coupon whose couponCode equals targetCouponCode by a linear scan and stops at the
     * first match. It returns null when no coupons are cached, when the chosen code is null or
     * empty, when the code is "-1", or when no cached coupon matches. Example: codes [A, B] with
     * target B returns the second coupon; target C returns null.
     */
    public Coupon getTargetCoupon()
    {
        if(mCoupons == null || mCoupons.isEmpty() || TextUtils.isEmpty(targetCouponCode) || targetCouponCode.equals("-1")) return null;
        Coupon targetCoupon = null;
        for(Coupon coupon : mCoupons)
        {
            if(coupon.couponCode.equals(targetCouponCode))
            {
                targetCoupon = coupon;
                break;
            }
        }
        return targetCoupon;
    }



    public static final int typeNone = 0;
    public static final int typePassenger = 1;
    public static final int typeDriver = 2;

    private static CustomerManager accountManager;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards; the
     * network callbacks below reach state through it as well.
     */
    public static CustomerManager instance()
    {
        if(accountManager == null)
        {
            accountManager = new CustomerManager();
        }

        return accountManager;
    }

    /**
     * Looks up the "account_cache" file on every call through the application instance; these keys
     * are kept apart from the EDJSPreferences store used further down.
     */
    private SharedPreferences getSp()
    {
        return EDJApp.getInstance().getSharedPreferences(ACCOUNT_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setDriverCarCheck(DriverCarCheck check)
    {
        this.driverCarCheck = check;
    }

    public DriverCarCheck getDriverCarCheck()
    {
        return driverCarCheck;
    }

    public void setPassengerOrder(PassengerOrder passengerOrder)
    {
        this.mPassengerOrder = passengerOrder;
    }


    public PassengerOrder getPassengerOrder()
    {
        return mPassengerOrder;
    }

    public Driver getDriver() {
        return mDriver;
    }

    public DriverCheck getDriverCheck() {
        return mDriverCheck;
    }
    public void setDriverCheck(DriverCheck check)
    {
        this.mDriverCheck = check;
    }

    /**
     * Ignores a null or empty list, so the cached coupons and the current choice stay as they are.
     * When no code has been chosen yet, the first coupon becomes the target. A non-empty code,
     * including "-1", is left unchanged. Example: target null and codes [A, B] gives target A;
     * target "-1" stays "-1".
     */
    public void setCustomerCoupons(List<Coupon> coupons)
    {
        if(coupons == null || coupons.isEmpty()) return;
        mCoupons = coupons;
        if(TextUtils.isEmpty(targetCouponCode) && (targetCouponCode == null || !targetCouponCode.equals("-1")))
        {
            targetCouponCode = coupons.get(0).couponCode;
        }
    }

    public List<Coupon> getCustomerCoupons() {
        return mCoupons;
    }

    public void setPassengerRoute(PassengerRoute passengerRoute) {
        this.mPassengerRoute = passengerRoute;
    }

    public PassengerRoute getPassengerRoute() {
        return mPassengerRoute;
    }

    public void setDriver(Driver driver) {
        this.mDriver = driver;
    }
    @Override
    public Customer getCustomer()
    {
        return mCustomer;
    }

    public void setCustomer(Customer customer)
    {
        this.mCustomer = customer;
    }
    
    public void setCustomerCheck(CustomerCheck customerCheck)
    {
        this.mCustomerCheck = customerCheck;
    }

    public CustomerCheck getCustomerCheck() {
        return mCustomerCheck;
    }

    public void setAccount(Account account) {
        this.mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public void saveDriverCar(DriverCar driverCar)
    {
        this.mDriverCar = driverCar;
    }

    public DriverCar getDriverCar()
    {
        return mDriverCar;
    }

    @Override
    public void logout()
    {
        this.mCustomer = null;
        clearAccountCache();
        notifyAccountDidLogout();
        instance().mGuideType = typeNone;
        instance().clear();
        super.logout();
    }

    /**
     * Removes only the token; phone, identity flag and car model stay stored. commit writes
     * synchronously, so the logout notice goes out after the write is done.
     */
    private void clearAccountCache()
    {
        SharedPreferences.Editor editor  = getSp().edit();
        editor.remove(ACCOUNT_CACHE_KEY_TOKEN);
        editor.commit();
        notifyAccountDidLogout();
    }

    /**
     * A stored non-empty token is what makes isCustomerLogin true; the login notice is sent after
     * the synchronous commit.
     */
    public void saveToken(String token)
    {
        SharedPreferences.Editor editor  = getSp().edit();
        editor.putString(ACCOUNT_CACHE_KEY_TOKEN, token);
        editor.commit();
        notifyAccountDidLogin();
    }

    public String getToken()
    {
        // Returns "" when nothing is stored, and isCustomerLogin treats that as logged out.
        return getSp().getString(ACCOUNT_CACHE_KEY_TOKEN, "");
    }

    public void savePhone(String phone)
    {
        SharedPreferences.Editor editor  = getSp().edit();
        editor.putString(ACCOUNT_CACHE_PHONE, phone);
        editor.commit();
    }

    public String getPhone()
    {
        return getSp().getString(ACCOUNT_CACHE_PHONE, "");
    }

    //切换司机乘客身份
    public void changeIdenty()
    {
        // Reads the current flag through isDriver, writes its negation, and notifies listeners
        // only after the commit has finished.
        SharedPreferences.Editor editor  = getSp().edit();
        editor.putBoolean(ACCOUNT_CACHE_KEY_ISDRIVER, !isDriver());
        editor.commit();
        notifyIdentyChange();
    }

    //是否是司机身份
    public boolean isDriver()
    {
        // Defaults to false, so a user who never switched counts as a passenger.
        return getSp().getBoolean(ACCOUNT_CACHE_KEY_ISDRIVER, false);
    }

    @Override
    public boolean isCustomerLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * String role codes, with "1" for driver and "2" for customer; they are separate from the int
     * type constants used by mGuideType.
     */
    public class Identity
    {
        public static final String DRIVER = "1";
        public static final String CUSTOMER = "2";
    }

    @Override
    public void notifyTokenExpired() {
        // The base class reacts first. Then the stored token is dropped, which also sends a logout
        // notice, and the home screen is opened. Unlike logout, this leaves the in-memory data and
        // mGuideType in place.
        super.notifyTokenExpired();
        clearAccountCache();
        EDJApp.getInstance().goToHome();
    }

    public void setCarModel(CarModel carModel) {
        // carModel must not be null; both id and name are stored so that getCarModel can rebuild
        // it later.
        SharedPreferences.Editor editor = getSp().edit();
        editor.putString(ACCOUNT_CACHE_CARMODEL_ID, carModel.id);
        editor.putString(ACCOUNT_CACHE_CARMODEL_NAME, carModel.name);
        editor.commit();
    }

    public CarModel getCarModel() {
        // Builds a new object on each call, so changes made to the returned model are not saved
        // back.
        CarModel carModel = new CarModel();
        carModel.id = getSp().getString(ACCOUNT_CACHE_CARMODEL_ID, null);
        carModel.name = getSp().getString(ACCOUNT_CACHE_CARMODEL_NAME, null);
        // Returns null unless both the id and the name are stored and non-empty; a model with only
        // an id counts as no model.
        if(TextUtils.isEmpty(carModel.name) || TextUtils.isEmpty(carModel.id)) {
            carModel = null;
        }
        return carModel;
    }

    public void initCustomerDriverAccount()
    {
        // Does nothing without a token. Otherwise it enqueues nine independent requests plus the
        // chat token request. None waits for another, so callbacks can arrive in any order and
        // fields fill in as responses land.
        if(isCustomerLogin())
        {
            reqGetCustomer();
            reqGetDriver();
            reqGetAccount();
            reqDriverCheck();
            reqCustomerCoupons();
            reqPassengerRoute();
            reqCustomerCheck();
            reqGetCarInfo();
            reqDriverCarCheck();
            IMmanager.instance().reqGetChatTokenRequest();
        }
    }

    /**
     * Same as initCustomerDriverAccount, except that listener hears only about the customer
     * profile request; it is never called when no token is stored.
     */
    public void lInitCustomerDriverAccount(ApiRequest.ApiRequestListener listener)
    {
        if(isCustomerLogin())
        {
            reqGetCustomer(listener);
            reqGetDriver();
            reqGetAccount();
            reqDriverCheck();
            reqCustomerCoupons();
            reqPassengerRoute();
            reqCustomerCheck();
            reqGetCarInfo();
            reqDriverCarCheck();
            IMmanager.instance().reqGetChatTokenRequest();
        }
    }

    public void reqCustomerCoupons()
    {
        // Fetches coupons with the arguments "0" and "10". Errors are ignored, and a null or empty
        // list leaves the cached coupons and target code as they were.
        ApiObjectRequest<CouponList> request = RequestFactory.creatGetCouponListRequest(String.valueOf(0), String.valueOf(10));
        request.setListener(new ApiRequest.ApiRequestListener<CouponList>() {
            @Override
            public void onRequestSuccess(CouponList response)
            {
                if (response != null && response.couponList != null) {
                    CustomerManager.instance().setCustomerCoupons(response.couponList);
                }
            }

            @Override
            public void onRequestError(EDJError error)
            {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    /**
     * Stores the result and announces an update only when the response is non-null. Every
     * response, null included, and every error are still passed on to the optional listener.
     */
    public void reqDriverCheck(final ApiRequest.ApiRequestListener<DriverCheck> listener) {
        ApiObjectRequest<DriverCheck> request = RequestFactory.creatGetDriverCheck();
        request.setListener(new ApiRequest.ApiRequestListener<DriverCheck>() {
            @Override
            public void onRequestSuccess(DriverCheck response)
            {
                if (response != null)
                {
                    CustomerManager.instance().setDriverCheck(response);
                    CustomerManager.this.notifyAccountDidUpdate();
                }
                if (listener != null)
                {
                    listener.onRequestSuccess(response);
                }
            }

            @Override
            public void onRequestError(EDJError error) {

                if (listener != null) {
                    listener.onRequestError(error);
                }
            }
        });

        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    public void reqDriverCheck() {
        reqDriverCheck(null);
    }

    public void reqGetCustomer()
    {
        reqGetCustomer(null);
    }

    /**
     * Unlike reqDriverCheck, this stores a null response too, overwriting mCustomer, and calls
     * notifyAccountDidUpdate before the optional listener runs.
     */
    public void reqGetCustomer(final ApiRequest.ApiRequestListener listener) {
        ApiObjectRequest<Customer> request = RequestFactory.creatGetCustomerRequest();
        request.setListener(new ApiRequest.ApiRequestListener<Customer>() {
            @Override
            public void onRequestSuccess(Customer response) {

                CustomerManager.this.setCustomer(response);
                CustomerManager.this.notifyAccountDidUpdate();

                if(listener != null)
                {
                    listener.onRequestSuccess(response);
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                if(listener != null)
                {
                    listener.onRequestError(error);
                }
            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    public void reqGetDriver()
    {
        // Stores the response even when it is null; an error leaves the previous driver in place
        // and notifies nobody.
        ApiObjectRequest<Driver> request = RequestFactory.creatGetDriverRequest();
        request.setListener(new ApiRequest.ApiRequestListener<Driver>() {
            @Override
            public void onRequestSuccess(Driver response) {
                CustomerManager.this.setDriver(response);
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    public void reqGetCarInfo() {
        ApiObjectRequest<DriverCar> request = RequestFactory.creatGetDriverCarRequest();
        request.setListener(new ApiRequest.ApiRequestListener<DriverCar>() {
            @Override
            public void onRequestSuccess(DriverCar response) {

               // Only a non-null car replaces mDriverCar, so a null response or an error keeps the
               // old one.
               if(response != null)
               {
                   saveDriverCar(response);
               }
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }

    

    public void reqGetAccount()
    {
        // Stores the response as is, null included; errors are ignored and no listeners are told.
        ApiObjectRequest<Account> request = RequestFactory.creatGetAccountRequest();

        request.setListener(new ApiRequest.ApiRequestListener<Account>() {
            @Override
            public void onRequestSuccess(Account response) {
                CustomerManager.this.setAccount(response);
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    public void goLogInPageToFragment( int btn_id)
    {
        // Starts LoginActivity from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is added. btn_id travels as the "btnId" extra under the action
        // "gofragment".
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.setAction("gofragment");
        intent.putExtra("btnId", btn_id);
        EDJApp.getInstance().startActivity(intent);
    }

    public void goLogInPage()
    {
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        EDJApp.getInstance().startActivity(intent);
    }

    public void goLogInPageWithAction(Class c, String action)
    {
        Intent intent = new Intent(EDJApp.getInstance(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        // The action is set only when it is non-empty; the class c goes along as the Serializable
        // extra "actionClass".
        if(!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        intent.putExtra("actionClass", c);
        EDJApp.getInstance().startActivity(intent);
    }

    public void goLogInPageWithAction(Class c)
    {
        goLogInPageWithAction(c, null);
    }

    public void reqDriverCarCheck()
    {
        reqDriverCarCheck(null);
    }

    public void reqDriverCarCheck(final ApiRequest.ApiRequestListener<DriverCarCheck> listener)
    {
        ApiObjectRequest<DriverCarCheck> request = RequestFactory.creatGetDriverCarCheck();
        request.setListener(new ApiRequest.ApiRequestListener<DriverCarCheck>() {
            @Override
            public void onRequestSuccess(DriverCarCheck response)
            {
                // Stores every response, null included, before the optional listener is called; no
                // update notice is sent.
                CustomerManager.this.setDriverCarCheck(response);
                if(listener != null)
                {
                    listener.onRequestSuccess(response);
                }
            }

            @Override
            public void onRequestError(EDJError error)
            {
                if(listener != null)
                {
                    listener.onRequestError(error);
                }
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }
    
    public void reqPassengerRoute()
    {
        ApiObjectRequest<PassengerRoute> request =  RequestFactory.creatGetPassengerRouteRequest();
        request.setListener(new ApiRequest.ApiRequestListener<PassengerRoute>() {
            @Override
            public void onRequestSuccess(PassengerRoute passengerRoute)
            {
                // Stores the route as is, even when it is null; no listeners are notified, and
                // errors are ignored.
                CustomerManager.this.setPassengerRoute(passengerRoute);
            }

            @Override
            public void onRequestError(EDJError error)
            {

            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    public void reqCustomerCheck()
    {
        ApiObjectRequest<CustomerCheck> request = RequestFactory.creatGetCustomerCheck();
        request.setListener(new ApiRequest.ApiRequestListener<CustomerCheck>() {
            @Override
            public void onRequestSuccess(CustomerCheck response) {

                // Stores the response, including null, then notifies listeners; errors leave the
                // old value untouched.
                CustomerManager.this.setCustomerCheck(response);

                CustomerManager.this.notifyAccountDidUpdate();
            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });

        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }

    //乘客头像
    public String getCustomerHead() {

        // Prefers a non-empty avatar on the customer profile. It falls back to the check record's
        // avatar only when that record's status is 2 or lower, and otherwise returns null.
        // Example: no profile avatar and a check with status 3 gives null.
        if (mCustomer != null && !TextUtils.isEmpty(mCustomer.avatar)) {
            return mCustomer.avatar;
        } else if(mCustomerCheck != null && mCustomerCheck.status <= 2 && !TextUtils.isEmpty(mCustomerCheck.avatar)) {
            return mCustomerCheck.avatar;
        } else {
            return null;
        }
    }

    /**
     * Drops the data loaded by the init requests. driverCarCheck, mPassengerOrder,
     * targetCouponCode and all stored preferences are left unchanged.
     */
    public void clear()
    {
        this.mDriver = null;
        this.mAccount = null;
        this.mCoupons = null;
        this.mCustomer = null;
        this.mDriverCheck = null;
        this.mDriverCar = null;
        this.mPassengerRoute = null;
        this.mCustomerCheck = null;
    }

    public String getCachedDlicensePicture()
    {
        // The "dlicensePicture" and "vlicensePicture" URLs live in EDJSPreferences rather than
        // account_cache, so logout does not remove them; they read as "" when unset.
        return EDJSPreferences.instance().getString("dlicensePicture", "");
    }

    public void saveCachedDlicensePicture(String url)
    {
        EDJSPreferences.instance().edit().putString("dlicensePicture", url).commit();
    }

    public String getCachedVlicensePicture()
    {
        return EDJSPreferences.instance().getString("vlicensePicture", "");
    }

    public void saveCachedVlicensePicture(String url)
    {
        EDJSPreferences.instance().edit().putString("vlicensePicture", url).commit();
    }

    //记录订单首页，点击过状态框状态栏后的判定
    public void saveClickedStatus(int status, boolean clicked)
    {
        // The key is the customer's name followed by the status number. For example, name "x" with
        // status 3 gives "x3"; with no customer loaded, the key is just "3".
        String id = "";
        if(mCustomer != null)
        {
            id = mCustomer.name;
        }

        EDJSPreferences.instance().edit().putBoolean(id + String.valueOf(status), clicked).commit();

    }

    public boolean getClickedStatus(int status)
    {
        // With no customer loaded the answer is true; with one loaded, a status that was never
        // saved reads as false.
        boolean defaultResult = true;
        if(mCustomer != null)
        {
            String id = mCustomer.name;
            defaultResult =  EDJSPreferences.instance().getBoolean(id + String.valueOf(status), false);
        }
        return defaultResult;
    }

}
