/*
 * Wraps a CompactCalendarView and an OK button in a PopupWindow, which the constructor builds once
 * and which is then shown above an anchor view. Day clicks and month scrolls from the calendar
 * both overwrite the stored time and are passed on to an optional CalenarListener. Pressing OK
 * dismisses the popup and reports that stored time through onClickOk. Showing and dismissing each
 * attach a 200 ms fade-and-scale animation to the inflated content view before acting on the
 * popup.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.view.calendar.CompactCalendarView;
import com.yf.qinkeshi.view.calendar.Model;

import java.util.Date;

public class CalendarUtils implements View.OnClickListener{
    Context _activityContext;
    private View  _view;
    PopupWindow _popupView;
    private CompactCalendarView _compactCalendarView;
    private Button btn_ok;
    private CalenarListener _calendarListener;
    /**
     * Holds the milliseconds of whichever came last: the clicked day or the first day of the month
     * scrolled to. It starts at 0, so pressing OK before any calendar event reports the epoch.
     */
    private long _time;

    /**
     * Every call site checks for a null listener, so registering one is optional.
     */
    public interface CalenarListener {
        void scroll(Date date);
        void onClickDate(Date date);
        void onClickOk(Date end);
    }


    public CalendarUtils(Context mContext) {
        _activityContext=mContext;
        init();
    }

    /**
     * Only the OK button registers this class as its click listener, so every click that reaches
     * here is an OK press.
     */
    @Override
    public void onClick(View v) {
        dissPopuWindow();
        if(_calendarListener!=null) {
            _calendarListener.onClickOk(new Date(_time));
        }
    }

    public void init(){
        // Inflated with a null parent, so the popup supplies the full width and the 300 dp height.
        _view = LayoutInflater.from(_activityContext).inflate(R.layout.calendar, null);
        _popupView=new PopupWindow(_view, ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dipToPx(300));

        _popupView.setFocusable(true);
        // A non-null background together with focusability lets the popup close on an outside
        // touch or a back press.
        _popupView.setBackgroundDrawable(new BitmapDrawable());
        _compactCalendarView = (CompactCalendarView) _view.findViewById(R.id.compactcalendar_view);
        btn_ok=(Button) _view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        _compactCalendarView.setLocale(AppUtils.languageType(_activityContext));
        _compactCalendarView.setUseThreeLetterAbbreviation(true);
        _compactCalendarView.setBackgroundColor(Color.GREEN);
        _compactCalendarView.setShouldShowMondayAsFirstDay(false);

        _compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {

            @Override
            public void onDayClick(Date dateClicked) {
                if(_calendarListener!=null) {
                    _calendarListener.onClickDate(dateClicked);
                }
                _time= dateClicked.getTime();
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                if(_calendarListener!=null) {
                    _calendarListener.scroll(firstDayOfNewMonth);
                }
                // Scrolling also replaces any earlier day selection with the first day of the
                // newly shown month.
                _time= firstDayOfNewMonth.getTime();
            }
        });
    }

    /**
     * 设置按钮是否可被点击
     */
    public void setButtonEnable(boolean b){
        btn_ok.setEnabled(b);
        // The background is chosen to match the enabled state: the selector when the button is
        // usable, the other drawable otherwise.
        if(b){
            btn_ok.setBackgroundResource(R.drawable.calendar_ok_selector);
        }else{
            btn_ok.setBackgroundResource(R.drawable.obtain_cardio_press);
        }
    }


    /**
     *显示PopuWindow
     */
    public void showPopuWindow(View parent) {
        setShowAnimation();
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The y offset is the anchor's screen top minus the popup height (the 300 dp set in init),
        // so the popup's bottom edge sits at the anchor's top.
        _popupView.showAtLocation(parent, Gravity.TOP, location[0], location[1]-_popupView.getHeight());
    }

    public void  setCalendarListener(CalenarListener listener) {
        _calendarListener=listener;
    }

    /**
     * 关闭PopuWindow
     */
    public void dissPopuWindow() {
        setDismissAnimation();
        _popupView.dismiss();
    }


    /**
     * 判断是否显示
     * @return true:显示  false :不显示
     */
    public boolean isShow() {
        return _popupView.isShowing();
    }

    /**
     * Runs a fade from full to half opacity and a shrink to half size about the view's centre at
     * the same time for 200 ms. AnimationSet(false) keeps each child's own interpolator.
     */
    private void setDismissAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.5f);
        alphaAnimation.setDuration(200);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);

        AnimationSet  animationSet= new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        _view.setAnimation(animationSet);
    }

    public void setModel(Model model){
        _compactCalendarView.setModel(model);
    }

    /**
     * Mirrors setDismissAnimation: grows from half size and half opacity back to full, around the
     * centre, over 200 ms.
     */
    private void setShowAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(200);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);

        AnimationSet  animationSet= new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        _view.setAnimation(animationSet);
    }


    public void setCurCalendar(Date date) {
        // The call is ignored while the popup is hidden, so callers must show the popup first for
        // the date to take effect.
        if (isShow()) {
            _compactCalendarView.setCurrentDate(date);
        }
    }
}
