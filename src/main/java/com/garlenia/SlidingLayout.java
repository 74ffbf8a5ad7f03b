/*
 * A SlidingDrawer that reacts only to touches that start on its handle view, set by id through
 * setHandleID. onInterceptTouchEvent converts the touch to screen coordinates and tests it against
 * the handle's on-screen rectangle, recording the result in isHandle. onTouchEvent forwards events
 * to the drawer only while that flag is set. Until a non-zero handle id is set, no touch is
 * intercepted or handled.
 */
package com.garlenia;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

public class SlidingLayout extends SlidingDrawer {
	private int contentID;
	private int handleID;
	private static final String tag = "SlidingDrawer";
	private boolean isHandle;
	private int[] OtherID;

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A hit rect is relative to the view's parent, so it is shifted by the parent's screen
	 * position. A view with no View parent uses its own position. Example: a hit rect
	 * (10,0)-(50,40) in a parent at screen (0,300) gives (10,300)-(50,340).
	 */
	public Rect getRectOnScreen(View view) {
		Rect rect = new Rect();
		int[] loc = new int[2];
		View parent = null;
		if (view.getParent() instanceof View)
			parent = (View) view.getParent();
		else
			parent = view;
		parent.getLocationOnScreen(loc);
		view.getHitRect(rect);
		rect.offset(loc[0], loc[1]);
		return rect;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		isHandle = false;
		boolean isIn = false;
		int[] loc = new int[2];
		// Event coordinates are local to this drawer; adding its screen position puts them in the
		// same space as getRectOnScreen.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		this.getLocationOnScreen(loc);
		x += loc[0];
		y += loc[1];
		// only touches on the handle view are intercepted
		if (handleID != 0) {
			Rect rect = getRectOnScreen(this.findViewById(handleID));
			isIn = rect.contains(x, y);
			if (isIn) {
				isHandle = true;
				return super.onInterceptTouchEvent(ev);
			} else
				return false;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.UNSPECIFIED
				|| heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("unspecified");
		}
		View handle = getHandle();
		View content = getContent();
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);
		content.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				heightSpecSize - handle.getMeasuredHeight(), heightSpecMode));
		int height = handle.getMeasuredHeight() + content.getMeasuredHeight();
		int width = content.getMeasuredWidth();
		if (handle.getMeasuredWidth() > width)
			width = handle.getMeasuredWidth();
		setMeasuredDimension(width, height);
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Relies on the flag set by the last onInterceptTouchEvent; touches that began off the
		// handle return false and are not consumed.
		if (isHandle)
			return super.onTouchEvent(event);
		return false;

	}

	public void setOtherID(int[] id) {
		this.OtherID = id;
	}

	public void setContentID(int id) {
		contentID = id;
	}

	/**
	 * A non-zero id turns on touch handling; the id must match a view inside this drawer, because
	 * getRectOnScreen reads that view's parent.
	 */
	public void setHandleID(int id) {
		handleID = id;
	}
}
