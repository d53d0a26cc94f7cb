/*
 * Wraps an AlarmSetting so it can be passed on, while its inner result class reports the outcome
 * for one alarm entry as three strings: the key, the value and a result. Both classes offer an
 * empty constructor plus setters, so any field may be null when read.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.AlarmSetting;

public class DevAlarmSettingEvent {
    private AlarmSetting alarmSetting;

    public DevAlarmSettingEvent(){}

    public DevAlarmSettingEvent(AlarmSetting alarmSetting) {
        this.alarmSetting = alarmSetting;
    }

    public AlarmSetting getAlarmSetting() {
        return alarmSetting;
    }

    public void setAlarmSetting(AlarmSetting alarmSetting) {
        this.alarmSetting = alarmSetting;
    }

    public static class DevAlarmSettingResultEvent{
        private String alarmKey;
        private String alarmValue;
        private String result;

        public DevAlarmSettingResultEvent(){}

        /**
         * Parameter order is key, value, result. All three are strings, so swapping them still
         * compiles but stores each under the wrong field.
         */
        public DevAlarmSettingResultEvent(String key, String value, String result){
            this.alarmKey = key;
            this.alarmValue = value;
            this.result = result;
        }

        public String getAlarmKey() {
            return alarmKey;
        }

        public void setAlarmKey(String alarmKey) {
            this.alarmKey = alarmKey;
        }

        public String getAlarmValue() {
            return alarmValue;
        }

        public void setAlarmValue(String alarmValue) {
            this.alarmValue = alarmValue;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
