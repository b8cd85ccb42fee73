/*
 * A horizontal row that inflates its own two-text layout into itself. It sets the label once, from
 * the typetext attribute, and lets the owner set the amount afterwards; an optional background
 * attribute replaces the view's background.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.R;

/**
 * 我的钱包中的一行：类型名称（typetext）和金额
 */
public class MyWalletItemView extends LinearLayout {

	private TextView mTypeText;
	private TextView mMoneyText;

	public MyWalletItemView(Context context) {
		this(context, null);
	}

	public MyWalletItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// Inflating with this as root adds the layout's children directly to this LinearLayout, so
		// the findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.my_wallet_item, this);
		mTypeText = (TextView) findViewById(R.id.tv_type);
		mMoneyText = (TextView) findViewById(R.id.tv_money);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyWalletItemView);
		Drawable background = a.getDrawable(R.styleable.MyWalletItemView_background);
		// Without the attribute, the background set by the superclass constructor stays.
		if (background != null) {
			setBackgroundDrawable(background);
		}
		mTypeText.setText(a.getString(R.styleable.MyWalletItemView_typetext));
		// recycle must come after the last read from the TypedArray.
		a.recycle();
	}

	/**
	 * @param money 金额（元）
	 */
	public void setMoneyValue(int money) {
		// For example, 25 is shown as 25元.
		setMoneyValue(money + "元");
	}

	public void setMoneyValue(String money) {
		mMoneyText.setText(money);
	}

	/**
	 * 金额显示为绿色（收入、退款）
	 */
	public void setMoneyColorGreen() {
		mMoneyText.setTextColor(getResources().getColor(R.color.green_normal));
	}
}
