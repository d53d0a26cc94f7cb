/*
 * Wraps one state string. It must be given to the only constructor and can be replaced later with
 * setIdentityState.
 */
package com.yf.qinkeshi.event;

//鉴权websocket状态事件
public class IdentityWsStateEvent {
    private String identityState;

    public IdentityWsStateEvent(String identityState) {
        this.identityState = identityState;
    }

    public String getIdentityState() {
        return identityState;
    }

    public void setIdentityState(String identityState) {
        this.identityState = identityState;
    }
}
