package com.yf.qinkeshi.event;

/**
 * 当只有一个设备时删除该设备事件
 */

public class DeleteOnlyOneDevEvent {
}
