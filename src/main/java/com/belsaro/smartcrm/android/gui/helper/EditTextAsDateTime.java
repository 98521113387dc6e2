/*
 * Turns an EditText into a date or time field that cannot be typed into and instead opens a picker
 * dialog when a touch is released. The constructor styles and sizes the field, installs the touch
 * listener, and then fills in the current date or time through setDateTime. On ACTION_UP the
 * listener sets dialogShowing and opens the date or time picker, seeded from the field's current
 * text. The picker's dismiss listener clears the flag, so a second tap while a dialog is open does
 * nothing. The chosen value is written back as zero-padded text, "dd/MM/yyyy" for dates or "HH:mm"
 * for times.
 */
package com.belsaro.smartcrm.android.gui.helper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.belsaro.smartcrm.android.app.AppDateTime;
import com.belsaro.smartcrm.android.gui.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper object to manage date time field
 *
 */
public class EditTextAsDateTime {
	/**
	 * Widths are in density-independent pixels and are converted to pixels for the current display
	 * in setEditTextAsDateField.
	 */
	private final static int DATE_DPI_WIDTH = 170;
	private final static int TIME_DPI_WIDTH = 170;

	public enum FieldType { DATE, TIME };
	
	private Context ctx = null;
	private EditText txt = null;
	private FieldType fieldType = FieldType.DATE;
	/**
	 * Set when a picker opens and cleared when it is dismissed, so repeated touches cannot stack
	 * several dialogs.
	 */
	private boolean dialogShowing = false;
		
	/**
	 * The field type must be assigned before setEditTextAsDateField and setDateTime run, because
	 * both branch on it.
	 */
	public EditTextAsDateTime(EditText txt, FieldType fieldType) {
		this.ctx = txt.getContext();
		this.txt = txt;
		this.fieldType = fieldType;
		setEditTextAsDateField();
		// Set today date
		setDateTime(new Date());
	}
	
	
	/**
	 * Chooses the formatter by field type; a null field type matches neither branch and leaves the
	 * text unchanged.
	 */
	public void setDateTime(Date dt) {
		if (fieldType == FieldType.DATE) {
			String sDate = AppDateTime.convertDateToString(dt, 2);
			txt.setText(sDate);
		} else if (fieldType == FieldType.TIME) {
			String sTime = AppDateTime.convetTimeToString(dt, 21);
			txt.setText(sTime);
		}
	}
	
	
	private void setEditTextAsDateField() {
		txt.setGravity(Gravity.CENTER);
		txt.setSingleLine(true);
		txt.setCursorVisible(false);
		txt.setLongClickable(false);
		// Without a key listener the keyboard cannot edit the text, so the value changes only
		// through the pickers or setDateTime.
		txt.setKeyListener(null);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.text_size_large));
		ViewGroup.LayoutParams lp = txt.getLayoutParams();
		// A view that has no layout params yet gets new WRAP_CONTENT params, so the width can
		// still be set below.
		if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (fieldType == FieldType.DATE) {
			// For example, on a display with density 2.0, 170 dp becomes 340 px; the cast
			// truncates any fraction.
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DATE_DPI_WIDTH, ctx.getResources().getDisplayMetrics());
		} else if (fieldType == FieldType.TIME) {
			lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TIME_DPI_WIDTH, ctx.getResources().getDisplayMetrics());
		}
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		txt.setLayoutParams(lp);
		
		txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Only the finger-up event opens a dialog; down and move events pass through.
				if (action == MotionEvent.ACTION_UP && !dialogShowing) {
					dialogShowing =  true;
					if (fieldType == FieldType.DATE) {
						showDatePicker(ctx, txt);
					} else if (fieldType == FieldType.TIME) {
						showTimePicker(ctx, txt);
					}
				}
				// Returning false leaves the event unconsumed, so the EditText's own touch
				// handling still runs.
				return false;
			}
		});

	}
	
	private void showDatePicker(Context ctx, final EditText txt) {
		final String txtDate = txt.getText().toString();
		// Get date from the field text
		Date dt = AppDateTime.convertStringToDate(txtDate, 2, new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Take value
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects; onDateSet adds one
		// only when it writes the text.
		int monthOfYear = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		// Create dialog and initialize on current date
		DatePickerDialog dlg = new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Ajust variables for formatting 
				int month = monthOfYear + 1;
				String sDay = "";
				// Both day and month are padded to two digits, so day 5 with monthOfYear 2 gives
				// "05/03/" followed by the year.
				if (dayOfMonth < 10) sDay = "0" + dayOfMonth;
				else sDay = String.valueOf(dayOfMonth);
				String sMonth = "";
				if (month < 10) sMonth = "0" + month;
				else sMonth = String.valueOf(month);
				// Finally set the date in edit text
				txt.setText(sDay + "/" + sMonth + "/" + year);
			}
		}, year, monthOfYear, dayOfMonth);
		// A dialog's dismiss listener fires however the dialog closes, whether a date was set or
		// the dialog was cancelled, so the flag is always cleared.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing =  false;
			}
		});
		dlg.show();
	}
	
	
	private void showTimePicker(Context ctx, final EditText txt) {
		final String txtDate = txt.getText().toString();
		// Get time from the field text
		Date dt = AppDateTime.convertStringToTime(txtDate, 21, new Date());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		// Take value
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Create dialog and initialize on current time
		TimePickerDialog dlg = new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Ajust variables for formatting 
						String sHour = "";
						// Hours and minutes are padded to two digits, so 9 and 5 become "09:05".
						if (hourOfDay < 10) sHour = "0" + hourOfDay;
						else sHour = String.valueOf(hourOfDay);
						String sMinute = "";
						if (minute < 10) sMinute = "0" + minute;
						else sMinute = String.valueOf(minute);
						// Finally set the time in edit text
						txt.setText(sHour + ":" + sMinute);
					}
				}, hour, minute, true);
		
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing =  false;
			}
		});
		
		dlg.show();
	}
}
