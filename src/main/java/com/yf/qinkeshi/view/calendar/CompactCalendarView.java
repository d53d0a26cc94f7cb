/*
 * Renders a month grid and turns touches into day selection and month paging. State lives in
 * currentMonth (held at the first of the month, at midnight), selectedDay and the per-day lists in
 * eventsByDay. The display setters, event methods and gestures change this state and call
 * invalidate, and onDraw reads all of it. Touches pass through the GestureDetector: its tap
 * handler maps coordinates back to a day with the same column arithmetic onDraw uses, and its
 * fling handler pages the month. The listener, when set, hears of clicked days and of month moves.
 */
package com.yf.qinkeshi.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.yf.qinkeshi.view.calendar.comparators.EventComparator;
import com.yf.qinkeshi.view.calendar.domain.Event;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One month as a grid: a row of weekday names and up to six week rows. A tap on a day of the shown
 * month selects it (the day, its week or the whole month, after the Model) and tells the listener;
 * a horizontal fling shows the next or previous month and tells the listener its first day.
 * Events are kept per day, sorted by time, and drawn as dots under their day.
 */
public class CompactCalendarView extends View {

    /**
     * onDayClick receives the clicked day at 00:00, and onMonthScroll receives the new month's
     * first day at 00:00.
     */
    public interface CompactCalendarViewListener {
        void onDayClick(Date dateClicked);

        void onMonthScroll(Date firstDayOfNewMonth);
    }

    /**
     * One row of weekday names plus six week rows. That is enough for a 31-day month that starts
     * in the last column: cell 6 + 30 = 36 falls in week row 36 / 7 = 5, the sixth.
     */
    private static final int ROWS = 7;

    private CompactCalendarViewListener listener;
    private Locale locale = Locale.getDefault();
    private boolean useThreeLetterAbbreviation = false;
    /**
     * When true, columns run Monday to Sunday; otherwise they run Sunday to Saturday. The header,
     * the grid and week selection all follow this flag.
     */
    private boolean mondayFirst = true;
    private Model model = Model.DAY;

    /** First day of the month shown, at 00:00. */
    private final Calendar currentMonth = Calendar.getInstance();
    /** The day last clicked or set, at 00:00; null before any. */
    private Calendar selectedDay;

    /**
     * The key is dayKey's year plus day-of-year string, so all events on one calendar day share a
     * list, which is re-sorted after each add.
     */
    private final Map<String, List<Event>> eventsByDay = new HashMap<>();
    private final EventComparator eventComparator = new EventComparator();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public CompactCalendarView(Context context) {
        this(context, null);
    }

    public CompactCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompactCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        selectPaint.setColor(0xFF4CAF50);
        // Normalises the starting month, so the grid arithmetic, which assumes day 1 at midnight,
        // holds from the first draw.
        startOfMonth(currentMonth);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what makes the detector receive the rest of the
                // gesture, so taps and flings are seen at all.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are mostly horizontal page the month, and a negative x velocity
                // (a right-to-left swipe) shows the next month. Flings that are mostly vertical
                // return false.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX < 0) {
                        showNextMonth();
                    } else {
                        showPreviousMonth();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(CompactCalendarViewListener listener) {
        this.listener = listener;
    }

    public void setLocale(Locale locale) {
        this.locale = locale != null ? locale : Locale.getDefault();
        invalidate();
    }

    public void setUseThreeLetterAbbreviation(boolean useThreeLetterAbbreviation) {
        this.useThreeLetterAbbreviation = useThreeLetterAbbreviation;
        invalidate();
    }

    public void setShouldShowMondayAsFirstDay(boolean mondayFirst) {
        this.mondayFirst = mondayFirst;
        invalidate();
    }

    public void setModel(Model model) {
        this.model = model != null ? model : Model.DAY;
        invalidate();
    }

    public Model getModel() {
        return model;
    }

    /** Shows the month of date and selects date's day. */
    public void setCurrentDate(Date date) {
        // The selected day is trimmed to midnight, so the exact millisecond comparison in
        // isSelected matches the drawn cells, which are also at midnight.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        startOfDay(day);
        selectedDay = day;
        // Moves the shown month without calling the listener, unlike showNextMonth and
        // showPreviousMonth.
        currentMonth.setTime(date);
        startOfMonth(currentMonth);
        invalidate();
    }

    public Date getFirstDayOfCurrentMonth() {
        return currentMonth.getTime();
    }

    public void showNextMonth() {
        // currentMonth is on day 1, which every month has, so adding a month never rolls the day
        // over.
        currentMonth.add(Calendar.MONTH, 1);
        monthChanged();
    }

    public void showPreviousMonth() {
        currentMonth.add(Calendar.MONTH, -1);
        monthChanged();
    }

    private void monthChanged() {
        invalidate();
        if (listener != null) {
            listener.onMonthScroll(currentMonth.getTime());
        }
    }

    public void addEvent(Event event) {
        // Events are grouped by the calendar day of their time in the default time zone; the time
        // within the day only affects the sort order.
        String key = dayKey(event.getTimeInMillis());
        List<Event> list = eventsByDay.get(key);
        if (list == null) {
            list = new ArrayList<>();
            eventsByDay.put(key, list);
        }
        list.add(event);
        // The whole day list is re-sorted on each add, so its first element, whose colour onDraw
        // uses for the dot, follows eventComparator's order.
        Collections.sort(list, eventComparator);
        invalidate();
    }

    /** The events of date's day, earliest first. */
    public List<Event> getEvents(Date date) {
        List<Event> list = eventsByDay.get(dayKey(date.getTime()));
        // A copy is returned, so callers can change it without touching the stored list. A day
        // with no events gives a new empty list.
        return list == null ? new ArrayList<Event>() : new ArrayList<>(list);
    }

    public void removeAllEvents() {
        eventsByDay.clear();
        invalidate();
    }

    private static String dayKey(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        // For example, the 32nd day of a year becomes that year, a dash and 32. Year and day of
        // year together are unique per day.
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static void startOfMonth(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH, 1);
        startOfDay(c);
    }

    /** Column (0..6) of the first day of the shown month. */
    private int firstColumn() {
        int dow = currentMonth.get(Calendar.DAY_OF_WEEK); // 1 = Sunday
        // Maps Calendar's 1 = Sunday to a column. Monday-first gives Monday column 0 and Sunday
        // column (1 + 5) % 7 = 6; Sunday-first gives Sunday column 0.
        return mondayFirst ? (dow + 5) % 7 : dow - 1;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
    }

    private void onTap(float x, float y) {
        float cw = cellWidth();
        float ch = cellHeight();
        if (cw <= 0 || ch <= 0) {
            return;
        }
        int col = (int) ((x - getPaddingLeft()) / cw);
        // Subtracting one skips the weekday-name row, so taps on that row give row -1 and are
        // ignored.
        int row = (int) ((y - getPaddingTop()) / ch) - 1;
        if (row < 0 || col < 0 || col > 6) {
            return;
        }
        // The cell index minus the month's first column gives the day. For example, with day 1 in
        // column 3, a tap on week row 1, column 0 gives 1*7 + 0 - 3 + 1 = 5.
        int dayOfMonth = row * 7 + col - firstColumn() + 1;
        // Blank cells before day 1 and after the last day fall outside 1..month length and select
        // nothing.
        if (dayOfMonth < 1 || dayOfMonth > currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        // Cloning currentMonth keeps the new selection at midnight and inside the shown month.
        Calendar day = (Calendar) currentMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedDay = day;
        invalidate();
        if (listener != null) {
            listener.onDayClick(day.getTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets the event first. Since it claims every down event, super only
        // sees events the detector reports as unhandled, such as a mostly vertical fling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultCell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        // The defaults are 40dp square cells, seven across and ROWS down, plus padding.
        int w = resolveSize(defaultCell * 7 + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(defaultCell * ROWS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private boolean isSelected(Calendar day) {
        if (selectedDay == null) {
            return false;
        }
        switch (model) {
            case MONTH:
                return selectedDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                        && selectedDay.get(Calendar.MONTH) == day.get(Calendar.MONTH);
            case WEEK:
                // In WEEK mode the selection runs from the start of the selected day's week up to
                // the start of the next week, with the week start following mondayFirst.
                long start = weekStart(selectedDay);
                long t = day.getTimeInMillis();
                Calendar nextWeek = (Calendar) selectedDay.clone();
                nextWeek.add(Calendar.DAY_OF_MONTH, 7);
                return t >= start && t < weekStart(nextWeek);
            default:
                // DAY mode compares exact instants, which works because selectedDay and the drawn
                // days are both at midnight.
                return selectedDay.getTimeInMillis() == day.getTimeInMillis();
        }
    }

    private long weekStart(Calendar day) {
        Calendar c = (Calendar) day.clone();
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // Uses the same offset as firstColumn to count the days back to the week's first day. For
        // example, a Wednesday (4) with Monday first goes back (4 + 5) % 7 = 2 days.
        int back = mondayFirst ? (dow + 5) % 7 : dow - 1;
        c.add(Calendar.DAY_OF_MONTH, -back);
        startOfDay(c);
        return c.getTimeInMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cw = cellWidth();
        float ch = cellHeight();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half of descent plus ascent is negative, so subtracting it from a cell centre puts the
        // text's vertical middle on that centre.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        String[] names = new DateFormatSymbols(locale).getShortWeekdays(); // index 1 = Sunday
        textPaint.setColor(Color.DKGRAY);
        for (int col = 0; col < 7; col++) {
            // Converts a column to a Calendar weekday. Monday-first maps column 0 to 2 (Monday)
            // and column 6 to (7 % 7) + 1 = 1 (Sunday).
            int dow = mondayFirst ? (col + 1) % 7 + 1 : col + 1;
            String name = names[dow];
            // Names are single letters by default; with three-letter abbreviation on, longer names
            // are cut to three characters.
            if (!useThreeLetterAbbreviation && name.length() > 1) {
                name = name.substring(0, 1);
            } else if (name.length() > 3) {
                name = name.substring(0, 3);
            }
            canvas.drawText(name, left + cw * col + cw / 2, top + ch / 2 - textOffset, textPaint);
        }

        int first = firstColumn();
        int days = currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar day = (Calendar) currentMonth.clone();
        // This size sets both the selection's corner rounding and the event dot.
        float radius = Math.min(cw, ch) * 0.4f;
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Cells count from 0 at the grid's first week row, and the + 1 on the row skips the
            // header.
            int cell = first + d - 1;
            float cx = left + cw * (cell % 7) + cw / 2;
            float cy = top + ch * (cell / 7 + 1) + ch / 2;
            boolean selected = isSelected(day);
            if (selected) {
                canvas.drawRoundRect(new RectF(cx - cw / 2 + 1, cy - ch / 2 + 1, cx + cw / 2 - 1,
                        cy + ch / 2 - 1), radius / 2, radius / 2, selectPaint);
            }
            textPaint.setColor(selected ? Color.WHITE : Color.BLACK);
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, textPaint);
            // Uses the same key as addEvent, so the drawn day and an event at any time on that day
            // meet in one list.
            List<Event> events = eventsByDay.get(dayKey(day.getTimeInMillis()));
            if (events != null && !events.isEmpty()) {
                dotPaint.setColor(events.get(0).getColor());
                canvas.drawCircle(cx, cy + ch * 0.35f, radius / 8, dotPaint);
            }
        }
    }
}
