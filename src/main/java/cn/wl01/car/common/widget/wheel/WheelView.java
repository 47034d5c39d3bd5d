package cn.wl01.car.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：竖直显示 visibleItems 项，中间两条线之间的是当前项。拖动、甩动滚动，停下时对准一项。
 * 当前项变了通知 OnWheelChangedListener，开始滚动和停下时通知 OnWheelScrollListener。
 */
public class WheelView extends View {

	private static final int TEXT_SIZE_SP = 18;
	/**
	 * 每项高度是字高的这么多倍
	 */
	private static final float ITEM_HEIGHT_RATIO = 2.2f;
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFF999999;
	private static final int COLOR_LINE = 0xFFCFCFCF;
	/**
	 * 停下时对准一项所用的时间（毫秒）
	 */
	private static final int JUSTIFY_DURATION = 300;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;

	private int itemHeight;
	/**
	 * 各项相对对准位置的偏移（像素），正数为向下
	 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private boolean justifying = false;
	private int lastScrollY;

	private Paint textPaint;
	private Paint linePaint;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(COLOR_LINE);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		itemHeight = Math.round(textSize * ITEM_HEIGHT_RATIO);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * 换数据后当前项回到第一项
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 当前项的文字，没有数据时为 null
	 */
	public String getCurrentValue() {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		return adapter.getItem(currentItem);
	}

	/**
	 * 设当前项并通知 OnWheelChangedListener。下标越界时：循环的取模，不循环的不变
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String text = adapter.getItem(i);
				width = Math.max(width, (int) Math.ceil(textPaint.measureText(text)));
			}
		}
		width += itemHeight + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		float centerX = getWidth() / 2f;
		// 中间两条线标出当前项
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawText(adapter.getItem(index), centerX, y + baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// 松手时没有甩动，对准最近的一项
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 手指按下时停住正在进行的滚动
			scroller.forceFinished(true);
			removeCallbacks(animation);
			justifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			justifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			postOnAnimation(animation);
			return true;
		}
	};

	/**
	 * 甩动和对准的每一帧
	 */
	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0 && doScroll(delta) && !justifying) {
				// 不循环时甩到了一端
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				postOnAnimation(this);
			} else if (!justifying) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * 滚动 delta 像素，跨过一项的高度就换当前项。不循环时到两端最多多拉半项，返回 true 表示到了一端
	 */
	private boolean doScroll(int delta) {
		int itemsCount = adapter.getItemsCount();
		scrollingOffset += delta;
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		boolean atEnd = false;
		if (cyclic) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
			atEnd = true;
		}
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - count * itemHeight;
		if (!cyclic) {
			int max = itemHeight / 2;
			if (currentItem == 0 && scrollingOffset > max) {
				scrollingOffset = max;
				atEnd = true;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -max) {
				scrollingOffset = -max;
				atEnd = true;
			}
		}
		invalidate();
		return atEnd;
	}

	/**
	 * 滚到最近的一项对准；已对准时结束滚动
	 */
	private void justify() {
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int target = -scrollingOffset;
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			int itemsCount = adapter.getItemsCount();
			if (scrollingOffset > 0 && (cyclic || currentItem > 0)) {
				target = itemHeight - scrollingOffset;
			} else if (scrollingOffset < 0 && (cyclic || currentItem < itemsCount - 1)) {
				target = -itemHeight - scrollingOffset;
			}
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, JUSTIFY_DURATION);
		postOnAnimation(animation);
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
