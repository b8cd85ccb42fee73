/*
 * A dialog built on one layout with two content areas (a lone hint line, or a title and message)
 * and two button rows (left and right, or a single button). Every show... method picks one content
 * area through showHint or showTitle and one button row through showButtons, then calls show().
 * Each button gets a closing listener in the constructor, so all three close the dialog even if
 * the caller sets nothing.
 */
package cn.melbezo.pinche.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melbezo.pinche.R;

/**
 * 通用提示对话框
 * Each show... method fills the text and shows the dialog. The two-button forms start with
 * "取消"/"确定" that only close the dialog; setNegativeButton / setPositiveButton replace them.
 * A button runs its listener and then closes the dialog.
 */
public class SelectDialog extends Dialog {

	private View mTitleWithMessageLayout;
	private TextView mTitleText;
	private TextView mMessageText;
	private TextView mHintText;
	private View mTwoButtonLayout;
	private View mOneButtonLayout;
	private Button mLeftButton;
	private Button mRightButton;
	private Button mOnlyButton;

	public SelectDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_alert);
		mTitleWithMessageLayout = findViewById(R.id.ll_title_with_message);
		mTitleText = (TextView) findViewById(R.id.tv_title);
		mMessageText = (TextView) findViewById(R.id.tv_message);
		mHintText = (TextView) findViewById(R.id.tv_hint_message);
		mTwoButtonLayout = findViewById(R.id.dialog_layout_two);
		mOneButtonLayout = findViewById(R.id.dialog_layout_one);
		mLeftButton = (Button) findViewById(R.id.btn_left);
		mRightButton = (Button) findViewById(R.id.btn_right);
		mOnlyButton = (Button) findViewById(R.id.btn_dialog_only);
		// Setting defaults here gives every button its text and closing listener before any show
		// call.
		setNegativeButton("取消", null);
		setPositiveButton("确定", null);
		setOnlyButton("确定", null);
	}

	/**
	 * 一条提示信息，两个按钮
	 */
	public void showHintMessage(String message) {
		// The two-button forms use whatever left and right buttons are currently set; they do not
		// reset them.
		showHint(message);
		showButtons(true);
		show();
	}

	/**
	 * 一条提示信息，一个按钮
	 */
	public void showOnlyOneHintMessage(String message) {
		showOnlyOneHintMessage(message, null);
	}

	public void showOnlyOneHintMessage(String message, View.OnClickListener listener) {
		showHint(message);
		// The single button is reset on every call, so a listener from an earlier show is dropped,
		// and null makes it only close the dialog.
		setOnlyButton("确定", listener);
		showButtons(false);
		show();
	}

	/**
	 * 标题加信息，两个按钮
	 */
	public void showTitleWithMessage(String title, String message) {
		showTitle(title, message);
		showButtons(true);
		show();
	}

	/**
	 * 标题加信息，一个按钮
	 */
	public void showTwoMessageWithOneButton(String title, String message) {
		showTwoMessageWithOneButton(title, message, null);
	}

	public void showTwoMessageWithOneButton(String title, String message, View.OnClickListener listener) {
		showTitle(title, message);
		setOnlyButton("确定", listener);
		showButtons(false);
		show();
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mLeftButton, text, listener);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mRightButton, text, listener);
	}

	private void setOnlyButton(String text, View.OnClickListener listener) {
		setButton(mOnlyButton, text, listener);
	}

	/**
	 * The caller's listener runs before dismiss, so the dialog is still showing while it runs.
	 */
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
	}

	private void showHint(String message) {
		// Hides the title block so content left by an earlier showTitle does not remain on screen.
		mTitleWithMessageLayout.setVisibility(View.GONE);
		mHintText.setVisibility(View.VISIBLE);
		mHintText.setText(message);
	}

	// An empty title or message hides its line.
	private void showTitle(String title, String message) {
		mHintText.setVisibility(View.GONE);
		mTitleWithMessageLayout.setVisibility(View.VISIBLE);
		mTitleText.setText(title);
		mTitleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		mMessageText.setText(message);
		mMessageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Exactly one of the two button rows is visible after each show.
	 */
	private void showButtons(boolean two) {
		mTwoButtonLayout.setVisibility(two ? View.VISIBLE : View.GONE);
		mOneButtonLayout.setVisibility(two ? View.GONE : View.VISIBLE);
	}
}
