/*
 * Empty class with no fields or methods.
 */
package com.dalberix.bluetooth;

public class BluetoothParseDataHandler {

}
