package com.yf.qinkeshi.view.calendar;

/**
 * What a click on a CompactCalendarView selects: the day itself, its week row, or its month.
 */
public enum Model {
    DAY,
    WEEK,
    MONTH
}
