/*
 * A View that reads its colours, ring width, text size, max and style from layout attributes once,
 * then redraws everything in onDraw from the stored progress. setProgress clamps the value and
 * calls postInvalidate, and onDraw reads it through the synchronized getProgress, so progress can
 * be set off the UI thread. One Paint serves the ring, the arc and the text, so each step sets the
 * style, colour and width it relies on.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.melbezo.pinche.R;

/**
 * 圆环进度条
 * A ring in roundColor with the progress drawn over it in roundProgressColor, clockwise from the
 * top. style STROKE draws the progress as an arc of the ring, FILL as a filled sector. With
 * textIsDisplayable (off unless the layout sets it) the percentage is written in the middle.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// The defaults 5 and 15 are taken as raw pixels when the attributes are missing.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		// Any value other than FILL is drawn as STROKE in onDraw.
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Half the stroke width is taken off so the ring's outer edge stays inside the smaller
		// side of the view: for a 100 x 80 view with width 5, the radius is 40 - 2.5 = 37.5.
		float radius = Math.min(centerX, centerY) - roundWidth / 2;

		// 外圆环
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// 进度
		int current = getProgress();
		// Progress 30 of max 100 sweeps 108 degrees; a max of 0 or less gives no sweep instead of
		// dividing by zero.
		float sweep = max > 0 ? 360f * current / max : 0;
		paint.setColor(roundProgressColor);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (current != 0) {
				// -90 starts at the top, and useCenter true closes the arc into a sector; zero
				// progress draws nothing in this style.
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// 中间的百分比
		if (textIsDisplayable && style == STROKE) {
			// The percentage is truncated: 1 of 3 gives 33%.
			int percent = max > 0 ? (int) (current * 100f / max) : 0;
			String text = percent + "%";
			// Stroke width 0 keeps the ring's width from thickening the text.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			float textWidth = paint.measureText(text);
			// The baseline is set half the text size below the centre, which places the digits
			// near the vertical middle.
			canvas.drawText(text, centerX - textWidth / 2, centerY + textSize / 2, paint);
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Values below 0 count as 0 and values above max as max. Safe from any thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		// Clamped against max as it is now; a later setMax does not re-clamp the stored progress.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
