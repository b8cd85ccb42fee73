/*
 * Background IntentService that handles queued intents one at a time on its worker thread and
 * dispatches by action string. Only actions beginning with the UpgradeManager prefix lead to work,
 * passed to the UpgradeManager instance obtained in onCreate. A handler bound to the creating
 * thread can show short toast text.
 */
package cn.melbezo.pinche.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.melbezo.pinche.manager.UpgradeManager;

public class EDJService extends IntentService {

    // 展示服务信息
    private static final int MSG_SHOW_INFO = 1;

    // 保存通话记录
    public static final String ACTION_SAVE_CALL_LOG = "cn.edaijia.android.ACTION_SAVE_CALL_LOG";

    // 启动初始化(清理) DataStorage
    public static final String ACTION_INIT_DATA_STORAGE = "cn.edaijia.android.ACTION_INIT_DATA_STORAGE";
    
    // 上传通话记录
    public static final String ACTION_UPLOAD_CALL_LOG = "cn.edaijia.android.ACTION_UPLOAD_CALL_LOG";

    // 更新闪屏
    public static final String ACTION_UPDATE_APP_SPLASH = "cn.edaijia.android.ACTION_UPDATE_APP_SPLASH";

    public static Handler refresh_sms_handler;

    UpgradeManager upgradeManager;
    private boolean cancelUpdate = false;
    /**
     * Created with the service instance on the thread that constructs it, normally the main
     * thread, so toasts raised from handleMessage run there instead of on the worker thread; for
     * MSG_SHOW_INFO msg.obj must be non-null, since toString is called on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {

                case MSG_SHOW_INFO: {
                    Toast.makeText(EDJService.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                }
            }

        }
    };

    public EDJService() {
        super("EDJService");
        // With redelivery on, an intent whose handling was cut short by the process dying is
        // delivered again when the service restarts.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        upgradeManager = UpgradeManager
                .getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and intents without an action are dropped here, which also keeps the
        // startsWith call below from running on null.
        if (intent == null || intent.getAction() == null)
            return;
        String gotAction = intent.getAction();
        if (ACTION_UPLOAD_CALL_LOG.equals(gotAction)) {
        } else if (ACTION_SAVE_CALL_LOG.equals(gotAction)) {
        } else if (ACTION_INIT_DATA_STORAGE.equals(gotAction)) {
        } else if (ACTION_UPDATE_APP_SPLASH.equals(gotAction)) {
        }
        // A prefix match, so every action beginning with this string goes to UpgradeManager
        // regardless of the branches above; upgradeManager is set in onCreate, which runs before
        // any intent is handled.
        if (gotAction.startsWith("cn.edaijia.android.UpgradeManager")) {
            upgradeManager.onHandleIntent(intent);
        }

    }

}
