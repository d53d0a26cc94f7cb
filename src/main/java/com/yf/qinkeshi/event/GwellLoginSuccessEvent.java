package com.yf.qinkeshi.event;

/**
 * Gwell登录成功事件
 */
public class GwellLoginSuccessEvent {
}
