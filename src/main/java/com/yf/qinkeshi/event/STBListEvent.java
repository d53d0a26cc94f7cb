/*
 * Wraps a single empty nested marker class. Neither class has any data.
 */
package com.yf.qinkeshi.event;

public class STBListEvent {

	public static class AddStbOperEvent {

	}
}
