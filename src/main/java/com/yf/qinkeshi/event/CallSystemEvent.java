/*
 * Pairs an event-type string with an OkHttp WebSocket in one holder, so a receiver gets both the
 * label and the socket together.
 */
package com.yf.qinkeshi.event;

import okhttp3.WebSocket;

/**
 * 调度系统相关事件
 */

public class CallSystemEvent {
    public static class CallSystemHBEvent{
        private String eventType;
        private WebSocket webSocket;

        /**
         * Keeps the caller's WebSocket reference, not a copy, so a receiver works on the same
         * socket object.
         */
        public CallSystemHBEvent(String eventType, WebSocket webSocket){
            this.eventType = eventType;
            this.webSocket = webSocket;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public WebSocket getWebSocket() {
            return webSocket;
        }

        public void setWebSocket(WebSocket webSocket) {
            this.webSocket = webSocket;
        }
    }
}
