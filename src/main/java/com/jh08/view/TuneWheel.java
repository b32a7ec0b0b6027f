/*
 * Draws a horizontal, draggable time scale whose red centre line marks the current value mValue.
 * Drags and flings keep mValue between 0 and mMaxValue. Finger moves build up a pixel offset in
 * mMove, and changeMoveAndValue turns that offset into value changes. A Scroller fling continues
 * along the same path through computeScroll until countMoveEnd clamps the value and reports it.
 * onDraw redraws the ticks and labels around the centre from mValue and shades the CanvasTime
 * ranges given to setData. All drawing uses mWidth and mHeight cached in onLayout.
 */
package com.jh08.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.jh08.bean.CanvasTime;

import java.util.ArrayList;

public class TuneWheel extends View {
	/** 调谐轮旋转事件接口 */
	public interface OnValueChangeListener {
		/**
		 * value is the wheel's current value; isEnd carries isStop, which is false while a finger
		 * is down or moving.
		 */
		public void onValueChange(float value, boolean isEnd);
	}

	/** 调谐轮刻度 */
	private float mLineDivider = 10;
	/** 一半刻度间隔刻度 */
	private static final int ITEM_HALF_DIVIDER = 10;
	/** 当前调谐值 */
	private float mValue = 0;
	/** 调谐最大值 */
	private float mMaxValue = 24 * 3;
	/** 刻度标尺数字的字体大小 */
	private static final int TEXT_SIZE = 18;
	/** 调谐轮的宽 */
	private int mWidth;
	/** 调谐轮的高 */
	private int mHeight;
	/** 调谐轮像素密度 */
	private float mDensity;
	private float width;
	/** 调谐轮滑动的距离 */
	private float mMove;
	/** 调谐轮的最大刻度 */
	private static final int ITEM_MAX_HEIGHT = 50;
	/** 调谐轮的最小刻度 */
	private static final int ITEM_MIN_HEIGHT = 20;
	/** 每半个小时刻度个数 */
	public static final int SCALENUM = 6;
	/** 当前调谐模式为半小时模式 */
	public static final int MOD_TYPE_HALF = 6;
	/** 当前调谐模式为半小时模式 */
	private float mModType = MOD_TYPE_HALF;
	/** 当前调谐模式为1小时模式 */
	public static final int MOD_TYPE_ONE = 10;
	/** 开始滑动时手指离调谐轮的当前位置 */
	private float mLastX;
	/** 调谐之下*/
	private float valueDown;
	/**
	 * Number for the next big tick to the left; it starts at floor(mValue) and drops by one for
	 * each left label drawn.
	 */
	private int valueDownText;
	/** 调谐之上*/
	private float valueUp;
	/**
	 * Number for the next big tick to the right; it starts at ceil(mValue) and rises by one for
	 * each right label drawn.
	 */
	private int valueUpText;
	/** 调谐轮滑动接口对象 */
	private OnValueChangeListener mListener;
	/** 调谐轮开始的时间区域 */
	private ArrayList<Float> startCanvasTimeList = new ArrayList<Float>();
	/** 调谐轮开始的时间区域 */
	private ArrayList<CanvasTime> list = new ArrayList<CanvasTime>();
	private ArrayList<Integer> textList = new ArrayList<Integer>();
	/**
	 * Set false on touch down and move, and true on up and cancel.
	 */
	private boolean isStop = true;

	/**
	 * 设置调谐轮的时间区域
	 * 
	 * @param list
	 *            调谐轮开始的时间区域
	 * @return void
	 */
	public void setData(ArrayList<CanvasTime> list) {
		// The draw loop stops at the first entry lying far from mValue, so the order of this list
		// decides which ranges are shaded.
		this.list = list;
		notifyValueChange();
		postInvalidate();
	}

	/**
	 * 旋转状态旋转，停止的速度
	 */
	private Scroller mScroller;
	/** 手势滑动最小有效速度 */
	private int mMinVelocity;
	/** 滑动速度测量工具 */
	private VelocityTracker mVelocityTracker;

	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(getContext());
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
		// createBackground also sets the padding that tick drawing uses as its left, right and top
		// edges.
		setBackgroundDrawable(createBackground());
	}

	/**
	 * 生成Java源代码生成shape xml（背景和部分效果）
	 * 
	 * @param
	 * @return void
	 */
	private GradientDrawable createBackground() {
		float radius = mDensity * 4;
		float r = mDensity * 0;
		int strokeColor = Color.parseColor("#FF666666");
		// Padding goes only on the left, top and right, with bottom left at 0.
		setPadding((int) radius, (int) radius, (int) radius, 0);
		int colors[] = { 0xFF999999, 0xFFFFFFFF, 0xFF999999 };
		GradientDrawable border = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, colors);
		border.setCornerRadius(r);
		border.setStroke((int) radius, strokeColor);
		return border;
	}

	/**
	 * 设置滑动事件改变监听器对象
	 * 
	 * @param OnValueChangeListener
	 *            valueChangeListener 事件监听器对象
	 * @return void
	 */
	public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
		mListener = valueChangeListener;
	}

	/**
	 * 设获取当前调谐值
	 * 
	 * @param
	 * @return float 当前调谐值
	 */
	public float getValue() {
		return mValue;
	}

	/**
	 * 设置当前调谐值
	 * 
	 * @param float value 当前调谐值
	 * @return void
	 */
	public void setValue(float value) {
		// Unlike dragging, this does not clamp the value to 0..mMaxValue.
		mValue = value;
		notifyValueChange();
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// These cached sizes are zero until the first layout.
		mWidth = getWidth();
		mHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The scale goes first, so the centre line is painted over the ticks and shading.
		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}

	/**
	 * 画填充色
	 * 
	 * @param Canvas
	 *            canvas 画布对象
	 * @param float startX X坐标开始位置
	 * @param float startY Y坐标开始位置
	 * @param float endX X坐标结束位置
	 * @param float endY Y坐标结束位置
	 * @return void
	 */
	private void drawableFillColor(Canvas canvas, float startX, float startY,
			float endX, float endY) {
		Paint paint = new Paint();
		paint.setColor(Color.YELLOW);
		// Translucent, so ticks under a shaded range stay visible.
		paint.setAlpha(150);
		canvas.drawRect(startX, startY, endX, endY, paint);
	}

	/**
	 * 画调谐轮上的刻度标尺
	 * 
	 * @param Canvas
	 *            canvas 画布对象
	 * @return void
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		valueUp = mValue;
		valueDown = mValue;
		valueUpText = (int) Math.ceil(mValue);
		valueDownText = (int) Math.floor(mValue);
		int valueDownInt = (int) Math.floor(valueDown);
		int vI = (int) Math.floor(valueUp);
		// cut is the fractional part of mValue in ticks, at SCALENUM ticks per unit, and cutRadix
		// is the leftover part of one tick. For mValue 2.25: cut 1.5, cutRadix 0.5, countUp 6-2=4,
		// countDown 1.
		float cut = (mValue - vI) * SCALENUM;
		float cutRadix = cut - (float) Math.floor(cut);
		// countUp and countDown count the ticks left to step right or left before the next
		// labelled big tick.
		int countUp = SCALENUM - (int) Math.ceil(cut);
		int countDown;
		if (cut != 0) {
			countDown = (int) Math.floor(cut);
		} else {
			// For a whole mValue both counters are 6, so index 0 draws a big tick labelled mValue
			// at the centre on both sides.
			countDown = countUp;
		}
		// Resetting 0 to SCALENUM keeps both counters in 1..6.
		if (countDown == 0) {
			countDown = SCALENUM;
		}
		if (countUp == 0) {
			countUp = SCALENUM;
		}
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.BLACK);
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE * mDensity);

		int index = 0;
		int move = mWidth;
		int i = 0;
		float textStart = Layout.getDesiredWidth("0", textPaint);
		// i steps by two tick widths up to mWidth, so index reaches about mWidth/(2 tick px). Each
		// pass draws one tick on each side, covering half the width each way.
		while (i <= move) {
			float x;
			if (cutRadix != 0) {
				// Shifting by (1-cutRadix) ticks keeps ticks on whole 1/6 steps. For mValue 2.25
				// the first right tick sits half a tick right of centre, and the big tick for 3
				// falls 4.5 ticks, or 0.75 unit, away.
				x = mWidth / 2 - mMove + index * mLineDivider * mDensity + (1-cutRadix)
						* mLineDivider * mDensity;
			} else {
				x = mWidth / 2 - mMove + index * mLineDivider * mDensity;
			}
			// Ticks past the right padding are skipped, and the counter advances only for drawn
			// ticks.
			if (x + getPaddingRight() < mWidth) {
				// MOD_TYPE_HALF equals SCALENUM, so this holds exactly at a labelled tick.
				if (countUp == MOD_TYPE_HALF) {
					canvas.drawLine(x, getPaddingTop(), x, ITEM_MAX_HEIGHT
							* mDensity, paint);
					// Labels wrap modulo 24, so 27 shows as 3. Negative values show without their
					// sign.
					if(Math.floor((float)(valueUpText*1.0f/24)) > 0){
						canvas.drawText(
								String.valueOf(Math.abs((valueUpText - (int)Math.floor((float)(valueUpText*1.0f/24))*24))), countLeftStart((int)mValue+index, x, textStart), getHeight() - textStart, textPaint);
					}else{
						canvas.drawText(
								String.valueOf(Math.abs((valueUpText))), countLeftStart((int)mValue+index, x, textStart), getHeight() - textStart, textPaint);
					}
					valueUpText++;
				} else {
					canvas.drawLine(x, getPaddingTop(), x, ITEM_MIN_HEIGHT
							* mDensity, paint);
				}
				countUp--;
				if (countUp == 0) {
					countUp = SCALENUM;
				}
			}
			if (cutRadix != 0) {
				// Mirrors the right side: for mValue 2.25 the first left tick sits half a tick
				// left of centre, and the next, 0.25 unit away, is the big tick for 2.
				x = mWidth / 2 - mMove - index * mLineDivider * mDensity
						- mLineDivider * cutRadix * mDensity;
			} else {
				x = mWidth / 2 - mMove - index * mLineDivider * mDensity;
			}
			if (x > getPaddingLeft()) {
				if (countDown == MOD_TYPE_HALF) {
					canvas.drawLine(x, getPaddingTop(), x, ITEM_MAX_HEIGHT
							* mDensity, paint);
					if(Math.floor((float)(valueDownText*1.0f/24)) > 0){
					canvas.drawText(
							String.valueOf(Math.abs((valueDownText - (int)Math.floor((float)(valueDownText*1.0f/24))*24))), countLeftStart((int)mValue-index, x, textStart), getHeight()
							- textStart, textPaint);
					}else{
						canvas.drawText(
								String.valueOf(Math.abs((valueDownText ))), countLeftStart((int)mValue-index, x, textStart), getHeight()
								- textStart, textPaint);
					}
					valueDownText--;
				} else {
					canvas.drawLine(x, getPaddingTop(), x, ITEM_MIN_HEIGHT
							* mDensity, paint);
				}
				countDown--;
				if (countDown == 0) {
					countDown = SCALENUM;
				}
			}

			i = (int) (i + mLineDivider * 2 * mDensity);
			index++;
		}
		// 填充其他颜色，遇到第一个超出范围的区域即停止
		for (int a = 0; a < list.size()
				&& Math.abs(mValue-list.get(a).getStartTime()) <= (float)(1.0f*mWidth/2); a++) {
			drawableOtherColor(canvas, list.get(a).getStartTime(),
					list.get(a).getWidth());
		}

		canvas.restore();
	}

	private void drawableOtherColor(Canvas canvas, float startValue,
			float width) {
		// The left edge is the centre minus (mValue-start)*SCALENUM ticks, and the range spans
		// width*0.1 ticks. With 20px ticks, mValue 3, start 2.5 and width 30, it runs from
		// centre-60 to the centre, between paddingTop and mHeight-paddingTop.
		drawableFillColor(
				canvas,
				(float) (1.0f * mWidth / 2) - (mValue - startValue)
						* SCALENUM * mLineDivider * mDensity, getPaddingTop(),
				(float) (1.0f * mWidth / 2) - (mValue - startValue)
						* SCALENUM * mLineDivider * mDensity + mLineDivider
						* width * mDensity *0.1f, mHeight - getPaddingTop());
	}

	/**
	 * Moves a label left so it centres on its tick: by half a digit width while i is below 20, by
	 * a full digit width from 20 up. i is (int)mValue plus or minus index, not the label number.
	 */
	private float countLeftStart(int i, float x, float textStart){
		float start;
			if (i < 20) {
				start = x - (float) (textStart * 1 / 2);
			} else {
				start = x - (float) (textStart * 2 / 2);
			}
			return start;
	}

	/**
	 * 画中间调谐线
	 * 
	 * @param Canvas
	 *            canvas 画布对象
	 * @return void
	 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		// These sizes are raw pixels, not scaled by density.
		int LINEWIDTH = 4;
		int TITLEWIDTH = 24;
		int TITLEHIGHT = 4;
		Paint paint = new Paint();
		paint.setStrokeWidth(LINEWIDTH);
		paint.setColor(Color.RED);
		// A thin full-height line first, then 24px-wide, 4px-high caps at its top and bottom.
		canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, paint);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(TITLEWIDTH);
		canvas.drawLine(mWidth / 2, 0, mWidth / 2, TITLEHIGHT, paint);
		canvas.drawLine(mWidth / 2, mHeight - TITLEHIGHT, mWidth / 2, mHeight,
				paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		int action = event.getAction();
		float currentX = event.getX();
		// One tracker is obtained once and reused for every later gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// Stopping a running fling means a new drag starts from the value shown.
			mScroller.forceFinished(true);
			mLastX = currentX;
			mMove = 0;
			isStop = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// countMoveEnd zeroes mLastX before the fling starts at x 0, so computeScroll measures
			// its deltas from the fling origin. The finger is off, so it reports a stopped wheel.
			isStop = true;
			countMoveEnd();
			countVelocityTracker(event);
			// Up and cancel return false and skip the mLastX update below.
			return consumed;
		case MotionEvent.ACTION_MOVE:
			isStop = false;
			// Moving the finger left gives a positive mMove, which raises the value.
			mMove = (float) (mMove + (mLastX - currentX));
			changeMoveAndValue();
			break;
		}
		mLastX = currentX;
		return true;
	}

	/**
	 * 调谐轮手动滑动速度监测
	 * 
	 * @param MotionEvent
	 *            event 当前动作事件对象
	 * @return void
	 */
	private void countVelocityTracker(MotionEvent event) {
		// Units of 1000 give pixels per second, the same units as mMinVelocity.
		mVelocityTracker.computeCurrentVelocity(1000);
		float xVelocity = mVelocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > mMinVelocity) {
			// The fling starts at 0 with an unbounded x range; computeScroll uses only the change
			// in its position.
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * 调谐轮滑动方向与滑动值改变
	 * 
	 * @param
	 * @return void
	 */
	private void changeMoveAndValue() {
		// tValue is a float, so each call turns all of mMove into value. With density 2, an mMove
		// of 40 gives tValue 2, adds 0.2 to mValue and leaves mMove at 0, so one tick of drag
		// moves 0.1 unit.
		float tValue = mMove / (mLineDivider * mDensity);
		if (Math.abs(tValue) > 0) {
			mValue += tValue / 10.0f;
			mMove -= tValue * mLineDivider * mDensity;
			// At a bound the leftover movement is dropped and any fling is stopped.
			if (mValue <= 0 || mValue > mMaxValue) {
				mValue = (float) (mValue <= 0 ? 0 : mMaxValue);
				mMove = 0;
				mScroller.forceFinished(true);
			}
			notifyValueChange();
		}
		// The redraw also runs computeScroll, which keeps a fling stepping.
		postInvalidate();
	}

	/**
	 * 调谐轮滑停止刻度定位与事件通
	 * 
	 * @param
	 * @return void
	 */
	private void countMoveEnd() {
		// Clamps to 0..mMaxValue, clears the offsets and reports the final value.
		mValue = mValue <= 0 ? 0 : mValue;
		mValue = mValue > mMaxValue ? mMaxValue : mValue;
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate();
	}

	/**
	 * 调谐轮滑动事件方向值通
	 * 
	 * @param
	 * @return void
	 */
	private void notifyValueChange() {
		if (mListener != null)
			mListener.onValueChange(mValue, isStop);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// True while a fling is still running.
		if (mScroller.computeScrollOffset()) {
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
			} else {
				float currentX = mScroller.getCurrX();
				// A rightward fling raises currX and so lowers the value, the same direction as a
				// drag.
				mMove = (float) (mMove + (mLastX - currentX));
				changeMoveAndValue();
				mLastX = currentX;
			}
		}
	}
}
