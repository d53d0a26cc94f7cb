package com.norvefen.tools;

/**
 * Thrown by the parsers when bytes from a device do not decode to a plausible header or record.
 */
public class DataFormatException extends Exception {

    public DataFormatException(String message) {
        super(message);
    }
}
