/*
 * Horizontal pager that lays its children side by side and moves between them one page at a time.
 * Each page is measured a tenth narrower than the layout, and snapping to page n scrolls to n
 * times (width minus pad). Once a horizontal drag passes the touch slop, onInterceptTouchEvent
 * takes the gesture from the children. onTouchEvent then drags the content and, on release, picks
 * a page from the fling velocity or the nearest position. It animates there with a Scroller that
 * computeScroll advances frame by frame.
 */
package com.example.livewallpapersetting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ThemeScrollLayout extends ViewGroup {

	private ScreenChangeListener screenChangeListener;

	private VelocityTracker velocityTracker;
	private int defaultScreen = 0;
	/**
	 * 0 when idle; 1 once a drag passes the slop, or when a touch lands while a scroll animation
	 * is still running.
	 */
	private int dragState = 0;

	private float lastTouchX;

	/**
	 * Changed only through setCurrentScreenIndex; scrolling leaves it as it is.
	 */
	private int currentScreenIndex = 0;
	private boolean measured = false;
	/**
	 * Page last targeted by a snap or setToScreen, used as the base for fling navigation.
	 */
	private int currentScreen;
	private Scroller scroller;
	private int touchSlop;

	public ThemeScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.scroller = new Scroller(context);
		this.currentScreen = this.defaultScreen;
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	public ThemeScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void snapToCurrentScreen() {
		int width = getWidth() - getRightPad();
		// Rounds to the nearest padded page. With width 1000, pages start 900 apart, so scrollX
		// 1400 gives (1400 + 450) / 900 = 2.
		int scrollX = getScrollX() + width / 2;
		int target = scrollX / width;
		snapToScreen(target);
	}

	public void snapToScreen(int screenTo) {
		// Clamped to the child range; with no children the result is 0.
		int whichScreen = Math.max(0, Math.min(screenTo, getChildCount() - 1));
		if (getScrollX() != (getWidth() - getRightPad()) * whichScreen) {
			// Aims at the padded offset. With width 1000 and pad 100, going to screen 2 from
			// scrollX 1400 gives 2000 − 1400 − 200 = 400.
			int delta = getWidth() * whichScreen - getScrollX();
			if(whichScreen >= 1) {
				delta -= getRightPad() * whichScreen;
			}
			// Duration is twice the distance in ms, so the 400 px move takes 800 ms.
			this.scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			this.currentScreen = whichScreen;
			invalidate();
		}
		// Runs even when no scroll was needed; any exception, including one from a listener that
		// was never set, is swallowed.
		try {
			this.screenChangeListener.onScreenChanged(whichScreen);
		} catch (Exception e) {
		}
	}

	public void computeScroll() {
		// Called while drawing; each frame moves to the scroller's position and asks for another
		// frame until the animation ends.
		if (this.scroller.computeScrollOffset()) {
			scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			postInvalidate();
		}
	}
	
	public int getCurScreen() {
		return currentScreen;
	}

	public int getCurrentScreenIndex() {
		return currentScreenIndex;
	}
	
	int getRightPad() {
		// A tenth of the current width, so 0 before the first layout.
		return getWidth() / 10;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = true;
		int action = ev.getAction();
		// While dragging, moves are intercepted at once without changing state.
		if (action != MotionEvent.ACTION_MOVE || dragState == 0) {
			float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.lastTouchX = x;
				// A touch during a running animation is taken so that onTouchEvent can stop it.
				this.dragState = (this.scroller.isFinished() ? 0 : 1);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				dragState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int xDiff = (int) Math.abs(this.lastTouchX - x);
				// With a slop of 16, a 20 px horizontal move starts the drag and takes the gesture
				// from the child.
				if (xDiff > this.touchSlop) {
					this.dragState = 1;
				}
				break;
			}
			if (dragState == 0) {
				result = false;
			}
		} else {
			return result;
		}
		return result;
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = getChildCount();
		System.out.println("childCount=" + childCount);
		int childLeft = 0;
		// Children are placed edge to edge from x = 0 at their measured widths; the scroll offset
		// decides which page is visible.
		for (int k = 0; k < childCount; k++) {
			View child = getChildAt(k);
			// Gone children take no horizontal space.
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Children are measured against the spec reduced by the right pad, which is 0 on a first
		// pass before any width is known.
		measureChildren(widthMeasureSpec - getRightPad(), heightMeasureSpec);
		
		// 记录是否已经跑过onMeasure
		this.measured = true;

		System.out.println("moving to screen " + this.currentScreen);
		
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * It always returns true so the rest of the gesture keeps arriving here.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker spans a gesture and is recycled on ACTION_UP.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!this.scroller.isFinished()) {
				this.scroller.abortAnimation();
			}
			this.lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int deltaX = (int) (this.lastTouchX - x);
			this.lastTouchX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			this.dragState = 0;
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second; a positive value means the finger moved right.
			this.velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) this.velocityTracker.getXVelocity();
			// A fling right faster than 600 px/s goes back a page and a fling left goes forward,
			// each only if that page exists. Slower releases snap to the nearest page; for
			// example, −900 px/s on screen 1 of 3 goes to screen 2.
			if ((velocityX > 600) && (this.currentScreen > 0)) {
				snapToScreen(this.currentScreen - 1);
			} else if ((velocityX < -600) && (this.currentScreen < getChildCount() - 1)) {
				snapToScreen(this.currentScreen + 1);
			} else {
				snapToCurrentScreen();
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			this.dragState = 0;
			break;
		}
		return true;
	}

	public void setCurrentScreenIndex(int index) {
		this.currentScreenIndex = index;
	}

	public void setOnScreenChangeListener(ScreenChangeListener listener) {
		this.screenChangeListener = listener;
	}

	/**
	 * Jumps without animation and without notifying the listener, to the same padded offset
	 * that snapping reaches.
	 */
	public void setToScreen(int whichScreen) {
		this.currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(this.currentScreen * (getWidth() - getRightPad()), 0);
	}
	
}
