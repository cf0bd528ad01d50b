/*
 * Custom view that draws adapter strings as a wheel: VISIBLE_ITEMS rows centered on currentItem,
 * with a colored band and bold blue text for the current row. Dragging moves the selection one row
 * for each itemHeight of finger travel. All selection changes go through setCurrentItem, which
 * notifies every listener; this is how linked wheels follow each other.
 */
package com.garrotra.score.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrotra.score.adapter.WheelAdapter;
import com.garrotra.score.listen.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示若干行文字，当前行高亮，上下拖动选择
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Listeners are called in the order they were added, and adding the same one twice calls it
	 * twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint;
	private Paint currentPaint;
	/** 当前行的底色 */
	private Paint bandPaint;
	private int itemHeight;
	/** 拖动时上一次的位置 */
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Sizes are scaled by screen density. At density 2, text is 36px and a row is 72px.
		textPaint.setTextSize(18 * density);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(textPaint);
		currentPaint.setColor(Color.BLUE);
		currentPaint.setFakeBoldText(true);
		bandPaint = new Paint();
		bandPaint.setColor(0xFFDDE8FF);
		itemHeight = (int) (36 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项并通知监听器（位置不变时也通知，使关联的滚轮跟着更新）
	 */
	public void setCurrentItem(int index) {
		// Invalid indexes are ignored without error. setAdapter doesn't reset currentItem, and
		// onDraw skips indexes the new adapter lacks.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeAllChangingListener() {
		changingListeners.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The preferred height is five rows, for example 5×72 = 360px, and resolveSize limits it
		// by the parent's constraint.
		setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter != null ? adapter.getItemsCount() : 0;
		int middle = getHeight() / 2;
		canvas.drawColor(Color.WHITE);
		canvas.drawRect(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2, bandPaint);
		// ascent is negative, so this offset moves the baseline down far enough for the glyphs to
		// be centered on the row's middle.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		// With 5 visible rows, integer division gives i from -2 to 2.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			// Rows before the first item or after the last stay blank, so the wheel's ends show
			// empty space.
			if (index < 0 || index >= count || adapter.getItem(index) == null) {
				continue;
			}
			canvas.drawText(adapter.getItem(index), getWidth() / 2, middle + i * itemHeight + textOffset,
					i == 0 ? currentPaint : textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指每移动一行高度，当前项移动一行
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0 && adapter != null) {
				// Only the distance actually used is subtracted. In the example above, 150−144 =
				// 6px carries over to the next move, so slow drags still add up.
				lastY -= steps * itemHeight;
				// Clamped to 0..count−1. With an empty adapter this gives 0, which setCurrentItem
				// then rejects.
				int index = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
				if (index != currentItem) {
					setCurrentItem(index);
				}
			}
			break;
		}
		// Consuming every event, including ACTION_DOWN, keeps the MOVE events arriving.
		return true;
	}
}
