/*
 * An empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.yf.qinkeshi.event;

public class NoRemoteDevEvent {
}
