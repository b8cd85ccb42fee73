/*
 * Centered vertical layout that inflates view_edj_empty_view into itself and keeps its icon and
 * text views so callers can change them. Both constructors run init, so the views exist right
 * after construction.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.R;

/**
 * 空页面：图标加一句提示
 */
public class EDJEmptyView extends LinearLayout {

	private ImageView mIconImage;
	private TextView mMessageText;

	public EDJEmptyView(Context context) {
		super(context);
		init(context);
	}

	public EDJEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this);
		mIconImage = (ImageView) findViewById(R.id.img_empty_icon);
		mMessageText = (TextView) findViewById(R.id.tv_empty_title);
	}

	/**
	 * Only the message text is set; the icon is left as it is.
	 */
	public void setNetworkError(String message) {
		mMessageText.setText(message);
	}

	public void setIconResource(int resId) {
		mIconImage.setImageResource(resId);
	}
}
