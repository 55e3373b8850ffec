/*
 * Lays children out in three columns of square cells sized from the width and lets a finger move
 * one child. Down picks the child under the finger, and moves drag it centred on the finger. Up
 * over another child's cell removes the dragged view, re-inserts it at that index and tells the
 * listener both indices. The dragged field carries the picked index between events, -1 meaning
 * none.
 */
package com.km.gallery.slideshow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.gallery.slideshow.OnRearrangeListener;

/**
 * 
 * Lays its children out in a grid; a child dragged with a finger and let go over
 * another cell moves to that place, and the listener hears of it
 *
 */
public class DraggableGridView extends ViewGroup {

	private static final int COLUMNS = 3;
	private OnRearrangeListener onRearrangeListener;
	private int dragged = -1;

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = MeasureSpec.makeMeasureSpec(width / COLUMNS, MeasureSpec.EXACTLY);
		measureChildren(cell, cell);
		// Ceiling division: 7 children give (7 + 2) / 3 = 3 rows, and the height wanted is rows
		// times the cell width.
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		setMeasuredDimension(width, resolveSize(rows * width / COLUMNS, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int x = (i % COLUMNS) * cell;
			int y = (i / COLUMNS) * cell;
			getChildAt(i).layout(x, y, x + cell, y + cell);
		}
	}

	private int indexAt(float x, float y) {
		int cell = getWidth() / COLUMNS;
		if (x < 0 || y < 0 || x >= cell * COLUMNS)
			return -1;
		// Row-major index. With a 300 px width (100 px cells), a touch at (150, 120) is row 1,
		// column 1, so index 1 * 3 + 1 = 4.
		int index = (int) y / cell * COLUMNS + (int) x / cell;
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragged = indexAt(x, y);
			return dragged != -1;
		case MotionEvent.ACTION_MOVE:
			if (dragged != -1) {
				int half = getWidth() / COLUMNS / 2;
				// This position is temporary; the requestLayout on up or cancel puts the child
				// back into a grid cell.
				getChildAt(dragged).layout(x - half, y - half, x + half, y + half);
			}
			break;
		case MotionEvent.ACTION_UP:
			int target = indexAt(x, y);
			if (dragged != -1 && target != -1 && target != dragged) {
				View view = getChildAt(dragged);
				// Removing and then inserting shifts the children in between. Moving index 0 to 2
				// in a, b, c gives b, c, a.
				removeViewAt(dragged);
				addView(view, target);
				if (onRearrangeListener != null)
					onRearrangeListener.onRearrange(dragged, target);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragged = -1;
			requestLayout();
			break;
		}
		return true;
	}
}
