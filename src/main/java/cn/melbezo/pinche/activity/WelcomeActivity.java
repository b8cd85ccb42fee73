/*
 * Shows a splash screen, then routes the user to either a guide screen or the main screen.
 * onCreate asks isFirstSetupVersion whether the guide is still due for the current app version. If
 * it is, onCreate opens the guide, stores false under a version-specific key, and closes itself.
 * Otherwise a Handler closes this screen and opens the main screen after one second.
 */
package cn.melbezo.pinche.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.service.EDJSPreferences;
import cn.melbezo.pinche.manager.UpgradeManager;

public class WelcomeActivity extends BaseActivity
{
    ImageView img_splash;
    /**
     * Gate for the guide; while it is false, isFirstSetupVersion returns false and the splash goes
     * to the main screen.
     */
    boolean isShowGuideInterface = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showTopBar();
        setView(R.layout.welcome);
        getTittleBar().setVisibility(View.GONE);
        if (isFirstSetupVersion()) {
            jumpPage(GuideInterfaceActivity.class);
            SharedPreferences.Editor editor = EDJSPreferences.edit();
            editor.putBoolean("cn.melbezo.pinche.SP_IS_FIRST" + UpgradeManager.getAppVersion(), false);
            editor.commit();
            this.finish();
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WelcomeActivity.this.finish();
                    jumpPage(MainActivity.class);
                }
            }, 1000);
        }
    }

    @Override
    protected void initView()
    {
        super.initView();
        img_splash = (ImageView) findViewById(R.id.img_splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleImage(img_splash);
    }

    private boolean isFirstSetupVersion() {
        // The key ends with the app version, so a version with no stored value gets the default
        // true; after an upgrade the guide shows once more, until onCreate writes false for that
        // key.
        return isShowGuideInterface ? EDJSPreferences.instance().getBoolean("cn.melbezo.pinche.SP_IS_FIRST" + UpgradeManager.getAppVersion(), true) : false;
    }

    /**
     * Clears the view's drawable. The bitmap is not recycled: the resources' drawable cache hands
     * the same bitmap to the next splash of this process.
     */
    public void recycleImage(ImageView image) {
        if (image == null || image.getDrawable() == null) {
            return;
        }
        image.setImageDrawable(null);
    }
}
