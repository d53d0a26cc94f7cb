/*
 * Carries device data in several shapes. The outer object holds an int action, an int location, a
 * list of strings and a ConcernPerson. Nested classes hold a DisplayHealthData list with an int, a
 * sleep brief report, an int alone, or one SMBPerMinuteRecord. Each class has an empty constructor
 * and setters, and the extra constructors fill only some fields, leaving the rest at null or 0.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.smblib.domain.SMBPerMinuteRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备数据有关事件
 */

public class DevDataEvent {
    public static class DevDataListEvent{
        /**
         * Stays 0 under the list-only constructor, so a receiver matching on it cannot tell that
         * case from a real 0.
         */
        private int hashCode;
        private ArrayList<HealthData.DisplayHealthData> dataList;

        public DevDataListEvent(){}

        public DevDataListEvent(ArrayList<HealthData.DisplayHealthData> dataList) {
            this.dataList = dataList;
        }

        /**
         * With four constructors, a caller can set nothing, only the list, only this int, or both;
         * whatever is not given stays null or 0.
         */
        public DevDataListEvent(int hashCode) {
            this.hashCode = hashCode;
        }

        public DevDataListEvent(int hashCode, ArrayList<HealthData.DisplayHealthData> dataList) {
            this.hashCode = hashCode;
            this.dataList = dataList;
        }

        public int getHashCode() {
            return hashCode;
        }

        public void setHashCode(int hashCode) {
            this.hashCode = hashCode;
        }

        public ArrayList<HealthData.DisplayHealthData> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<HealthData.DisplayHealthData> dataList) {
            this.dataList = dataList;
        }
    }

    public static class SleepBriefReportEvent{
        private ECSParam.SleepBriefReport sleepBriefReport;

        public SleepBriefReportEvent(){}

        public SleepBriefReportEvent(ECSParam.SleepBriefReport sleepBriefReport) {
            this.sleepBriefReport = sleepBriefReport;
        }

        public ECSParam.SleepBriefReport getSleepBriefReport() {
            return sleepBriefReport;
        }

        public void setSleepBriefReport(ECSParam.SleepBriefReport sleepBriefReport) {
            this.sleepBriefReport = sleepBriefReport;
        }
    }

    /**
     * Holds only an int, which is 0 under the empty constructor.
     */
    public static class EmptyDataEvent{
        public EmptyDataEvent(){}
        private int actHashCode;

        public EmptyDataEvent(int actHashCode) {
            this.actHashCode = actHashCode;
        }

        public int getActHashCode() {
            return actHashCode;
        }

        public void setActHashCode(int actHashCode) {
            this.actHashCode = actHashCode;
        }
    }

    /**
     * Stores the given SMBPerMinuteRecord reference unchanged; it is null when built empty.
     */
    public static class SMBPerMinuteRecordEvent{
        private SMBPerMinuteRecord smbPerMinuteRecord;

        public SMBPerMinuteRecordEvent(){}

        public SMBPerMinuteRecordEvent(SMBPerMinuteRecord smbPerMinuteRecord) {
            this.smbPerMinuteRecord = smbPerMinuteRecord;
        }

        public SMBPerMinuteRecord getSmbPerMinuteRecord() {
            return smbPerMinuteRecord;
        }

        public void setSmbPerMinuteRecord(SMBPerMinuteRecord smbPerMinuteRecord) {
            this.smbPerMinuteRecord = smbPerMinuteRecord;
        }
    }

    private int action;
    private int location;
    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getDevDataList.
     */
    private List<String> devDataList;
    private ConcernPerson concerPerson;

    public int getAction() {
        return action;
    }

    public DevDataEvent(){}
    /**
     * Argument order is action then location. Both are ints, so swapping them compiles without any
     * warning.
     */
    public DevDataEvent(int action, int location, List<String> devDataList, ConcernPerson concerPerson) {
        this.action = action;
        this.location = location;
        this.devDataList = devDataList;
        this.concerPerson = concerPerson;
    }

    /**
     * Sets only action, leaving location at 0 and both the list and the person null.
     */
    public DevDataEvent(int action) {
        this.action = action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public List<String> getDevDataList() {
        return devDataList;
    }

    public void setDevDataList(List<String> devDataList) {
        this.devDataList = devDataList;
    }

    public ConcernPerson getConcerPerson() {
        return concerPerson;
    }

    public void setConcerPerson(ConcernPerson concerPerson) {
        this.concerPerson = concerPerson;
    }
}
