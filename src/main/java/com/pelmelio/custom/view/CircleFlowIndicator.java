package com.pelmelio.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A centred row of circles, one per page of its ViewFlow. The white circle marks the page in view
 * and slides along while the flow scrolls.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private int radius;

	private int spacing;

	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewFlow viewFlow;

	/**
	 * The page in view, plus the fraction of a page scrolled towards the next one.
	 */
	private float position;

	/**
	 * radius of a circle and spacing between the centres of two neighbours, both in pixels.
	 */
	public CircleFlowIndicator(Context context, int radius, int spacing) {
		super(context);
		this.radius = radius;
		this.spacing = spacing;
		inactivePaint.setColor(Color.parseColor("#888888"));
		activePaint.setColor(Color.WHITE);
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getChildCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width the parent offers, so that pages added later still fit; the row is centred.
		int width = getPaddingLeft() + getPaddingRight() + count() * spacing;
		int height = getPaddingTop() + getPaddingBottom() + 2 * radius;
		setMeasuredDimension(getDefaultSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * spacing) / 2.0f;
		float y = getPaddingTop() + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, y, radius, inactivePaint);
		}
		if (count > 0) {
			canvas.drawCircle(left + position * spacing, y, radius, activePaint);
		}
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (viewFlow.getWidth() > 0) {
			position = (float) h / viewFlow.getWidth();
		}
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// The flow's scroll moves the mark there.
		invalidate();
	}
}
