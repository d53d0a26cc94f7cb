package com.yf.smblib.domain;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import java.util.List;

/**
 * One night's sleep report as the sleep-belt library reads it (getSleepBriefReport,
 * getStatisticsReportByDevId). It is the app's {@link com.yf.qinkeshi.domain.SleepDayBriefReport} with
 * the interval list read as {@link TimeQuantum}s; every other field and accessor is inherited.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SleepDayBriefReport extends com.yf.qinkeshi.domain.SleepDayBriefReport {

    public SleepDayBriefReport() {
    }

    /**
     * The night's in-bed intervals; each element is a {@link TimeQuantum}. Null when the server sent none.
     * (Raw {@code List} because the inherited accessor is declared {@code List<Object>}.)
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getSleepIntervalList() {
        return super.getSleepIntervalList();
    }

    /** Jackson builds each element of the list as a {@link TimeQuantum}. */
    @Override
    @JsonDeserialize(contentAs = TimeQuantum.class)
    public void setSleepIntervalList(List<Object> sleepIntervalList) {
        super.setSleepIntervalList(sleepIntervalList);
    }
}
