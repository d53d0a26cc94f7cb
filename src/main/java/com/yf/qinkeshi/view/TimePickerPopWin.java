/*
 * Shows a popup with cyclic wheels for day of month, hour and minute, all set to the current date
 * and time. showTimePickerPopWin builds the wheels, dims the host activity window to half alpha
 * while the popup is open, and puts it back to full alpha on dismiss. The OK and cancel listeners
 * are only attached when the popup is shown, so setOnClickOkListener and setOnClickCancelListener
 * must be called first. dismiss and isShowing use the PopupWindow made by showTimePickerPopWin, so
 * they need it to have run.
 */
package com.yf.qinkeshi.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.view.wheelview.NumericWheelAdapter;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import java.util.Calendar;

public class TimePickerPopWin {
	public TimePickerPopWin(Activity context, View parent) {
		_context = context;
		_parent = parent;
	}

	public void showTimePickerPopWin() {
		Calendar c = Calendar.getInstance();
		_curYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and getDay adjusts for that.
		_curMonth = c.get(Calendar.MONTH);
		_curDate = c.get(Calendar.DATE);
		View popView = View.inflate(_context, R.layout.wheel_date_picker, null);
		tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		tv_ok = (TextView) popView.findViewById(R.id.tv_ok);
		_day = (WheelView) popView.findViewById(R.id.day);

		// The day wheel covers only the days of the current month, so its range is set just once,
		// when the popup is shown.
		initDay(_curYear, _curMonth);
		_day.setCyclic(true);
		_day.addScrollingListener(scrollListener);

		_hour = (WheelView) popView.findViewById(R.id.min);
		NumericWheelAdapter adapterHour = new NumericWheelAdapter(_context, 0,
				23, "%02d");
		adapterHour.setLabel(_context.getString(R.string.hour));
		_hour.setViewAdapter(adapterHour);
		_hour.setCyclic(true);
		_hour.addScrollingListener(scrollListener);

		_min = (WheelView) popView.findViewById(R.id.sec);
		NumericWheelAdapter adapterMin = new NumericWheelAdapter(_context, 0,
				59, "%02d");
		adapterMin.setLabel(_context.getString(R.string.minutes));
		_min.setViewAdapter(adapterMin);
		_min.setCyclic(true);
		_min.addScrollingListener(scrollListener);

		// set current time
		_day.setVisibleItems(7);
		_hour.setVisibleItems(7);
		_min.setVisibleItems(7);

		// Day values start at 1 but wheel indexes start at 0, so the date is shifted down by one;
		// hours and minutes start at 0, so their index is the value itself.
		_day.setCurrentItem(c.get(Calendar.DATE) - 1);
		_hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		_min.setCurrentItem(c.get(Calendar.MINUTE));

		// The last argument makes the popup focusable, so it takes key and touch input while it is
		// open.
		_timePickerPopWin = new PopupWindow(popView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		_timePickerPopWin.setOutsideTouchable(false);
		WindowManager.LayoutParams lp = _context.getWindow().getAttributes();
		lp.alpha = 0.5f;
		_context.getWindow().setAttributes(lp);
		_timePickerPopWin.showAtLocation(_parent, Gravity.CENTER, 0, 20);
		// Undoes the 0.5 alpha set above, however the popup is closed.
		_timePickerPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = _context.getWindow().getAttributes();
				lp.alpha = 1f;
				_context.getWindow().setAttributes(lp);
			}
		});

		tv_ok.setOnClickListener(_onClickOkListener);
		tv_cancel.setOnClickListener(_onClickCancelListener);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {

		}
	};

	/**
	 * Takes a zero-based month and gives its day count using the Gregorian leap rule. For February
	 * (month 1), a year divisible by 4 but not by 100, or divisible by 400, gives 29; a year
	 * divisible by 100 but not by 400 gives 28.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		switch (month + 1) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int curYear, int curMonth) {
		// The wheel runs from 1 to the month's last day, each shown with two digits.
		NumericWheelAdapter adapter = new NumericWheelAdapter(_context, 1,
				getDay(curYear, curMonth), "%02d");
		adapter.setLabel(_context.getString(R.string.day));
		_day.setViewAdapter(adapter);
	}

	public void setOnClickOkListener(View.OnClickListener listener) {
		_onClickOkListener = listener;
	}

	public void setOnClickCancelListener(View.OnClickListener listener) {
		_onClickCancelListener = listener;
	}

	/**
	 * Throws NullPointerException if showTimePickerPopWin has not run, because the popup window is
	 * only created there.
	 */
	public void dismiss() {
		_timePickerPopWin.dismiss();
	}

	public boolean isShowing() {
		return _timePickerPopWin.isShowing();
	}

	private Activity _context;
	private PopupWindow _timePickerPopWin;
	private View _parent;
	private View.OnClickListener _onClickOkListener, _onClickCancelListener;
	public WheelView _year, _month, _day, _hour, _min, _time;
	TextView tv_cancel, tv_ok;
	public int _curYear, _curMonth, _curDate;
}
