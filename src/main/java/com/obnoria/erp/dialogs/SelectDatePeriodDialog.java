/*
 * Lets the user pick a date range. Two underlined text views show the from and till dates, and
 * tapping one opens a DatePickerDialog whose listener stores the picked day and refreshes that
 * text. setMinDate has to be called before show(), because show and the from picker read dateFrom
 * directly, while dateTill defaults to now. OK and Cancel both report to the listener passed in,
 * with BUTTON_POSITIVE or BUTTON_NEGATIVE. Cancel also cancels the dialog, but OK leaves dismissal
 * to the listener. getDateFrom and getDateTill widen the stored days to the start and end of the
 * day.
 */
package com.obnoria.erp.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obnoria.erp.R;
import com.obnoria.erp.helpers.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SelectDatePeriodDialog extends Dialog {

	private Date dateFrom;
	private Date dateTill;

	public SelectDatePeriodDialog(Context context,
			final DialogInterface.OnClickListener onClickListener) {
		super(context, R.style.DialogLightTheme);
		// The content view is set here, so findViewById works at once, for example in
		// setReportInfo before show.
		setContentView(R.layout.dialog_select_date_period);
		setTitle(context.getResources().getText(R.string.Select_period));
		((TextView) this.findViewById(R.id.tw_date_from))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFromDateClick(v);
					}
				});
		((TextView) this.findViewById(R.id.tw_date_to))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onTillDateClick(v);
					}
				});

		this.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// OK does not dismiss the dialog, so with a null listener it does nothing.
						if (onClickListener != null)
							onClickListener.onClick(
									SelectDatePeriodDialog.this,
									DialogInterface.BUTTON_POSITIVE);
					}
				});

		this.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is cancelled before the listener hears BUTTON_NEGATIVE.
						SelectDatePeriodDialog.this.cancel();
						if (onClickListener != null)
							onClickListener.onClick(
									SelectDatePeriodDialog.this,
									DialogInterface.BUTTON_NEGATIVE);
					}
				});
	}

	private void onFromDateClick(View v) {
		// Opens the picker on the stored from date. Calendar.MONTH is zero-based, as
		// DatePickerDialog expects.
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(dateFrom.getTime());
		DatePickerDialog dialog = new DatePickerDialog(this.getContext(),
				mFromDateSetListener, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void onTillDateClick(View v) {
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(dateTill.getTime());
		DatePickerDialog dialog = new DatePickerDialog(this.getContext(),
				mTillDateSetListener, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private DatePickerDialog.OnDateSetListener mFromDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker delivery_date, int year,
				int monthOfYear, int dayOfMonth) {
			// Builds midnight local time of the day shown in the picker, so stored dates carry no
			// time of day.
			GregorianCalendar date = new GregorianCalendar(
					delivery_date.getYear(), delivery_date.getMonth(),
					delivery_date.getDayOfMonth());
			dateFrom = new Date(date.getTimeInMillis());
			TextView tw_date_from = (TextView) findViewById(R.id.tw_date_from);
			tw_date_from.setText(Utils
					.getUnderLineText(Utils.getDateString(dateFrom)));
		}
	};

	private DatePickerDialog.OnDateSetListener mTillDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker delivery_date, int year,
				int monthOfYear, int dayOfMonth) {
			// Same as the from listener, but stores dateTill and updates the till text.
			GregorianCalendar date = new GregorianCalendar(
					delivery_date.getYear(), delivery_date.getMonth(),
					delivery_date.getDayOfMonth());
			dateTill = new Date(date.getTimeInMillis());
			TextView tw_date_to = (TextView) findViewById(R.id.tw_date_to);
			tw_date_to.setText(Utils.getUnderLineText(Utils
					.getDateString(dateTill)));
		}
	};

	/**
	 * Sets only the initial from date, shown and used to open the picker; it does not limit later
	 * choices. Returns this for chaining.
	 */
	public SelectDatePeriodDialog setMinDate(long minDateFrom) {
		this.dateFrom = new Date(minDateFrom);
		return this;
	}

	/**
	 * Sets the initial till date; without it, show uses the current time.
	 */
	public SelectDatePeriodDialog setMaxDate(long maxDateTo) {
		this.dateTill = new Date(maxDateTo);
		return this;
	}
	
	public SelectDatePeriodDialog setReportInfo(String reportInfo) {
		((TextView)this.findViewById(R.id.tw_report_info)).setText(reportInfo);
		return this;
	}

	@Override
	public void show() {
		// Only the till date gets a default; the from date has to be set already.
		if (dateTill == null) {
			this.dateTill = new Date(System.currentTimeMillis());
		}
		TextView tw_date_from = (TextView) this.findViewById(R.id.tw_date_from);
		TextView tw_date_to = (TextView) this.findViewById(R.id.tw_date_to);

		tw_date_from.setText(Utils.getUnderLineText(Utils
				.getDateString(dateFrom)));
		tw_date_to.setText(Utils.getUnderLineText(Utils
				.getDateString(dateTill)));

		super.show();
	}

	public Date getDateFrom() {
		// Returns a copy at 00:00:00 of the from day, so 14:30 on a day gives 00:00:00 that day.
		// The milliseconds stay as stored, which is zero for picker dates.
		Date dateToReturn = new Date(dateFrom.getTime());
		dateToReturn.setHours(0);
		dateToReturn.setMinutes(0);
		dateToReturn.setSeconds(0);
		return dateToReturn;
	}

	public Date getDateTill() {
		// Returns a copy at 23:59:59 of the till day, so a range check up to this value covers the
		// whole last day to the second.
		Date dateToReturn = new Date(dateTill.getTime());
		dateToReturn.setHours(23);
		dateToReturn.setMinutes(59);
		dateToReturn.setSeconds(59);
		return dateToReturn;
	}
}
