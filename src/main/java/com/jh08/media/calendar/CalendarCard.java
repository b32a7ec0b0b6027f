/*
 * The constructor resets the shared static month to today and calls fillDate. fillDate rebuilds
 * the 6x7 rows from the shared month and reports that month through changeDate. Sliding left or
 * right first moves the shared month and then refills this card. onSizeChanged derives the cell
 * size and text size, onDraw has each cell draw itself, and onTouchEvent turns a tap into a
 * selection through measureClickCell.
 */
package com.jh08.media.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month of the media calendar: six weeks of seven days, Sunday first, with the days of
 * the months before and after in grey. Today is ringed, days that have media (in the
 * "yyyyMMdd" list given) are shown in blue with a dot, and the tapped day is filled. Tapping a
 * day of the month tells the listener.
 *
 * The month shown is shared by the cards of one calendar: the ViewPager cycles through three
 * cards, and each slide moves the shared month on by one and shows it on the card that comes
 * into view. A new card starts the shared month at today.
 */
public class CalendarCard extends View {
	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;

	/**
	 * Static, so every card in the process shares one value, and creating any card resets it to
	 * today.
	 */
	private static CustomDate mShowDate;

	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mCellWidth;
	private float mCellHeight;
	private int touchSlop;
	private Row[] rows = new Row[TOTAL_ROW];
	/** The month this card shows. */
	private CustomDate mCardDate;
	private OnCellClickListener mCellClickListener;
	private Cell mClickCell;
	private List<String> hasData;
	private float mDownX;
	private float mDownY;

	public CalendarCard(Context context, OnCellClickListener listener, Cell clickCell, List<String> hasData) {
		super(context);
		this.mCellClickListener = listener;
		this.mClickCell = clickCell;
		// A null list becomes an empty list, so drawSelf can call contains without a null check.
		this.hasData = hasData == null ? new ArrayList<String>() : hasData;
		// A press and release closer together than this slop counts as a tap rather than a swipe.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mCirclePaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mShowDate = new CustomDate();
		fillDate();
	}

	/** Fills the grid with the shared month and tells the listener which month is shown. */
	private void fillDate() {
		// mCardDate is a separate copy, so a later slide on another card doesn't change the month
		// this card shows.
		mCardDate = new CustomDate(mShowDate.year, mShowDate.month, 1);
		CustomDate today = new CustomDate();
		Calendar c = Calendar.getInstance();
		// clear() drops the current time and other fields, so the set below gives exactly the
		// first of the month.
		c.clear();
		// Calendar months count from 0 and CustomDate months from 1, hence the -1 here and the +1
		// when reading months back below.
		c.set(mCardDate.year, mCardDate.month - 1, 1);
		int monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Gives 0 for a month that starts on Sunday, up to 6 for Saturday: the number of leading
		// cells filled from the previous month.
		int firstDayWeek = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Stepping by whole months lets Calendar handle the year change: from January it goes back
		// to December of the year before, and the later +2 lands on the month after this one.
		c.add(Calendar.MONTH, -1);
		int lastMonthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int lastYear = c.get(Calendar.YEAR);
		int lastMonth = c.get(Calendar.MONTH) + 1;
		c.add(Calendar.MONTH, 2);
		int nextYear = c.get(Calendar.YEAR);
		int nextMonth = c.get(Calendar.MONTH) + 1;

		int day = 0;
		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row();
			for (int i = 0; i < TOTAL_COL; i++) {
				int position = i + j * TOTAL_COL;
				// Example: a 31-day month that starts on Wednesday has firstDayWeek 3. Cells 0 to
				// 2 come from last month, cells 3 to 33 are days 1 to 31, and cells 34 to 41 come
				// from next month.
				if (position >= firstDayWeek && position < firstDayWeek + monthDays) {
					day++;
					CustomDate date = CustomDate.modifyDayForObject(mCardDate, day);
					State state = date.isSameDay(today) ? State.TODAY : State.CURRENT_MONTH_DAY;
					rows[j].cells[i] = new Cell(date, state, i, j);
				} else if (position < firstDayWeek) {
					// Counts back from the end of last month: with firstDayWeek 3 and a 30-day
					// previous month, positions 0, 1 and 2 get days 28, 29 and 30.
					CustomDate date = new CustomDate(lastYear, lastMonth, lastMonthDays - (firstDayWeek - position - 1));
					rows[j].cells[i] = new Cell(date, State.PAST_MONTH_DAY, i, j);
				} else {
					// In the example above, position 34 gives 34 - 3 - 31 + 1 = 1, the first of
					// next month.
					CustomDate date = new CustomDate(nextYear, nextMonth, position - firstDayWeek - monthDays + 1);
					rows[j].cells[i] = new Cell(date, State.NEXT_MONTH_DAY, i, j);
				}
			}
		}
		if (mCellClickListener != null) {
			// The month is reported on every fill, including the constructor's, so the listener
			// always knows which month is shown.
			mCellClickListener.changeDate(mCardDate);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCellWidth = w / (float) TOTAL_COL;
		mCellHeight = h / (float) TOTAL_ROW;
		// The text is a third of the smaller cell side, so it fits whether the cells are wide or
		// tall.
		mTextPaint.setTextSize(Math.min(mCellWidth, mCellHeight) / 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int j = 0; j < TOTAL_ROW; j++) {
			if (rows[j] != null) {
				rows[j].drawCells(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			// Both axes must stay within the slop; anything larger is left to the pager as a
			// swipe. The cell size is zero before the first layout, which would make the divisions
			// below infinite.
			if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop && mCellWidth > 0 && mCellHeight > 0) {
				// Uses the press position, so the chosen cell is the one the finger landed on.
				int col = (int) (mDownX / mCellWidth);
				int row = (int) (mDownY / mCellHeight);
				measureClickCell(col, row);
			}
			break;
		default:
			break;
		}
		// Returning true for ACTION_DOWN is what makes the view receive the ACTION_UP of the same
		// gesture.
		return true;
	}

	/** A tap on a day of the shown month selects it and tells the listener. */
	private void measureClickCell(int col, int row) {
		if (col < 0 || col >= TOTAL_COL || row < 0 || row >= TOTAL_ROW || rows[row] == null) {
			return;
		}
		Cell cell = rows[row].cells[col];
		// Grey days from the neighbouring months can't be selected.
		if (cell == null || (cell.state != State.CURRENT_MONTH_DAY && cell.state != State.TODAY)) {
			return;
		}
		mClickCell = cell;
		invalidate();
		if (mCellClickListener != null) {
			mCellClickListener.clickDate(cell.date, cell);
		}
	}

	/** Shows the month after the shared month, and makes it the shared month. */
	public void rightSlide() {
		// December steps to January of the next year.
		if (mShowDate.month == 12) {
			mShowDate.month = 1;
			mShowDate.year += 1;
		} else {
			mShowDate.month += 1;
		}
		update();
	}

	/** Shows the month before the shared month, and makes it the shared month. */
	public void leftSlide() {
		// January steps back to December of the year before.
		if (mShowDate.month == 1) {
			mShowDate.month = 12;
			mShowDate.year -= 1;
		} else {
			mShowDate.month -= 1;
		}
		update();
	}

	public void update() {
		fillDate();
		invalidate();
	}

	/** The month this card shows (day 1). */
	public CustomDate getShowDate() {
		return mCardDate;
	}

	public interface OnCellClickListener {
		/** A day of the shown month was tapped. */
		void clickDate(CustomDate date, Cell cell);

		/** The card now shows the month of date. */
		void changeDate(CustomDate date);
	}

	private class Row {
		public Cell[] cells = new Cell[TOTAL_COL];

		void drawCells(Canvas canvas) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}
			}
		}
	}

	/** One day of the grid: its date, kind, column i and row j. */
	public class Cell {
		public CustomDate date;
		public State state;
		public int i;
		public int j;

		public Cell(CustomDate date, State state, int i, int j) {
			this.date = date;
			this.state = state;
			this.i = i;
			this.j = j;
		}

		void drawSelf(Canvas canvas) {
			float cx = mCellWidth * (i + 0.5f);
			float cy = mCellHeight * (j + 0.5f);
			float radius = Math.min(mCellWidth, mCellHeight) / 2.5f;
			boolean inMonth = state == State.CURRENT_MONTH_DAY || state == State.TODAY;
			boolean hasMedia = inMonth && hasData.contains(date.toKey());
			// Days are compared by date, not by Cell, so a selection passed in from another card
			// or kept from an earlier fill still highlights the matching day.
			boolean clicked = inMonth && mClickCell != null && date.isSameDay(mClickCell.date);

			int textColor;
			if (clicked) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				mCirclePaint.setColor(Color.rgb(0x33, 0x99, 0xE6));
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				textColor = Color.WHITE;
			} else if (!inMonth) {
				textColor = Color.rgb(0xBB, 0xBB, 0xBB);
			} else if (hasMedia) {
				textColor = Color.rgb(0x33, 0x99, 0xE6);
			} else {
				textColor = Color.rgb(0x33, 0x33, 0x33);
			}
			// The ring is left off when today is selected, because the fill already marks it.
			if (state == State.TODAY && !clicked) {
				mCirclePaint.setStyle(Paint.Style.STROKE);
				// The ring's stroke is a tenth of the radius, so it scales with the cell size.
				mCirclePaint.setStrokeWidth(radius / 10);
				mCirclePaint.setColor(Color.rgb(0xFF, 0x88, 0x00));
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
			}
			mTextPaint.setColor(textColor);
			// drawText places the baseline at y, so subtracting half of descent plus ascent
			// centres the digits vertically on cy.
			canvas.drawText(String.valueOf(date.day), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2,
					mTextPaint);
			if (hasMedia) {
				mCirclePaint.setStyle(Paint.Style.FILL);
				// On a filled circle the dot is white, so it stays visible against the fill.
				mCirclePaint.setColor(clicked ? Color.WHITE : Color.rgb(0x33, 0x99, 0xE6));
				canvas.drawCircle(cx, cy + radius * 0.7f, radius / 8, mCirclePaint);
			}
		}
	}

	public enum State {
		TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY
	}
}
