/*
 * Keeps the push device token and its binding state with the server, saves both in
 * SharedPreferences, and drives an IPushDeviceTokenBinder to upload or unbind the token as the
 * token or the customer's login changes. The constructor runs init, which registers listeners on
 * the binder and on CustomerManager, restores the cached token and state, calls the subclass's
 * onInit, and then reconciles. Binder callbacks move the state to Binded, Uploaded or Unbinded,
 * and each change is written to the cache. Because getDeviceTokenBinder and onInit run from this
 * constructor, they run before a subclass constructor body.
 */
package cn.melbezo.pinche.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.manager.CustomerManager;

/*
 *
 *  PushMessage 处理
 *
 *  1. 数据保存
 *  2. 状态处理
 *
 * */

public abstract class AbstractPushMessageManager implements  IPushMessageManager {

    private static final String TAG = "PushMessageManager";

    private static final String PUSH_CACHE_PREFERENCE_NAME = "push_cache";
    private static final String PUSH_CACHE_KEY_DEVICE_ID = "device_id";
    private static final String PUSH_CACHE_KEY_STATE = "state";

    // 最终的数据，
    private String mDeviceId;
    /**
     * Starting value only; init overwrites it from the cache, which defaults to WaitingUpload.
     */
    private DeviceState mDeviceState = DeviceState.WaitingUpload;



    private Context mContext;
    /**
     * All setup, including cache loading and the first reconcile, happens here through init.
     */
    public AbstractPushMessageManager( Context context){
        mContext = context;
        init();
    }

    public void setDeviceToken(String deviceToken){
        Log.d(TAG,"setDeviceToken:"+deviceToken);
        // A token equal to the held one, ignoring case, is a no-op. A null token replaces a held
        // one, because equalsIgnoreCase(null) is false; updateTokenState then sends nothing.
        if (mDeviceId == null || !mDeviceId.equalsIgnoreCase(deviceToken)){
            mDeviceId = deviceToken;
            // A new token has never been sent, so the state goes back to WaitingUpload before the
            // request is made.
            setDeviceState(DeviceState.WaitingUpload);

            // 更新缓存
            cacheDeviceId(mDeviceId);

            updateTokenState();
        }
    }


    @Override
    public String getDeviceToken(){
        return mDeviceId;
    }
    public DeviceState getDeviceState(){
        return mDeviceState;
    }

    /**
     * The cache is written only when the state actually changes.
     */
    public void setDeviceState(DeviceState state){
        if (mDeviceState != state){
            mDeviceState = state;
            cacheDeviceState();
        }
    }


    //initLoad
    private void init(){
        // The binder listener is set once, here, on the instance returned at this moment; later
        // calls reach callbacks only if getDeviceTokenBinder keeps returning that same instance.
        getDeviceTokenBinder().setListener(new PushDeviceTokenBinderListenerImpl());
        CustomerManager.instance().addListener(new AccountManagerListenerImpl());

        mDeviceId = loadCachedDeviceId();
        mDeviceState = loadCachedDeviceState();
        Log.d(TAG,"init,deviceId:"+mDeviceId+",state:"+mDeviceState);

        // 子类初始化
        onInit();

        //初始化时，如果有deviceId，就更新成同步状态
        if (mDeviceId != null){
            // Reconciles a cached token with the login status at startup. For example, a cached
            // Binded state with no customer logged in leads to an unbind request.
            updateTokenState();
        }
    }


    /**
     * Holds a decision table for a non-null token. Logged in and not Binded leads to an upload.
     * Logged out and Binded leads to an unbind. Logged out and WaitingUpload leads to an upload.
     * Logged out with Uploaded or Unbinded sends nothing.
     */
    private void updateTokenState(){
        Log.d(TAG,"updateTokenState");

        // 状态不对，或者没更新完全，就更新一下
        boolean isAccountLogin = CustomerManager.instance().isCustomerLogin();
        if (getDeviceToken() != null && isAccountLogin && getDeviceState() != DeviceState.Binded) {
            // 如果deviceToken不为null，且isAccountLogin，状态为没binded ，直接取消进程哦，uploadDeviceToken
            Log.d(TAG, "uploadDeviceToken" );
            // Cancelling first drops any pending request, so an earlier upload or unbind cannot
            // report after this one.
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
        }
        else if ( getDeviceToken() != null && !isAccountLogin && getDeviceState() == DeviceState.Binded ){
            // 如果deviceToken不为null，且未登录，状态为Binded ，直接取消进程哦，unbindDeviceToken
            Log.d(TAG, "unbindDeviceToken" );
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().unbindDeviceToken(getDeviceToken());
        }
        else if ( getDeviceToken() != null && !isAccountLogin && getDeviceState() == DeviceState.WaitingUpload ){
            // 如果deviceToken不为null，且未登录，且完全没上传过，直接取消进程哦，uploadDeviceToken
            Log.d(TAG, "uploadDeviceToken" );
            getDeviceTokenBinder().cancelProcess();
            getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
        }
    }


    // -----------------------------------------
    // 缓存数据
    private void cacheDeviceId(String deviceId){
        SharedPreferences preference = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME,Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before the method returns.
        preference.edit().putString(PUSH_CACHE_KEY_DEVICE_ID,deviceId).commit();
    }

    private String loadCachedDeviceId(){
        SharedPreferences preference = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME,Context.MODE_PRIVATE);
        return preference.getString(PUSH_CACHE_KEY_DEVICE_ID,null);
    }

    private void cacheDeviceState(){
        SharedPreferences preference = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME,Context.MODE_PRIVATE);
        preference.edit().putInt(PUSH_CACHE_KEY_STATE,mDeviceState.getValue()).commit();
    }

    private DeviceState loadCachedDeviceState(){
        SharedPreferences preference = mContext.getSharedPreferences(PUSH_CACHE_PREFERENCE_NAME,Context.MODE_PRIVATE);
        // With nothing stored yet, the state defaults to WaitingUpload.
        int value = preference.getInt(PUSH_CACHE_KEY_STATE, DeviceState.WaitingUpload.getValue());
        return DeviceState.valueOf(value);
    }


    @Override
    public abstract IPushDeviceTokenBinder getDeviceTokenBinder();

    @Override
    public abstract IPushMessageHandler getPushMessageHandler();

    /**
     * Runs after the cached token and state are loaded and before the startup reconcile.
     */
    protected abstract void onInit();


    // ----------------------------------------

    private class AccountManagerListenerImpl implements AccountManagerListener {

        @Override
        public void onAccountDidLogin(IAccount account) {
            //onAccountDidLogin执行上传deviceToken操作！！
            if (getDeviceToken() != null){
                // Unlike updateTokenState, this uploads on login whatever the current state is;
                // success then sets Binded, because the customer is logged in.
                Log.d(TAG,"onAccountDidLogin uploadDevice"); // 上传成功，在下一个Block中，把State 改为binded
                getDeviceTokenBinder().cancelProcess();
                getDeviceTokenBinder().uploadDeviceToken(getDeviceToken());
            }
        }

        @Override
        public void onAccountDidLogout() {
            // Unbinds on logout whatever the current state is.
            if (getDeviceToken() != null){
                Log.d(TAG,"onAccountDidLogout unbindDevice");
                getDeviceTokenBinder().cancelProcess();
                getDeviceTokenBinder().unbindDeviceToken(getDeviceToken());
            }
        }

        @Override
        public void onAccountProfileUpdate(IAccount account) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onNotifyIdentyChange() {

        }

        @Override
        public void onCheckStatusChange() {

        }
    }

    private class PushDeviceTokenBinderListenerImpl implements  PushDeviceTokenBinderListener {

        @Override
        public void onUploadDeviceTokenSuccess(){
            // The new state depends on the login status when the callback arrives, not when the
            // request was sent.
            if ( CustomerManager.instance().isCustomerLogin() ) {
                Log.d(TAG, "onUploadDeviceTokenSuccess,binded");
                setDeviceState(DeviceState.Binded);
            }
            else{
                Log.d(TAG, "onUploadDeviceTokenSuccess,Uploaded");
                setDeviceState(DeviceState.Uploaded);
            }
        }

        /**
         * On failure the state stays unchanged; a retry happens only on a later token change,
         * login, logout or construction.
         */
        @Override
        public void onUploadDeviceTokenFailed(Exception exception){}

        @Override
        public void onUnbindDeviceTokenSuccess(){
            Log.d(TAG,"onUnbindDeviceTokenSuccess");
            setDeviceState(DeviceState.Unbinded);
        }


        @Override
        public void onUnbindDeviceTokenFailed(Exception exception){}

    }


    /**
     * The ints are what gets persisted, so changing them misreads states already cached.
     */
    private enum DeviceState {
        WaitingUpload(0),
        Uploaded(1),
        Binded(2),
        Unbinded(3);
        private int value = 0;
        private DeviceState(int value) {
            this.value = value;
        }
        public int getValue(){return  this.value;}
        /**
         * Any int outside 0 to 3 maps to WaitingUpload; for example, 7 gives WaitingUpload.
         */
        public static DeviceState valueOf(int value) {
            return value == 0 ? WaitingUpload :
                    value == 1 ? Uploaded :
                            value == 2 ? Binded :
                                    value == 3 ? Unbinded :
                                            WaitingUpload;
        }
    }

}
