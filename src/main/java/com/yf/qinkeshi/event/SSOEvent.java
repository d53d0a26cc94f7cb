package com.yf.qinkeshi.event;

/**
 * SSO事件
 */
public class SSOEvent {
}
