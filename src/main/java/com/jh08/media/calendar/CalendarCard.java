package com.jh08.media.calendar;

import android.content.Context;
import android.view.View;

import java.util.List;

public class CalendarCard extends View {

	public CalendarCard(Context context, OnCellClickListener listener, Cell clickCell, List<String> hasData) {
		super(context);
	}

	public void rightSlide() {
	}

	public void leftSlide() {
	}

	public static class Cell {
	}

	public interface OnCellClickListener {
		void clickDate(CustomDate date, Cell cell);

		void changeDate(CustomDate date);
	}
}
