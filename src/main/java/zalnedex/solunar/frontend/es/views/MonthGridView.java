/*
 * Builds one month block as nested LinearLayouts: a title, then horizontal week rows of seven
 * equal-width cells, with blank cells before the first shown day and after the last. For every
 * shown day it runs Solunar2.getData with the current location from SolunarApp and colours the
 * cell by the dayscale, all inside the constructor on the calling thread. A tap on a day starts
 * OverlayActivity with that date as strings.
 */
package zalnedex.solunar.frontend.es.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.frontend.es.OverlayActivity;
import zalnedex.solunar.frontend.es.R;
import zalnedex.solunar.frontend.es.SolunarApp;

/**
 * One month of the home screen: its name and year, then its days in rows of seven under the
 * Sunday-first week header, from the calendar's day to the month's end. Each day is coloured by
 * its solunar dayscale for the current location, and a tap opens that day's OverlayActivity.
 */
public class MonthGridView extends LinearLayout {

	private static final int DAYS_IN_WEEK = 7;

	/**
	 * Reads the year, month and day at once, since the caller moves the calendar right after.
	 */
	public MonthGridView(final Context context, Calendar calendar) {
		super(context);
		setOrientation(VERTICAL);

		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int firstDay = calendar.get(Calendar.DAY_OF_MONTH);
		// getActualMaximum follows the month's real length, e.g. 29 for February in a leap year.
		final int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		TextView monthTitle = new TextView(context);
		monthTitle.setText(context.getResources().getString(SolunarApp.monthsDescr[month]) + " " + year);
		monthTitle.setGravity(Gravity.CENTER);
		monthTitle.setTextSize(18);
		addView(monthTitle);

		double latitude = SolunarApp.getCurrentLatitude();
		double longitude = SolunarApp.getCurrentLongitude();
		double timeZone = SolunarApp.getCurrentTimezone();

		// Blank cells before the first day shown, so it stands under its week day.
		int column = new GregorianCalendar(year, month, firstDay).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		LinearLayout week = newWeek(context);
		for (int i = 0; i < column; i++) {
			week.addView(newCell(context));
		}

		for (int day = firstDay; day <= lastDay; day++) {
			Solunar2.Input solunarInput = new Solunar2.Input();
			solunarInput.context = context;
			solunarInput.year = year;
			// Solunar2 takes a one-based month.
			solunarInput.month = month + 1;
			solunarInput.day = day;
			solunarInput.timeZone = timeZone;
			solunarInput.latitude = latitude;
			solunarInput.longitude = longitude;
			// Only dayscale is used here; the rest of the output is computed and dropped.
			Solunar2.Output solunarOutput = Solunar2.getData(solunarInput);

			TextView dayCell = newCell(context);
			dayCell.setText(String.valueOf(day));
			colorDay(dayCell, solunarOutput.dayscale);

			// OverlayActivity reads year, zero-based month and day as strings.
			final String[] date = new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(day)};
			dayCell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent overlay = new Intent(context, OverlayActivity.class);
					// Each listener holds its own date array, so every cell opens its own day.
					overlay.putExtra("date", date);
					context.startActivity(overlay);
				}
			});
			week.addView(dayCell);

			// column counts cells in the current row, blanks included; the seventh cell adds the
			// row and starts a new one.
			if (++column == DAYS_IN_WEEK) {
				addView(week);
				week = newWeek(context);
				column = 0;
			}
		}

		// A partly filled last row is padded with blank cells so its days keep the same width as
		// those in the full rows.
		if (column > 0) {
			for (; column < DAYS_IN_WEEK; column++) {
				week.addView(newCell(context));
			}
			addView(week);
		}
	}

	/**
	 * Dayscale 1-2 red, 3 yellow, 4-5 green, as the day screen colours them.
	 */
	private static void colorDay(TextView dayCell, int dayscale) {
		int color;
		if (dayscale <= 2) {
			color = R.color.color_solunar_grid_red;
		} else if (dayscale == 3) {
			color = R.color.color_solunar_grid_yellow;
		} else {
			color = R.color.color_solunar_grid_green;
		}
		dayCell.setBackgroundColor(dayCell.getResources().getColor(color));
		// Black text on yellow, white on red and green.
		dayCell.setTextColor((dayscale == 3) ? Color.BLACK : Color.WHITE);
	}

	private static LinearLayout newWeek(Context context) {
		LinearLayout week = new LinearLayout(context);
		week.setOrientation(HORIZONTAL);
		return week;
	}

	private static TextView newCell(Context context) {
		TextView cell = new TextView(context);
		// Width 0 with weight 1 shares each row evenly among its seven cells, blanks included;
		// margins and padding are raw pixels.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(2, 2, 2, 2);
		cell.setLayoutParams(params);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		return cell;
	}
}
