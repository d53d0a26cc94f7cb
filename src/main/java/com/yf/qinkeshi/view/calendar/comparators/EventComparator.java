/*
 * Orders events by ascending getTimeInMillis, returning -1, 0 or 1 from two explicit comparisons,
 * so equal times compare as 0.
 */
package com.yf.qinkeshi.view.calendar.comparators;

import com.yf.qinkeshi.view.calendar.domain.Event;

import java.util.Comparator;

public class EventComparator implements Comparator<Event> {

	@Override
	public int compare(Event object1, Event object2) {
		return object1.getTimeInMillis() < object2.getTimeInMillis() ? -1
				: object1.getTimeInMillis() == object2.getTimeInMillis() ? 0
						: 1;
	}

}
