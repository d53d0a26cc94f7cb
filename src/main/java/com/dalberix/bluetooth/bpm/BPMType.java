package com.dalberix.bluetooth.bpm;

/**
 * 血压仪类型
 */
public enum BPMType {
    /**
     * 鱼跃
     */
    YU_WELL,
}
