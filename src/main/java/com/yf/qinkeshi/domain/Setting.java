/*
 * Holds one alarm setting: an off, on or repeat state, upper and lower thresholds, a repeat count
 * and interval, a start and end time pair, and an optional priority.
 */
package com.yf.qinkeshi.domain;

public class Setting {

    /**
     * The three state codes are 0, 1 and 2; setState accepts any int, so values outside these are
     * stored unchanged.
     */
    public static final int STATE_OFF = 0;//关闭状态

    public static final int STATE_ON = 1;//开启状态

    public static final int STATE_REPERT = 2;//重复提醒

    /**
     * 状态	Off/On/Repeat
     */
    private int state;

    /**
     * 报警温度阀值
     */
    private int critical;

    /**
     * 最低报警阀值
     */
    private int minCritical;

    /**
     * 提醒重复次数
     */
    private int repetitions;

    /**
     * 重复间隔(秒数)
     */
    private int duration;

    /**
     * 开始报警时间
     */
    private int alarmStartTimeQuantum;

    /**
     * 结束报警时间
     */
    private int alarmEndTimeQuantum;

    /**
     * 优先级
     */
    private Integer priority;

    /**
     * The defaults give an off setting with critical 30, minCritical 1, and one repetition at
     * duration 60. The start and end times stay 0 and priority stays null.
     */
    public Setting() {
        state = STATE_OFF;
        critical = 30;
        minCritical=1;
        repetitions = 1;
        duration = 60;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCritical() {
        return critical;
    }

    public void setCritical(int critical) {
        this.critical = critical;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

	public int getAlarmStartTimeQuantum() {
		return alarmStartTimeQuantum;
	}

	public void setAlarmStartTimeQuantum(int alarmStartTimeQuantum) {
		this.alarmStartTimeQuantum = alarmStartTimeQuantum;
	}

	public int getAlarmEndTimeQuantum() {
		return alarmEndTimeQuantum;
	}

	public void setAlarmEndTimeQuantum(int alarmEndTimeQuantum) {
		this.alarmEndTimeQuantum = alarmEndTimeQuantum;
	}

	public int getMinCritical() {
		return minCritical;
	}

	public void setMinCritical(int minCritical) {
		this.minCritical = minCritical;
	}

    /**
     * Priority is an Integer, so it can be null; unboxing it into an int without a check throws
     * NullPointerException.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
