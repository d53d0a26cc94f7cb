/*
 * Wraps one boolean state. It must be given to the only constructor and can be changed later with
 * setCsWsState.
 */
package com.yf.qinkeshi.event;

public class WebSocketStateEvent {

    private boolean csWsState = false;

    public WebSocketStateEvent(boolean csWsState) {
        this.csWsState = csWsState;
    }

    public boolean isCsWsState() {
        return csWsState;
    }

    public void setCsWsState(boolean csWsState) {
        this.csWsState = csWsState;
    }
}
