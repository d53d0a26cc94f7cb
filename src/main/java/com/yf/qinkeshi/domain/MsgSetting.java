/*
 * Collects one Setting per alert or event kind, twenty-five in all, together with cid for the
 * person the settings apply to and userId for the person setting them. Every Setting field starts
 * as its own new Setting, so each getter on a fresh MsgSetting returns non-null, while cid and
 * userId start null. Getters return the stored object itself, so changing a returned Setting
 * changes this MsgSetting.
 */
package com.yf.qinkeshi.domain;

public class MsgSetting {
    /**
     * Each field gets a separate instance, because sharing one object between two event kinds
     * would make an edit to one show up in the other.
     */
    private Setting goToBed = new Setting();//进入睡觉区
    private Setting onLine = new Setting();//在线
    private Setting offBed = new Setting();//离床
    private Setting bodyMove = new Setting();//体动
    private Setting turnOver = new Setting();//翻身
    private Setting weakUp = new Setting();//唤醒
    private Setting heartRateAlert = new Setting();//呼吸心率告警
    private Setting offLine = new Setting();//设备离线
    private Setting offBedUnback = new Setting();//离床未复位
    private Setting bedTime = new Setting();//床上时间过长
    private Setting wakeTime = new Setting();//清醒时间不够
    private Setting caller = new Setting();//SOS呼叫
    private Setting smoke = new Setting();//火灾检测
    private Setting gasDetection = new Setting();//燃气泄漏检测
    private Setting magnetometer = new Setting();//防盗入侵检测
    private Setting activityDetection = new Setting();//活动检测
    private Setting retentionDetection = new Setting();//滞留检测
    private Setting waterLeakageDetection = new Setting();//水浸检测
    private Setting callOffLine = new Setting();//SOS离线
    private Setting inactivity = new Setting();//不活动
    private Setting hamnatodynamometer = new Setting();//血压计告警
    private Setting bleScale = new Setting();//体脂秤告警
    private Setting infraThermo = new Setting();//额温枪告警
    private Setting fallOfBed = new Setting();//跌床
    private Setting unTurnOver = new Setting();//未翻身

    /**
     * cid and userId have no default and are the only fields a new instance leaves null.
     */
    private String cid;//被设置人ID
    private String userId;//设置主体人ID

    /**
     * Returns the live object rather than a copy, so a caller that edits it changes this
     * MsgSetting directly.
     */
    public Setting getGoToBed() {
        return goToBed;
    }

    /**
     * Like every setter here, this replaces the stored reference and accepts null, after which the
     * matching getter returns null instead of the default Setting.
     */
    public void setGoToBed(Setting goToBed) {
        this.goToBed = goToBed;
    }

    public Setting getOnLine() {
        return onLine;
    }

    public void setOnLine(Setting onLine) {
        this.onLine = onLine;
    }

    public Setting getOffBed() {
        return offBed;
    }

    public void setOffBed(Setting offBed) {
        this.offBed = offBed;
    }

    public Setting getBodyMove() {
        return bodyMove;
    }

    public void setBodyMove(Setting bodyMove) {
        this.bodyMove = bodyMove;
    }

    public Setting getTurnOver() {
        return turnOver;
    }

    public void setTurnOver(Setting turnOver) {
        this.turnOver = turnOver;
    }

    public Setting getWeakUp() {
        return weakUp;
    }

    public void setWeakUp(Setting weakUp) {
        this.weakUp = weakUp;
    }

    public Setting getHeartRateAlert() {
        return heartRateAlert;
    }

    public void setHeartRateAlert(Setting heartRateAlert) {
        this.heartRateAlert = heartRateAlert;
    }

    public Setting getOffLine() {
        return offLine;
    }

    public void setOffLine(Setting offLine) {
        this.offLine = offLine;
    }

    public Setting getOffBedUnback() {
        return offBedUnback;
    }

    public void setOffBedUnback(Setting offBedUnback) {
        this.offBedUnback = offBedUnback;
    }

    public Setting getBedTime() {
        return bedTime;
    }

    public void setBedTime(Setting bedTime) {
        this.bedTime = bedTime;
    }

    public Setting getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(Setting wakeTime) {
        this.wakeTime = wakeTime;
    }

    public Setting getCaller() {
        return caller;
    }

    public void setCaller(Setting caller) {
        this.caller = caller;
    }

    public Setting getSmoke() {
        return smoke;
    }

    public void setSmoke(Setting smoke) {
        this.smoke = smoke;
    }

    public Setting getGasDetection() {
        return gasDetection;
    }

    public void setGasDetection(Setting gasDetection) {
        this.gasDetection = gasDetection;
    }

    public Setting getMagnetometer() {
        return magnetometer;
    }

    public void setMagnetometer(Setting magnetometer) {
        this.magnetometer = magnetometer;
    }

    public Setting getActivityDetection() {
        return activityDetection;
    }

    public void setActivityDetection(Setting activityDetection) {
        this.activityDetection = activityDetection;
    }

    public Setting getRetentionDetection() {
        return retentionDetection;
    }

    public void setRetentionDetection(Setting retentionDetection) {
        this.retentionDetection = retentionDetection;
    }

    public Setting getWaterLeakageDetection() {
        return waterLeakageDetection;
    }

    public void setWaterLeakageDetection(Setting waterLeakageDetection) {
        this.waterLeakageDetection = waterLeakageDetection;
    }

    public Setting getCallOffLine() {
        return callOffLine;
    }

    public void setCallOffLine(Setting callOffLine) {
        this.callOffLine = callOffLine;
    }

    public Setting getInactivity() {
        return inactivity;
    }

    public void setInactivity(Setting inactivity) {
        this.inactivity = inactivity;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The five Setting pairs from hamnatodynamometer through unTurnOver follow the same
     * live-reference and null rules as the pairs above.
     */
    public Setting getHamnatodynamometer() {
        return hamnatodynamometer;
    }

    public void setHamnatodynamometer(Setting hamnatodynamometer) {
        this.hamnatodynamometer = hamnatodynamometer;
    }

    public Setting getBleScale() {
        return bleScale;
    }

    public void setBleScale(Setting bleScale) {
        this.bleScale = bleScale;
    }

    public Setting getInfraThermo() {
        return infraThermo;
    }

    public void setInfraThermo(Setting infraThermo) {
        this.infraThermo = infraThermo;
    }

    public Setting getFallOfBed() {
        return fallOfBed;
    }

    public void setFallOfBed(Setting fallOfBed) {
        this.fallOfBed = fallOfBed;
    }

    public Setting getUnTurnOver() {
        return unTurnOver;
    }

    public void setUnTurnOver(Setting unTurnOver) {
        this.unTurnOver = unTurnOver;
    }
}
