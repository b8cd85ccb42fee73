/*
 * Vertical LinearLayout whose children all come from inflating dialog_city into it; the class adds
 * no behaviour of its own.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.melbezo.pinche.R;

/**
 * 城市选择弹窗的内容：列出已开通的城市（目前只有北京）
 */
public class CityPickView extends LinearLayout {

	public CityPickView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.dialog_city, this);
	}
}
