/*
 * Shows a one-screen guide chosen by the launching intent's action. "guidePassenger" or
 * "guideDriver" picks the picture and wires the two buttons: one goes to MainActivity, the other
 * stores the guide type in CustomerManager and opens LoginActivity. Back also leads to
 * MainActivity. Any other or empty action leaves the image unset and neither button gets a
 * listener.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.manager.CustomerManager;

/**
 * Description:指引页面
 */
public class ReadMeActivity extends BaseActivity {
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.dialog_readme);
		imageView=(ImageView)findViewById(R.id.layout_guide); 
		// The base navigation bar is hidden because the guide layout has its own buttons.
		mNaviBar.setVisibility(View.GONE);
		alertReadMe();
	}
	/**
	 * 弹出指引页面
	 */
	private void alertReadMe() {
		String action = getIntent().getAction();
		if (!TextUtils.isEmpty(action)) {
			if ("guidePassenger".equals(action)) {
				show(CustomerManager.typePassenger);
			}
			if ("guideDriver".equals(action)) {
				show(CustomerManager.typeDriver);
			}
		}
	}
	
	/**
	 * type is final because both click listeners capture it; a value other than the two known
	 * types sets no image but still wires the buttons.
	 */
	private void show(final int type) {
		
		switch (type) {
		case CustomerManager.typePassenger:
			imageView.setImageResource(R.drawable.numorder_passenger);
			break;

		case CustomerManager.typeDriver:
			imageView.setImageResource(R.drawable.numorder_owner);			
			
			break;
		default:
			break;
		}
		findViewById(R.id.btn_havealook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpPage(MainActivity.class);
				finish();
			}
		});
		findViewById(R.id.btn_startnow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				// The type is written to the shared CustomerManager before the login screen
				// starts, so it stays there after this screen finishes.
				CustomerManager.instance().mGuideType = type;
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// MainActivity is started after the default back handling, so backing out of the guide
		// leads to the main screen.
		jumpPage(MainActivity.class);
		finish();
	}
}
