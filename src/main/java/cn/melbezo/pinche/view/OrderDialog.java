/*
 * A dialog that inflates its layout, exposes its text, image and button views as public fields and
 * shows itself at the end of the constructor. The dialog adds no click listeners or dismiss
 * behaviour of its own, so btn_left and btn_right do nothing until the caller attaches listeners
 * to them.
 */
package cn.melbezo.pinche.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.R;

/**
 * 抢单对话框
 * Shows itself when created; the caller fills the public views and sets the button listeners.
 */
public class OrderDialog extends Dialog {

	public TextView name;
	public TextView job;
	public TextView address_home;
	public TextView address_company;
	public TextView time;
	public TextView price;
	public TextView tx_head;
	public ImageView img;
	public View btn_left;
	public View btn_right;

	public OrderDialog(Activity activity) {
		super(activity, R.style.dialog);
		// setContentView has to come before the lookups, since findViewById searches the content
		// view.
		setContentView(R.layout.dialog_graborder);
		name = (TextView) findViewById(R.id.name);
		job = (TextView) findViewById(R.id.job);
		address_home = (TextView) findViewById(R.id.address_home);
		address_company = (TextView) findViewById(R.id.address_company);
		time = (TextView) findViewById(R.id.time);
		price = (TextView) findViewById(R.id.price);
		tx_head = (TextView) findViewById(R.id.tx_head);
		img = (ImageView) findViewById(R.id.img);
		btn_left = findViewById(R.id.btn_left);
		btn_right = findViewById(R.id.btn_right);
		// Runs last, so every field is already set when the dialog appears.
		show();
	}
}
