/*
 * Lists three agreements. Each button opens AgreementActivity with a page title and address packed
 * in a Bundle under the keys "title" and "agreement", which that activity reads in onCreate.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.view.View;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

public class AgreementListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_agreementlist);
        getTextTitle().setText("协议");

    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.btn_account_agreement).setOnClickListener(this);
        findViewById(R.id.btn_take_agreement).setOnClickListener(this);
        findViewById(R.id.btn_insurance_agreement).setOnClickListener(this);
    }

    /**
     * Each case builds a fresh Bundle. Adding another agreement therefore needs a new button
     * registered in initView and a case here with its own title and address.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_account_agreement:
                Bundle bundle1=new Bundle();
                bundle1.putString("title","用户协议");
                bundle1.putString("agreement", "http://api.carpool.example/agreement/yhxy.html");
                jumpPage(AgreementActivity.class,bundle1);
                break;
            case R.id.btn_take_agreement:
                Bundle bundle2=new Bundle();
                bundle2.putString("title","搭乘协议");
                bundle2.putString("agreement","http://api.carpool.example/agreement/dcxy.html");
                jumpPage(AgreementActivity.class,bundle2);
                break;
            case R.id.btn_insurance_agreement:
                Bundle bundle3=new Bundle();
                bundle3.putString("title","保险协议");
                bundle3.putString("agreement","http://api.carpool.example/agreement/bxxy.html");
                jumpPage(AgreementActivity.class,bundle3);
                break;
        }
    }
}
