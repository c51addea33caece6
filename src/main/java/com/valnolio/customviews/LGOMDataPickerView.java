/*
 * Date picker dialog that, in birth-date mode, holds the picker back from dates less than 18 years
 * in the past and shows the accepted date as its title. The constructors store the starting date
 * as the last accepted date. Each change event either accepts the new date and remembers it, or
 * resets the picker to the last accepted one.
 */
package com.valnolio.customviews;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

public class LGOMDataPickerView extends DatePickerDialog {
	private final String format = "EEE, MMM dd, yyyy";
	/**
	 * Last accepted date, with the month zero-based as Calendar uses it; this is restored when a
	 * change is rejected.
	 */
	private int year, month, day;
	boolean isBithDate = false;

	public LGOMDataPickerView(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isBithDate) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;

		this.isBithDate = isBithDate;
	}

	public LGOMDataPickerView(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth,
			boolean isBithDate) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		this.year = year;
		this.month = monthOfYear;
		this.day = dayOfMonth;
		this.isBithDate = isBithDate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.DatePicker.OnDateChangedListener#onDateChanged(android
	 * .widget.DatePicker, int, int, int)
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {

		// Outside birth-date mode this override does nothing, so the title is not refreshed on
		// change.
		if (isBithDate) {

			// Reject dates that would make the user younger than 18
			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			c.add(Calendar.YEAR, 18);

			// Only years are compared. With current year Y, a birth year of Y-17 gives Y+1 and is
			// rejected, while Y-18 gives Y and is accepted whatever its month and day.
			if (c.get(Calendar.YEAR) > Calendar.getInstance().get(Calendar.YEAR)) {
				// Re-registering this dialog as the listener keeps later changes flowing here, and
				// the title is rebuilt from the restored date.
				view.init(this.year, this.month, this.day, this);
				Calendar calendar = Calendar.getInstance();
				calendar.set(this.year, this.month, this.day);
				setTitle(DateFormat.format(this.format, calendar));

			} else {
				this.year = year;
				this.month = month;
				this.day = day;
				view.init(year, month, day, this);
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				setTitle(DateFormat.format(format, calendar));
			}
		}

	}

}
