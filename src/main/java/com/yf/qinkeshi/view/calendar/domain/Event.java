package com.yf.qinkeshi.view.calendar.domain;

/**
 * A mark on one moment of a CompactCalendarView: drawn as a dot of the given colour under its
 * day, with any data the caller attaches.
 */
public class Event {

    private final int color;
    private final long timeInMillis;
    private final Object data;

    public Event(int color, long timeInMillis) {
        this(color, timeInMillis, null);
    }

    public Event(int color, long timeInMillis, Object data) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Event{color=" + color + ", timeInMillis=" + timeInMillis + ", data=" + data + '}';
    }
}
