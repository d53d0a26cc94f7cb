package com.norvefen.android.bpm;

/**
 * Thrown by NfcBpmValue when the requested user has no memory area in the monitor's memory type.
 */
public class WrongUserException extends Exception {

    public WrongUserException(String message) {
        super(message);
    }
}
