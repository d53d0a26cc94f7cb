package com.yf.qinkeshi.domain;

/**
 * Mobile data use of a device's SIM, as getDatausageInfo.json returns it (JSON text parsed with
 * Jackson): setMeal is the monthly plan as text such as "500M", flow the megabytes used so far.
 */
public class DevTrafficInfo {
    private String setMeal;
    private float flow;

    public DevTrafficInfo() {
    }

    public String getSetMeal() {
        return setMeal;
    }

    public void setSetMeal(String setMeal) {
        this.setMeal = setMeal;
    }

    public float getFlow() {
        return flow;
    }

    public void setFlow(float flow) {
        this.flow = flow;
    }
}
