/*
 * Shows the about page with the installed version and a button that asks UpgradeManager whether a
 * newer version exists. A click shows a waiting indicator before the asynchronous check, and the
 * callback hides it before it either opens the upgrade dialog or shows a toast.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.VersionBase;
import cn.melbezo.pinche.beans.PromoteVersionInfo;
import cn.melbezo.pinche.manager.UpgradeManager;
import cn.melbezo.pinche.utils.actions.Action1;

public class AboutUsActivity extends VersionBase implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.acitvity_aboutus);
        getTextTitle().setText("关于");
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.btn_checkversion).setOnClickListener(this);
        findViewById(R.id.btn_recommentus).setOnClickListener(this);
        TextView tx_version= (TextView) findViewById(R.id.tx_version);
        // Shows the installed version with a "V" prefix, e.g. "当前版本：V" followed by the value from
        // UpgradeManager.getAppVersion.
        tx_version.setText("当前版本：V"+ UpgradeManager.getAppVersion());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_checkversion:
                showWaiting();
                // The callback hides the waiting indicator on both of its paths. An up_status of 0
                // means there is no newer version, so a toast says the app is current; any other
                // value opens the new-version dialog.
                UpgradeManager.checkAndNotify(this, new Action1<PromoteVersionInfo>() {
                    @Override
                    public void run(PromoteVersionInfo item) {
                        hideWaiting();
                        if(item.up_status != 0){
                            UpgradeManager.showNewVersionDialog(item, getActivity());
                        }else{
                            AppInfo.showToast(getActivity(), "已经是最新版本了");
                        }
                    }
                });
                break;
        }
    }
}
