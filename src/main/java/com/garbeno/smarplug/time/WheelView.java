/*
 * Holds a current index and an adapter; setCurrentItem is the one place the index is wrapped or
 * clamped, and both drags and callers go through it. Each draw maps the five rows around the
 * current item to adapter indexes, and touch events turn vertical finger travel into whole-row
 * steps, keeping leftover distance for the next move.
 */
package com.garbeno.smarplug.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of the adapter's items: the current item sits in the middle between two lines,
 * with the label after it, and two neighbours show above and below. Dragging up or down moves
 * the current item one step per row height; a cyclic wheel wraps round at its ends.
 */
public class WheelView extends View {

	private static final int VISIBLE = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label = "";
	/**
	 * lastY is the previous touch y and dragged the travel not yet turned into a step; both are
	 * reset on each press.
	 */
	private float lastY;
	private float dragged;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter always restarts at its first item.
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negatives in range: with 24 items, -1 becomes ((-1 % 24) +
			// 24) % 24 = 23 and 25 becomes 1.
			index = ((index % count) + count) % count;
		} else {
			// A non-cyclic wheel stops at its first or last item instead.
			index = Math.max(0, Math.min(count - 1, index));
		}
		currentItem = index;
		invalidate();
	}

	private float rowHeight() {
		return paint.getFontSpacing() * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = adapter == null ? 2 : adapter.getMaximumLength();
		// Room for the widest item plus two spare digits, plus twice the label width.
		int w = (int) (paint.measureText("0") * (chars + 2) + paint.measureText(label) * 2);
		int h = (int) (rowHeight() * VISIBLE);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float row = rowHeight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// ascent is negative, so this moves the baseline down by half the glyph height and centres
		// the text on the row's middle.
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, cy - row / 2, getWidth(), cy - row / 2, paint);
		canvas.drawLine(0, cy + row / 2, getWidth(), cy + row / 2, paint);
		for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0) {
				paint.setColor(Color.BLACK);
				text = text + label;
			} else {
				paint.setColor(Color.LTGRAY);
			}
			canvas.drawText(text, cx, cy + i * row + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = event.getY();
				dragged = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Moving the finger up makes dragged positive, which steps toward higher indexes.
				dragged += lastY - event.getY();
				lastY = event.getY();
				// The cast truncates toward zero: with 40 px rows a 95 px pull gives 2 steps and
				// keeps 15 px for later, while a -30 px pull gives no step yet.
				int steps = (int) (dragged / rowHeight());
				if (steps != 0) {
					dragged -= steps * rowHeight();
					setCurrentItem(currentItem + steps);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragged = 0;
				return true;
		}
		return super.onTouchEvent(event);
	}
}
