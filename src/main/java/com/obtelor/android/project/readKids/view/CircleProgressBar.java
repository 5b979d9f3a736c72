package com.obtelor.android.project.readKids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obtelor.android.project.readKids.utils.ImageUtil;

/**
 * A ring that fills clockwise with a transfer's progress (0 to 100), with "NN%" in its middle
 * when setIfWriteText(true).
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private boolean ifWriteText;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(ImageUtil.dip2px(4));
		paint.setTextSize(ImageUtil.dip2px(14));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** May be called from any thread. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public void setIfWriteText(boolean ifWriteText) {
		this.ifWriteText = ifWriteText;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawOval(oval, paint);
		paint.setColor(Color.WHITE);
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
		if (ifWriteText) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
		}
	}
}
