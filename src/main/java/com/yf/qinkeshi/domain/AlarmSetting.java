/*
 * The outer AlarmSetting declares no fields or methods and only gives the device-specific settings
 * a common type; the values live in the nested MattressAlarmSetting. That subclass is a plain
 * bean: Gson fills its private fields directly by reflection, xUtils maps the same fields to
 * columns through @Column, and screens read and change them through the getters and setters. No
 * accessor copies anything, so the byte arrays are shared by reference between the object and
 * whoever reads or sets them.
 */
package com.yf.qinkeshi.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A device's alarm and notification settings, as the server's getDevAlarmSetting returns them
 * (parsed with Gson) and as they are cached locally. Each device type has its own nested
 * subclass; events carry the base type and screens cast it to theirs.
 */
public class AlarmSetting {

    /**
     * Settings of a sleep monitor (Mattress). Switches are on when true. Times are bytes:
     * alarmTimeQuantum and notificationTimeQuantum hold {beginHour, beginMinute, endHour,
     * endMinute}, bedTime and wakeTime hold {hour, minute}. offBedAlarmTime is in minutes.
     * Columns are named like the fields, because DBManagerUtil.updateTable adds missing columns
     * by field name.
     */
    @Table(name = "MattressAlarmSetting")
    public static class MattressAlarmSetting extends AlarmSetting {
        /**
         * The device id is the primary key and is not generated, so it must be set before the
         * object is stored, and each device has at most one cached row.
         */
        @Column(name = "devId", isId = true, autoGen = false)
        private String devId;
        /**
         * Switches default to false, so a reply that omits one leaves that alarm off.
         */
        @Column(name = "onLine")
        private boolean onLine;
        @Column(name = "offLine")
        private boolean offLine;
        @Column(name = "goToBed")
        private boolean goToBed;
        @Column(name = "offBed")
        private boolean offBed;
        @Column(name = "turnOver")
        private boolean turnOver;
        @Column(name = "offBedUnback")
        private boolean offBedUnback;
        @Column(name = "heartRateAlert")
        private boolean heartRateAlert;
        @Column(name = "bedTimeSwitch")
        private boolean bedTimeSwitch;
        @Column(name = "wakeTimeSwitch")
        private boolean wakeTimeSwitch;
        /**
         * Defaults to 0 when the reply omits it, like every int field parsed by Gson.
         */
        @Column(name = "offBedAlarmTime")
        private int offBedAlarmTime;
        /**
         * For example, {22, 0, 6, 30} means 22:00 to 06:30 under the layout above; signed bytes
         * hold up to 127, which is enough for hours and minutes.
         */
        @Column(name = "alarmTimeQuantum")
        private byte[] alarmTimeQuantum;
        /**
         * Same four-byte layout as alarmTimeQuantum.
         */
        @Column(name = "notificationTimeQuantum")
        private byte[] notificationTimeQuantum;
        /**
         * Two bytes, so {21, 30} means 21:30; stays null until parsed or set.
         */
        @Column(name = "bedTime")
        private byte[] bedTime;
        @Column(name = "wakeTime")
        private byte[] wakeTime;

        /**
         * Every switch starts false, offBedAlarmTime starts at 0 and every array starts null until
         * a parser or a setter fills them.
         */
        public MattressAlarmSetting() {
        }

        public String getDevId() {
            return devId;
        }

        public void setDevId(String devId) {
            this.devId = devId;
        }

        public boolean isOnLine() {
            return onLine;
        }

        public void setOnLine(boolean onLine) {
            this.onLine = onLine;
        }

        public boolean isOffLine() {
            return offLine;
        }

        public void setOffLine(boolean offLine) {
            this.offLine = offLine;
        }

        public boolean isGoToBed() {
            return goToBed;
        }

        public void setGoToBed(boolean goToBed) {
            this.goToBed = goToBed;
        }

        public boolean isOffBed() {
            return offBed;
        }

        public void setOffBed(boolean offBed) {
            this.offBed = offBed;
        }

        public boolean isTurnOver() {
            return turnOver;
        }

        public void setTurnOver(boolean turnOver) {
            this.turnOver = turnOver;
        }

        public boolean isOffBedUnback() {
            return offBedUnback;
        }

        public void setOffBedUnback(boolean offBedUnback) {
            this.offBedUnback = offBedUnback;
        }

        public boolean isHeartRateAlert() {
            return heartRateAlert;
        }

        public void setHeartRateAlert(boolean heartRateAlert) {
            this.heartRateAlert = heartRateAlert;
        }

        public boolean isBedTimeSwitch() {
            return bedTimeSwitch;
        }

        public void setBedTimeSwitch(boolean bedTimeSwitch) {
            this.bedTimeSwitch = bedTimeSwitch;
        }

        public boolean isWakeTimeSwitch() {
            return wakeTimeSwitch;
        }

        public void setWakeTimeSwitch(boolean wakeTimeSwitch) {
            this.wakeTimeSwitch = wakeTimeSwitch;
        }

        public int getOffBedAlarmTime() {
            return offBedAlarmTime;
        }

        public void setOffBedAlarmTime(int offBedAlarmTime) {
            this.offBedAlarmTime = offBedAlarmTime;
        }

        /**
         * Returns the stored array itself, so writing into it changes this setting without a
         * setter call.
         */
        public byte[] getAlarmTimeQuantum() {
            return alarmTimeQuantum;
        }

        /**
         * Keeps the caller's array rather than a copy, so the caller's later changes show up here
         * and in the saved row.
         */
        public void setAlarmTimeQuantum(byte[] alarmTimeQuantum) {
            this.alarmTimeQuantum = alarmTimeQuantum;
        }

        public byte[] getNotificationTimeQuantum() {
            return notificationTimeQuantum;
        }

        public void setNotificationTimeQuantum(byte[] notificationTimeQuantum) {
            this.notificationTimeQuantum = notificationTimeQuantum;
        }

        /**
         * Also returns the stored array, not a copy.
         */
        public byte[] getBedTime() {
            return bedTime;
        }

        public void setBedTime(byte[] bedTime) {
            this.bedTime = bedTime;
        }

        public byte[] getWakeTime() {
            return wakeTime;
        }

        public void setWakeTime(byte[] wakeTime) {
            this.wakeTime = wakeTime;
        }
    }
}
