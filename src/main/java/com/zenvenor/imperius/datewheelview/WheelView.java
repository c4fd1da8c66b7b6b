/*
 * Draws a vertical picker of the adapter's strings centred on currentItem, and turns finger drags
 * into item changes. Touch moves build up in offset, and each half row of travel shifts
 * currentItem by one through setCurrentItem, which tells the changing listeners; the scrolling
 * listeners hear only the start and end of a gesture. onDraw shifts every row by offset, so the
 * text follows the finger until release snaps it back. Touch handling reads the adapter without a
 * null check, so an adapter must be set before the first touch.
 */
package com.zenvenor.imperius.datewheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing the adapter's items around the current one. Dragging moves the
 * current item; on release the wheel rests on it.
 */
public class WheelView extends View {
	/**
	 * Sets the requested height (five rows) and, through the integer division 5 / 2 = 2, the two
	 * rows drawn above and below the centre.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Row height in px, 36 dp truncated to int; for example, at density 1.5 it is 54, so the wheel
	 * asks for 270 px.
	 */
	private int itemHeight;
	/** Drag distance not yet turned into an item change, in px. */
	private float offset;
	/**
	 * Y of the previous touch event, so each MOVE adds only the distance since that event.
	 */
	private float lastY;
	private Paint paint;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Keeps the current item, moved onto the last one when the new adapter is shorter.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// No changing listener is told about this clamp; for example, item 7 becomes 4 on a
		// five-item adapter, and an empty adapter leaves currentItem at -1.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes outside the adapter are ignored. A change is reported to the changing listeners.
	 */
	public void setCurrentItem(int index) {
		// A negative index returns before the adapter is read. An unchanged index returns without
		// notifying, so listeners see only real changes.
		if (index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		// currentItem is updated before the listeners run, so a listener that calls getCurrentItem
		// already sees the new index.
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width takes what the parent offers. Height asks for five rows, which resolveSize trims
		// to an AT_MOST limit or replaces with an EXACTLY size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centerY = getHeight() / 2f;
		paint.setColor(0xFFDDDDDD);
		// The two lines frame the centre row, half a row above and below the middle.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		// Half of descent plus ascent is usually negative, so subtracting it moves the baseline
		// down and centres the glyphs on each row's y.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		// i runs from -3 to 3: the five visible rows plus one beyond each edge, so a row sliding
		// in during a drag is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			// Row i sits i row heights from the centre, moved by the live drag offset.
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, centerY + i * itemHeight + offset - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// offset grows as the finger moves down.
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down more than half a row selects the previous item and takes one row off
			// offset, so the text stays under the finger; with 72 px rows, an offset of 80 becomes
			// 8 and the item drops by one.
			while (offset > itemHeight / 2f && currentItem > 0) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// The same in the other direction, stopping at the last item.
			while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// Clamps to half a row either way, so the ends of the list cannot be pulled further;
			// at item 0 an offset of 200 is held at 36 with 72 px rows.
			offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the leftover offset snaps the current row straight back to the centre, with
			// no animation.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Returning true for every action, DOWN included, keeps the later MOVE and UP events
		// coming to this view.
		return true;
	}
}
