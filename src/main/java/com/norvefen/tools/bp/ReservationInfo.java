package com.norvefen.tools.bp;

/**
 * The monitor's three measurement reservations (CommandGetReservationInfo). Each slot holds
 * "HHMM", or "FFFF" when the slot is not set.
 */
public class ReservationInfo {

    private final String[] reservationTimes = {"FFFF", "FFFF", "FFFF"};

    public ReservationInfo() {
    }

    /**
     * @param slot 1..3
     */
    public void setReservationTime(int slot, String time) {
        reservationTimes[slot - 1] = time;
    }

    /**
     * @param slot 1..3
     */
    public String getReservationTime(int slot) {
        return reservationTimes[slot - 1];
    }
}
