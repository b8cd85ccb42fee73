/*
 * Shows a list of options (banks or careers) chosen by a static type set before launch. When a
 * SelectEvent arrives on the event bus, the chosen content is returned as the "name" extra with
 * result code 1001 and the activity finishes. The bus subscription exists only between onStart and
 * onStop.
 */
package cn.melbezo.pinche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.utils.SelectListUtil;
import cn.melbezo.pinche.utils.actions.SelectEvent;
import cn.melbezo.pinche.view.adapter.SelectAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表页面,一般选项
 */
public class SelectListActivity extends BaseActivity {
	public List<String> mDatas = new ArrayList<String>();
	private ListView mSelectList;
	private SelectAdapter mAdapter;
	/**
	 * Static so that show can set it before the activity exists; each call to show overwrites it.
	 */
	public static int mType;

	/**
	 * The context is cast to Activity, so it must be one; the given code is used as the request
	 * code.
	 */
	public static void show(Context context,int type,int code) {
		mType = type;
		((Activity) context).startActivityForResult(new Intent(context,
				SelectListActivity.class), code);
	}

	@Override
	protected void onCreate(Bundle savedInstancestate) {
		super.onCreate(savedInstancestate);
		setView(R.layout.activity_select_list);

		mSelectList = (ListView) findViewById(R.id.lv_select);
		getdata();
		// The adapter is built after getdata because getdata replaces the mDatas reference.
		mAdapter = new SelectAdapter(this, mDatas);
		mSelectList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	private void getdata() {
		// Type 1 loads banks and type 2 loads careers. Any other type keeps the empty list and
		// leaves the title unset.
		switch (mType) {
		case 1:
			mDatas = SelectListUtil.getBanksOrCareers(R.string.banks);
			getTextTitle().setText("银行列表");
			break;
		case 2:
			mDatas = SelectListUtil.getBanksOrCareers(R.string.careers);
			getTextTitle().setText("职业列表");
			break;
		default:
			break;
		}
	}

	@Subscribe
	public void getBusInfo(SelectEvent event) {
		Intent bundle = new Intent();
		bundle.putExtra("name", event.content);
		setResult(1001, bundle);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		CustomerAppProxy.getProxy().getEventBus().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		CustomerAppProxy.getProxy().getEventBus().unregister(this);
	}
}
