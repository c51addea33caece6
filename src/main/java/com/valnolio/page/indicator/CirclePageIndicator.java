/*
 * Draws one circle per adapter page of the attached ViewPager and a filled circle at the current
 * position. The indicator registers itself as the pager's change listener, updates its position
 * fields from the scroll events and forwards each event to mListener. onMeasure sizes the row from
 * the page count and radius, and onDraw centres the row in the padded area. With snap on, the fill
 * jumps only when a page is selected; with snap off, it follows the scroll offset.
 */
package com.valnolio.page.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of circles, one for each page of a ViewPager, with the current page's circle filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * mSnapPage changes only on selection or setCurrentItem, while mCurrentPage and mPageOffset
	 * also follow scrolling.
	 */
	private int mSnapPage;
	private float mPageOffset;
	private int mScrollState;
	private boolean mSnap;

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CirclePageIndicator(Context context) {
		super(context);
		init(context);
	}

	private void init(Context mContext) {
		float density = mContext.getResources().getDisplayMetrics().density;
		// The radius defaults to 3 dp and the stroke width to 1 dp.
		mRadius = 3 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
	}

	public void setPageColor(int pageColor) {
		mPaintPageFill.setColor(pageColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager, so other listeners must be set through
		// setOnPageChangeListener to receive events.
		mViewPager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must be called first, since mViewPager is used directly here.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mSnapPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With snap off, a selection made during a drag is left to onPageScrolled, which already
		// moves the fill.
		if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mSnapPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private int getPageCount() {
		// Without a pager or adapter, the count is 0, so onDraw draws nothing.
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Circles are 2 radii wide with 1 radius of space between them.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(count - 1, 0) * mRadius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float step = 3 * mRadius;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// With width 67, 4 pages and step 18, the first centre is (67 - 54) / 2 = 6.5.
		float startX = getPaddingLeft() + (innerWidth - (count - 1) * step) / 2;
		float cy = getPaddingTop() + innerHeight / 2;

		for (int i = 0; i < count; i++) {
			float cx = startX + i * step;
			canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			// The outline is drawn only when the stroke width is above zero.
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}

		// With snap off, page 1 at offset 0.5 gives 1.5, so the fill sits halfway between the
		// second and third circles.
		float position = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(startX + position * step, cy, mRadius, mPaintFill);
	}
}
