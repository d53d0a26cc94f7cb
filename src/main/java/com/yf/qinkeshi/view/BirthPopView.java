/*
 * Shows a popup with three wheels for picking a birth date: year, month and day. init inflates the
 * layout, places the year wheel over the 121 years ending at the current year, and sets all three
 * wheels from the given time. When a wheel stops, the shared scroll listener updates the matching
 * field, rebuilds the day wheel after a year or month change, and reports the date to the
 * listener. Tapping the complete view closes the popup and passes the chosen date to the listener
 * in milliseconds. The month is kept zero-based, as Calendar uses it, in every field and callback.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.view.wheelview.NumericWheelAdapter;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import java.util.Calendar;

/**
 * 选择出生日期
 */
public class BirthPopView implements View.OnClickListener {

    /**
     * Both callbacks use a zero-based month; onScrollingFinished fires after any wheel settles,
     * even if its value did not change.
     */
    public interface BirthPopClickListener {
        /**
         * 选中年月日后
         * 
         * @param year
         * @param mouth
         * @param day
         */
        void onScrollingFinished(int year, int mouth, int day);

        /**
         * Called after the popup is dismissed, with the selected date as epoch milliseconds.
         */
        void onClickOk(long time);
    }

    private Context                  _activityContext;
    private WheelView                pickerview_year;
    private WheelView                pickerview_month;
    private WheelView                pickerview_day;
    private TextView                 complete_edit_cp_birth;

    private View                     _view;
    private PopupWindow              _popupView;
    private NumericWheelAdapter      _yearWheelAdapter;
    private NumericWheelAdapter      _monthWheelAdapter;
    private NumericWheelAdapter      _dayWheelAdapter;

    /**
     * Mirror of the wheels: full year, zero-based Calendar month, and one-based day of month.
     */
    private int                      _selectYear;
    private int                      _selectMonth;
    private int                      _selectDay;

    private BirthPopClickListener    _birthPopClickListener;

    /**
     * A time of 0 selects the date of the epoch instant in the default time zone.
     */
    public BirthPopView(Context context) {
        this(context, 0);
    }

    /**
     * The context inflates the layout and resolves the wheel labels; time is in milliseconds and
     * sets the starting wheel positions.
     */
    public BirthPopView(Context activity, long time) {
        _activityContext = activity;
        init(time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.complete_edit_cp_birth:
            // Dismissing first means the listener runs with the popup already closed.
            dissPopuWindow();
            if (_birthPopClickListener != null) {
                // Starts from the current instant, so the hour, minute and second in the result
                // are those of the click; only the three date fields are replaced.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, _selectYear);
                calendar.set(Calendar.MONTH, _selectMonth);
                calendar.set(Calendar.DAY_OF_MONTH, _selectDay);
                _birthPopClickListener.onClickOk(calendar.getTimeInMillis());

            }

            break;
        }
    }

    /**
     * Each call inflates a fresh view and popup, replacing the previous ones and their wheels.
     */
    public void init(long time) {
        _view = LayoutInflater.from(_activityContext).inflate(R.layout.select_birth_pop, null);
        _popupView = new PopupWindow(_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _popupView.setFocusable(true);
        // A non-null background lets the focusable popup be dismissed by touches outside it.
        _popupView.setBackgroundDrawable(new BitmapDrawable());
        complete_edit_cp_birth = (TextView) _view.findViewById(R.id.complete_edit_cp_birth);
        pickerview_year = (WheelView) _view.findViewById(R.id.pickerview_year);
        pickerview_month = (WheelView) _view.findViewById(R.id.pickerview_month);
        pickerview_day = (WheelView) _view.findViewById(R.id.pickerview_day);
        complete_edit_cp_birth.setOnClickListener(this);
        // The current year is read before the calendar moves to time, because the year wheel
        // always ends at the current year.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        _selectYear = calendar.get(Calendar.YEAR);
        _selectMonth = calendar.get(Calendar.MONTH);
        _selectDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A selection 30 years back gives offset 30 and item 90, since item 0 is the current year
        // minus 120; a time outside that range gives an item outside the wheel.
        int offset = currentYear - _selectYear;
        _yearWheelAdapter = new NumericWheelAdapter(_activityContext, currentYear - 120, currentYear,
                "%02d");
        _yearWheelAdapter.setLabel(_activityContext.getString(R.string.year));
        pickerview_year.setViewAdapter(_yearWheelAdapter);
        pickerview_year.setCyclic(false);
        pickerview_year.setDrawTopBottomLine(true);
        pickerview_year.addScrollingListener(scrollListener);
        pickerview_year.setVisibleItems(7);
        pickerview_year.setCurrentItem(120 - offset);

        _monthWheelAdapter = new NumericWheelAdapter(_activityContext, 1, 12, "%02d");
        _monthWheelAdapter.setLabel(_activityContext.getString(R.string.month));
        pickerview_month.setViewAdapter(_monthWheelAdapter);
        pickerview_month.setCyclic(false);
        pickerview_month.setDrawTopBottomLine(true);
        pickerview_month.addScrollingListener(scrollListener);
        pickerview_month.setVisibleItems(7);
        // The item index equals the zero-based Calendar month because the month wheel starts at 1.
        pickerview_month.setCurrentItem(_selectMonth);

        // The day wheel's upper bound comes from the selected year and month, so its item count
        // matches what AppUtils.getDayCountByDate returns.
        int dayCount = AppUtils.getDayCountByDate(_selectYear, _selectMonth);
        _dayWheelAdapter = new NumericWheelAdapter(_activityContext, 1, dayCount, "%02d");
        _dayWheelAdapter.setLabel(_activityContext.getString(R.string.day));
        pickerview_day.setViewAdapter(_dayWheelAdapter);
        pickerview_day.setCyclic(false);
        pickerview_day.setDrawTopBottomLine(true);
        pickerview_day.addScrollingListener(scrollListener);
        pickerview_day.setVisibleItems(7);
        // Items are zero-based, so day 1 sits at item 0.
        pickerview_day.setCurrentItem(_selectDay - 1);
    }

    /**
     * Attaches the show animation to the content view first; the y offset is the parent's top on
     * screen minus the popup's reported height.
     */
    public void showPopuWindow(View parent) {
        setShowAnimation();
        int[] p = new int[2];
        parent.getLocationOnScreen(p);
        _popupView.showAtLocation(parent, Gravity.TOP, p[0], p[1] - _popupView.getHeight());
    }

    public void setBirthPopClickListener(BirthPopClickListener birthPopClickListener) {
        _birthPopClickListener = birthPopClickListener;
    }

    /**
     * The dismiss animation is attached to the content view just before the window closes.
     */
    public void dissPopuWindow() {
        setDismissAnimation();
        _popupView.dismiss();
    }

    public boolean isShow() {
        return _popupView.isShowing();
    }

    /**
     * Shared by all three wheels and dispatched by wheel id; values change only once a wheel
     * settles, not while it scrolls.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int id = wheel.getId();
            switch (id) {
            case R.id.pickerview_month:
                int month = pickerview_month.getCurrentItem();
                NumericWheelAdapter adapter = (NumericWheelAdapter) pickerview_month
                        .getViewAdapter();
                // The index plus minimum 1, minus 1, gives a zero-based month: item 0 maps to 0.
                month = adapter.getMinValue() - 1 + month;
                if (month != _selectMonth) {
                    _selectMonth = month;
                    // A new month can change the day count, so the day wheel is rebuilt and the
                    // day clamped before the listener is told.
                    refreshDayWheelView();
                }
                if (_birthPopClickListener != null) {
                    _birthPopClickListener.onScrollingFinished(_selectYear, _selectMonth,
                            _selectDay);
                }
                break;
            case R.id.pickerview_year:
                int year = pickerview_year.getCurrentItem();
                adapter = (NumericWheelAdapter) pickerview_year.getViewAdapter();
                // The wheel starts at the current year minus 120, so item 5 maps to that year plus
                // 5.
                year = adapter.getMinValue() + year;
                if (year != _selectYear) {
                    _selectYear = year;
                    // A different year may give a different day count, so the day wheel is rebuilt
                    // as well.
                    refreshDayWheelView();
                }
                if (_birthPopClickListener != null) {
                    _birthPopClickListener.onScrollingFinished(_selectYear, _selectMonth,
                            _selectDay);
                }
                break;
            case R.id.pickerview_day:
                // The day wheel starts at 1, so the item index plus one is the day.
                _selectDay = pickerview_day.getCurrentItem() + 1;
                if (_birthPopClickListener != null) {
                    _birthPopClickListener.onScrollingFinished(_selectYear, _selectMonth,
                            _selectDay);
                }
                break;
            }
        }
    };

    /**
     * Fades from full to half opacity while shrinking to half size about the view centre, both
     * over 200 ms; false keeps each animation's own interpolator.
     */
    private void setDismissAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
        alphaAnimation.setDuration(200);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        _view.setAnimation(animationSet);
    }

    /**
     * Reverse of the dismiss animation: grows from half size and half opacity to full, about the
     * centre, in 200 ms.
     */
    private void setShowAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
        alphaAnimation.setDuration(200);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        _view.setAnimation(animationSet);
    }

    /**
     * Sets the adapter's maximum to the new count and reattaches it so the wheel redraws. It then
     * clamps the day: with day 31 selected and a new count of 30, the day becomes 30 and item 29
     * is selected.
     */
    private void refreshDayWheelView() {
        int dayCount = AppUtils.getDayCountByDate(_selectYear, _selectMonth);
        _dayWheelAdapter.setMaxValue(dayCount);
        pickerview_day.setViewAdapter(_dayWheelAdapter);
        if (dayCount < _selectDay) {
            _selectDay = dayCount;
        }
        pickerview_day.setCurrentItem(_selectDay - 1);
    }
}
