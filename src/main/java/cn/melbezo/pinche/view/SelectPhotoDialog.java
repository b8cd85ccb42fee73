/*
 * A bottom-anchored, full-width dialog that offers take photo, album or cancel and reports the
 * choice through SelectPhotoListener. The constructor wires all three buttons to onClick and shows
 * the dialog, so setListener is called on a dialog that is already visible; a listener set before
 * the user acts still receives the choice.
 */
package cn.melbezo.pinche.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.melbezo.pinche.R;

/**
 * 选择图片来源（拍照 / 相册）
 * Shows itself at the bottom of the screen when created. A choice closes the dialog before the
 * listener is told; back or the cancel button report cancelSelect.
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {

	private SelectPhotoListener mListener;

	public SelectPhotoDialog(Activity activity) {
		super(activity, R.style.select_photo_dialog);
		setContentView(R.layout.activity_selectphoto_way);
		// Gravity and layout on the window make the dialog span the screen width at the bottom,
		// sized to its content.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.btn_select_takephoto).setOnClickListener(this);
		findViewById(R.id.btn_select_album).setOnClickListener(this);
		findViewById(R.id.btn_select_cancel).setOnClickListener(this);
		// Covers back presses and other cancels, which do not go through onClick.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mListener != null) {
					mListener.cancelSelect();
				}
			}
		});
		show();
	}

	public void setListener(SelectPhotoListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the dialog even without a listener; dismiss does not fire the
		// cancel listener, so the cancel button reports cancelSelect only once.
		dismiss();
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_select_takephoto:
			mListener.selectTakePhoto();
			break;
		case R.id.btn_select_album:
			mListener.selectFromAlbum();
			break;
		case R.id.btn_select_cancel:
			mListener.cancelSelect();
			break;
		default:
			break;
		}
	}

	public interface SelectPhotoListener {
		void selectTakePhoto();

		void selectFromAlbum();

		void cancelSelect();
	}
}
