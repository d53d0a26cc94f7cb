package com.norvefen.android.bpm;

/**
 * Thrown by a command's link (BTCommands.BTChat.write) when there is nothing to write to: no
 * connection, or no writable characteristic on it.
 */
public class NoBTWriterException extends Exception {

    public NoBTWriterException() {
        super();
    }

    public NoBTWriterException(String message) {
        super(message);
    }
}
