/*
 * Lets the user build a plate number from a province prefix picked in a dialog and a typed
 * remainder, checks it, and returns it to the caller as the "carnumber" extra with RESULT_OK. The
 * prefix text view always holds one entry of PROVINCES, starting with the first, so only the typed
 * part can make the check fail.
 */
package cn.melbezo.pinche.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

/**
 * 输入车牌号：省份简称 + 字母 + 5位字母或数字，以"carnumber"返回给调用者
 */
public class CarNumberActivity extends BaseActivity {

	private static final String[] PROVINCES = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽",
			"黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕",
			"吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };

	private TextView tx_select_car_area;
	private EditText edit_car_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_carnumber);
		getTextTitle().setText("车牌号");

		btnRight.setText("   完成   ");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed part is trimmed and upper-cased here because the input filters do not
				// strip spaces; for example prefix 京 and input "a12345" give "京A12345".
				String number = tx_select_car_area.getText().toString()
						+ edit_car_number.getText().toString().trim().toUpperCase();
				if (!isCarNumber(number)) {
					Toast.makeText(CarNumberActivity.this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("carnumber", number);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		tx_select_car_area = (TextView) findViewById(R.id.tx_select_car_area);
		tx_select_car_area.setText(PROVINCES[0]);
		edit_car_number = (EditText) findViewById(R.id.edit_car_number);
		// AllCaps upper-cases letters as they are typed, and the limit of 6 fits one letter plus
		// the five trailing characters that isCarNumber expects.
		edit_car_number.setFilters(new InputFilter[] { new InputFilter.AllCaps(),
				new InputFilter.LengthFilter(6) });
		findViewById(R.id.btn_select_car_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CarNumberActivity.this).setTitle("选择省份简称")
						.setItems(PROVINCES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tx_select_car_area.setText(PROVINCES[which]);
							}
						}).show();
			}
		});
	}

	/**
	 * 省份简称 + 字母 + 5位字母或数字，如"京A12345"
	 */
	static boolean isCarNumber(String number) {
		// The first character only has to lie in the common CJK ideograph range, not in PROVINCES;
		// "京A1234" fails because only four characters follow the letter.
		return number != null && number.matches("[\u4e00-\u9fa5][A-Z][A-Z0-9]{5}");
	}
}
