/*
 * Application entry point: onCreate stores the singleton and then runs initApp. Only in the app's
 * main process, initApp sets up the environment mode, analytics, push, image loading, crash
 * handling, the ORM, IM, Baidu Maps and Crashlytics, and last registers CustomerAppProxy.
 * Activities add and remove themselves in mList, and the last entry is treated as the top one by
 * getLastActivity, goToHome and exit.
 */
package cn.melbezo.pinche;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import cn.melbezo.pinche.activity.LoginActivity;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.manager.IMmanager;
import cn.melbezo.pinche.receiver.push.PushManager;
import cn.melbezo.pinche.utils.CrashHandler;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.PhoneFunc;

import com.activeandroid.ActiveAndroid;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EDJApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the application is created.
	 */
	private static EDJApp instance;
	public static Handler handler = new Handler();
    /**
     * Shared display options: default_pic is shown while loading, for an empty URI and on failure,
     * and images are cached in memory and on disk.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_pic)
            .showImageForEmptyUri(R.drawable.default_pic)
            .showImageOnFail(R.drawable.default_pic)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Kept in the order activities called addActivity; the list is not synchronized, so it is
     * meant for main-thread use.
     */
    private List<Activity> mList =new LinkedList<Activity>();

    private PushManager pushManager;

	private AlarmManager am = null;
	
	private BMapManager mBMapMan = null;
	
	private PendingIntent pendingIntent = null;
	
	public List<Dialog> dialogs = new ArrayList<Dialog>();
	
	public boolean isShowGrapingDialog = false;

	public static EDJApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Assigned before initialization, so code that runs during initApp can already call
		// getInstance.
		instance = this; 
		super.onCreate();
		initApp();
	}

	synchronized public void initApp() {
		// Application.onCreate runs in every process of the app, so shouldInit limits SDK setup to
		// the main process.
		if (shouldInit()) {
			Logger.d("appinit", "should init ");
			PhoneFunc.init(this);
			// Must run before the IM init below, which picks its key from currentContextMode.
			AppConfig.loadContextMode();
			TCAgent.init(this);
			TCAgent.LOG_ON=true;
			TCAgent.setReportUncaughtExceptions(true);
			ActivityManager mActivityManager = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			mActivityManager.getRunningAppProcesses();
			registerForegroundReceiver();
			com.igexin.sdk.PushManager.getInstance().initialize(this.getApplicationContext());

			// 初始化图片加载列库
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO).build();
			// Configured before any display call; LIFO order loads the most recently requested
			// images first.
			ImageLoader.getInstance().init(config);

            CrashHandler.init(this.getApplicationContext());

            // init active android
            ActiveAndroid.initialize(this);
            
            RongIM.init(this,AppConfig.currentContextMode == AppConfig.ContextMode.ONLINE? "YOUR_RONGCLOUD_APP_KEY_ONLINE" : "YOUR_RONGCLOUD_APP_KEY_TEST",R.drawable.ic_launcher);
            
            IMmanager.instance().IMconnect(null);
           
           // 初始化百度地图
            mBMapMan = new BMapManager(getApplicationContext());
    		mBMapMan.init(new MKGeneralListener() {
    			
    			@Override
    			public void onGetPermissionState(int iError) {
    			
    			}
    			
    			@Override
    			public void onGetNetworkState(int networkState) {
    				 Logger.d("dfjadslfkja");
    			}
    		});
    		
            Crashlytics.start(this);

			// proxy
			AppProxyFactory.registerProxy(getApplicationContext(), CustomerAppProxy.class);
		}
	}
	
	public BMapManager getmBMapMan() {
		return mBMapMan;
	}

	/** 退出应用 */
	public void exit() {
		// Every tracked activity is finished before the process is killed.
		finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public void onTerminate() {
		// dispose active android
		ActiveAndroid.dispose();
		
		super.onTerminate();

		exit();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	public Activity getLastActivity() {
		// Returns null when no activity is tracked.
		if (mList.size() == 0) {
			return null;
		} else {
			return mList.get(mList.size() - 1);
		}
	}

	private void finishAllActivities() {
		try {
			for (Activity activity : mList) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empties the list even when finishing an activity threw.
		mList.clear();
	}
	
	public static void goToHome(){
		// Does nothing while the login screen is on top.
		if (EDJApp.getInstance().getLastActivity() instanceof LoginActivity) {
			return;
		}
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one; the top activity is read again after 600 ms, because it may change during
		// the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (EDJApp.getInstance().getLastActivity() instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) EDJApp.getInstance().getLastActivity();
					mainActivity.goPinCheFragment();
				} else {
					// With no activity left, the application starts home in a new task.
					Activity last = EDJApp.getInstance().getLastActivity();
					// With no activity tracked, the application object is the context, and
					// starting an activity from a non-activity context requires
					// FLAG_ACTIVITY_NEW_TASK, which is added on the next line.
					Context context = last != null ? last : EDJApp.getInstance();
					Intent nextIntent = new Intent(context, MainActivity.class);
					nextIntent.setFlags(last != null ? Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(nextIntent);
				}
			}
		}, 600);
	}

	private BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private void registerForegroundReceiver() {
		IntentFilter foregroundIntent = new IntentFilter();
		foregroundIntent.addAction("APP_ENTER_FOREGROUND_BROADCAST");
		registerReceiver(foregroundReceiver, foregroundIntent);
	}

	private boolean shouldInit() {
		// Returns true only when a running process has this pid and its name equals the package
		// name, which is the default main process name; with no match, for example in a push
		// service process, it returns false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am
				.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
