package com.yf.qinkeshi.event;

/**
 * Has no fields or methods, so an instance carries no data beyond its type.
 */
public class BleReadValueEvent {
}
