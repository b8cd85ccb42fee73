/*
 * Keeps the right compound drawable in step with focus and text: setDrawable runs from init, from
 * the text watcher and from onFocusChanged. onTouchEvent reads the same slot to decide whether a
 * touch release clears the field. Whatever else sits in the right slot is replaced by the icon or
 * by null.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.melbezo.pinche.R;

/**
 * 带删除按钮的输入框
 * Same role as CanClearEditText, but an EditText itself: the delete icon is the right compound
 * drawable, shown while the field has focus and is not empty. Tapping it clears the text.
 */
public class EditTextWithDel extends EditText {

	private Drawable mDelDrawable;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDelDrawable = getResources().getDrawable(R.drawable.delete_icon_login);
		// setCompoundDrawables uses a drawable's bounds as given, so the bounds must be set before
		// the icon can show.
		mDelDrawable.setBounds(0, 0, mDelDrawable.getIntrinsicWidth(), mDelDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		setDrawable();
	}

	/**
	 * 设置最大输入长度（替换已有的输入过滤器）
	 */
	public void setMaxlength(int maxLength) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = (isFocused() && length() > 0) ? mDelDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// init() runs after the super constructor, which may already move focus.
		if (mDelDrawable != null) {
			setDrawable();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The identity check means the icon is visible, which already implies focus and non-empty
		// text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelDrawable
				&& mDelDrawable != null) {
			// The hit area runs from the icon's left edge to the view's right edge: width 600,
			// right padding 20 and an icon of 48 give x ≥ 532.
			int left = getWidth() - getPaddingRight() - mDelDrawable.getIntrinsicWidth();
			if (event.getX() >= left) {
				setText("");
			}
		}
		// The event still goes to EditText, so focus and cursor handling work as usual.
		return super.onTouchEvent(event);
	}
}
