package com.zalmetec.sgt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmetec.sgt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing five items of its adapter, the current one in the middle over wheel_val.
 * Dragging moves the current item one step per item height and tells the changing listeners;
 * lifting the finger snaps the current item back to the middle.
 */
public class WheelView extends View {

	/**
	 * Odd, so exactly one item is in the middle, with two above and two below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter viewAdapter;
	private int currentItem;
	private int itemHeight;
	private float scrollingOffset;
	private float lastTouchY;
	private TextView itemView;
	private Drawable centerDrawable;
	/**
	 * Told in the order they were added.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Reset so the row height is measured again from the new adapter.
		itemHeight = 0;
		// A shorter adapter moves the current item to its last one.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Index is kept within the adapter's items; listeners hear only of a real change. */
	public void setCurrentItem(int index) {
		// Kept to 0..count-1. An empty adapter gives -1, then 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// An equal index does nothing: no listener call and no redraw.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// currentItem is already updated, so listeners can read getCurrentItem().
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private TextView getItemView(int index) {
		// One TextView is shared by every row; each call overwrites the previous row's text.
		itemView = viewAdapter.getItem(index, itemView);
		// Before layout the width is 0, so the item is measured at its own width.
		itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.EXACTLY
				: MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Laid out at (0,0), so draw() paints it at the canvas's translated origin.
		itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
		return itemView;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null) {
			// Measured once and cached; every row is taken to be this height.
			itemHeight = getItemView(currentItem).getMeasuredHeight();
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows high, e.g. 5 x 40 = 200 px, unless the parent fixes the height.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null) {
			return;
		}
		int height = getItemHeight();
		// The middle row is centred: a 200 px view with 40 px rows puts it at 80.
		int top = (getHeight() - height) / 2;
		centerDrawable.setBounds(0, top, getWidth(), top + height);
		centerDrawable.draw(canvas);
		// One item more on each side, for the rows that a drag pulls into sight.
		int last = Math.min(currentItem + VISIBLE_ITEMS / 2 + 1, viewAdapter.getItemsCount() - 1);
		for (int i = Math.max(0, currentItem - VISIBLE_ITEMS / 2 - 1); i <= last; i++) {
			canvas.save();
			// Row i sits (i - currentItem) rows from the middle, moved by the drag offset.
			canvas.translate(0, top + (i - currentItem) * height + scrollingOffset);
			getItemView(i).draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings earlier items to the middle, dragging up later ones.
			scrollingOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			int old = currentItem;
			// Rounded, so a drag past half a row moves one item. Down 50 px with 40 px rows:
			// round(1.25) = 1, and the index drops by 1.
			setCurrentItem(currentItem - Math.round(scrollingOffset / getItemHeight()));
			// Only the distance actually moved is removed: 50 - 40 leaves 10 px. Where the index
			// is held at an end, the whole offset stays.
			scrollingOffset -= (old - currentItem) * getItemHeight();
			break;
		default:
			// UP, CANCEL and any other action drop the offset, so the current item snaps back to
			// the middle.
			scrollingOffset = 0;
		}
		invalidate();
		// true keeps the rest of the gesture coming to this view.
		return true;
	}
}
