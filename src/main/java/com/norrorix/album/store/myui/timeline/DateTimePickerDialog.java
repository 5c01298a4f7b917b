/*
 * Opens a date picker for an EditText and starts it on the date already typed there in yyyy-MM-dd
 * form, or on today when that text does not parse. The picked date is written back in the same
 * form. dateTimePicKDialog has to run before onDateSet, because it stores the field that the
 * listener writes into.
 */
package com.norrorix.album.store.myui.timeline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择框：从输入框中的日期（yyyy-MM-dd，没有时为今天）开始，选好后以 yyyy-MM-dd 写回输入框
 */
public class DateTimePickerDialog implements DatePickerDialog.OnDateSetListener {

	private Activity activity;
	private EditText inputDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出日期选择框，type 1 为只选日期
	 */
	public void dateTimePicKDialog(EditText inputDate, int type) {
		this.inputDate = inputDate;
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(inputDate.getText().toString()));
		} catch (ParseException e) {
			// 输入框中没有日期，从今天开始
		}
		// Calendar months count from 0, and the dialog uses the same count, so MONTH passes
		// through unchanged.
		new DatePickerDialog(activity, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// set keeps the current hour, minute and second on the calendar, but the yyyy-MM-dd format
		// drops them, so only the picked date reaches the field.
		calendar.set(year, monthOfYear, dayOfMonth);
		inputDate.setText(sdf.format(calendar.getTime()));
	}
}
