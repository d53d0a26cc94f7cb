package com.yf.qinkeshi.event;

/**
 *  文件选择事件
 */

public class CloseFileSelectViewEvent {
}
