/*
 * Base for push-opened activities: on creation it initialises the app and, when no last activity
 * is recorded, starts MainActivity and sets isNewApp so subclasses know the app was started from
 * scratch. startNewActivity reads that flag and, after such a start, delays the launch by 500 ms
 * so the target starts after the home screen launch rather than together with it.
 */
package cn.melbezo.pinche.receiver.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.activity.MainActivity;

public class PushBaseActivity extends Activity {
    // 代驾APP手动关闭，重新启动APP。
    protected boolean isNewApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EDJApp.getInstance().initApp();
        if(EDJApp.getInstance().getLastActivity() == null) {
            Intent homeActivityIntent = new Intent(this, MainActivity.class);
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeActivityIntent);
            isNewApp = true;
        }
    }

    protected void startNewActivity(final Intent intent) {
        if (isNewApp) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 500);

        } else {
            startActivity(intent);
        }
    }
}
