package com.yf.qinkeshi.event;

/**
 * WebSocket连接关闭事件
 */
public class WebSocketCloseEvent {
}
