/*
 * A dialog with two buttons, for going to work and leaving work. It shows itself in its
 * constructor and reports the tapped button to SelectPincheListener.
 */
package cn.melbezo.pinche.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.melbezo.pinche.R;

/**
 * 选择拼车时段（上班 / 下班）
 * Shows itself when created. ad is this dialog, for callers that set window options on it.
 * A choice closes the dialog before the listener is told.
 */
public class SelectPincheDialog extends Dialog implements View.OnClickListener {

	/**
	 * ad always refers to this same object and is set before anything else in the constructor.
	 */
	public Dialog ad;
	private SelectPincheListener mListener;

	public SelectPincheDialog(Activity activity) {
		super(activity, R.style.dialog);
		ad = this;
		setContentView(R.layout.layout_selectpinche_dialog);
		findViewById(R.id.btn_gowork_pin).setOnClickListener(this);
		findViewById(R.id.btn_offwork_pin).setOnClickListener(this);
		show();
	}

	public void setListener(SelectPincheListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// With no listener, a tap only closes the dialog; no cancel callback is set, so closing
		// with back reports nothing.
		dismiss();
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_gowork_pin:
			mListener.selectGoworkPin();
			break;
		case R.id.btn_offwork_pin:
			mListener.selectOffworkPin();
			break;
		default:
			break;
		}
	}

	public interface SelectPincheListener {
		void selectGoworkPin();

		void selectOffworkPin();
	}
}
