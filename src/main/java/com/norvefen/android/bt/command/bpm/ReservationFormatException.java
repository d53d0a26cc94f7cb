package com.norvefen.android.bt.command.bpm;

/**
 * Thrown by CommandTimeReservation for a reservation it will not send: time "0000" or a zone
 * outside 1..3.
 */
public class ReservationFormatException extends Exception {

    public ReservationFormatException() {
        super("reservation zone must be 1..3 and time must not be 0000");
    }
}
