/*
 * Holds device selections that are passed between parts of the app. The outer object keeps a set
 * of selected DeviceInfo entries, one inner class carries an ArrayList of devices, and another
 * carries only an int. Fields start at null or 0 and are filled by constructor or setter, and
 * collections are stored as the caller's own references, not copies.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 *  添加设备事件
 */

public class AttachDeviceEvent {
    /**
     * Starts as null, so readers must handle a missing set until setSelectedDeviceSet is called.
     * Because it is a HashSet, duplicates are merged according to DeviceInfo's equals and
     * hashCode.
     */
    private HashSet<DeviceInfo> selectedDeviceSet = null;


    public static class CpAttachedDevListEvent {
        private ArrayList<DeviceInfo> devList = null;

        public CpAttachedDevListEvent(){}

        public CpAttachedDevListEvent(ArrayList<DeviceInfo> devList) {
            this.devList = devList;
        }

        public ArrayList<DeviceInfo> getDevList() {
            return devList;
        }

        public void setDevList(ArrayList<DeviceInfo> devList) {
            this.devList = devList;
        }
    }

    public static class NoDevAttchedEvent {
        /**
         * Stays 0 when the no-argument constructor is used.
         */
        private int actHashCode;

        public NoDevAttchedEvent(){}

        public NoDevAttchedEvent(int actHashCode) {
            this.actHashCode = actHashCode;
        }

        public int getActHashCode() {
            return actHashCode;
        }

        public void setActHashCode(int actHashCode) {
            this.actHashCode = actHashCode;
        }
    }

    public HashSet<DeviceInfo> getSelectedDeviceSet() {
        return selectedDeviceSet;
    }

    public void setSelectedDeviceSet(HashSet<DeviceInfo> selectedDeviceSet) {
        this.selectedDeviceSet = selectedDeviceSet;
    }

}
