/*
 * Fills a list with one text row per string and turns a tap on a row into a SelectEvent posted on
 * the event bus reached through CustomerAppProxy. getView stores each row's current text in the
 * view's tag, and the single click listener set when a row is first inflated reads that tag at tap
 * time, so a recycled row posts the text it shows now.
 */
package cn.melbezo.pinche.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.utils.actions.SelectEvent;

import java.util.List;

/**
 * 选项列表（银行、职业）
 * Tapping a row posts a SelectEvent with its text on the app's event bus.
 */
public class SelectAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mDatas;

	public SelectAdapter(Context context, List<String> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list asks getView and getItem for no position at
		// all.
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_item, parent, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = (String) v.getTag();
					CustomerAppProxy.getProxy().getEventBus().post(new SelectEvent(text));
				}
			});
		}
		textView = (TextView) convertView.findViewById(R.id.tv_title);
		String text = mDatas.get(position);
		textView.setText(text);
		// The tag must be rewritten on every bind, recycled rows included; otherwise a reused row
		// would post the text of the position it showed before.
		convertView.setTag(text);
		return convertView;
	}
}
