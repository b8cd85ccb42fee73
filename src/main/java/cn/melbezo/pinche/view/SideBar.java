/*
 * A vertical strip that draws 27 index labels evenly spaced over its height and turns touches into
 * label choices. dispatchTouchEvent maps the touch y to a slot and reports the label when the slot
 * changes. It highlights the label by storing its index in choose and redrawing, and on release
 * clears the highlight, the background and the popup text. It consumes every touch event, so views
 * beneath never get them.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.melbezo.pinche.R;

/**
 * 字母索引条：A-Z 和 #，自上而下
 * Touching a letter reports it to the listener (once per change) and shows it in the TextView
 * given by setTextView while the finger is down.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the highlighted label, or -1 when no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each label gets an equal slice: on a 540 px tall view, each of the 27 slices is 20 px.
		float singleHeight = (float) height / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Text is 80% of a slice, capped at 14 dp, so a 20 px slice gives 16 px unless 14 dp
			// is smaller.
			paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(0x66, 0x66, 0x66));
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of slice i, so the label fills that slice.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// reset clears every setting, which is why the loop sets antialias and typeface again
			// for each label.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// A touch at y 250 on a 540 px bar gives 250 / 540 * 27 = 12.5, truncated to 12, label M;
		// values outside 0..26, from a finger dragged well past either end, are ignored below.
		final int c = (int) (event.getY() / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(null);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundResource(R.drawable.sidebar_background);
			// Only a change of slot is reported, so holding or moving within one letter does not
			// call the listener again.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
