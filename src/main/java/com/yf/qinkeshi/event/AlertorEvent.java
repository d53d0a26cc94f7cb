/*
 * Bundles an event-type string with a call message in small holder objects: one inner class wraps
 * a CallMessage and the other wraps a CallMessageIntranet, so either kind of message can be handed
 * on together with its label. Each is filled by its two-argument constructor and can be changed
 * later through setters. Neither checks its arguments, so null values pass straight through.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.callSystem.CallMessage;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;

/**
 * 调度报警消息事件
 */

public class AlertorEvent {
    /**
     * There is no no-argument constructor, so the type and the message must both be supplied when
     * the object is created.
     */
    public static class AlertorCallEvent {
        private String eventType;
        private CallMessage callMessage;

        public AlertorCallEvent(String eventType, CallMessage callMessage) {
            this.eventType = eventType;
            this.callMessage = callMessage;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public CallMessage getCallMessage() {
            return callMessage;
        }

        public void setCallMessage(CallMessage callMessage) {
            this.callMessage = callMessage;
        }
    }

    public static class AlertorCallEventIntranet {
        private String eventType;
        private CallMessageIntranet callMessageIntranet;

        public AlertorCallEventIntranet(String eventType, CallMessageIntranet callMessageIntranet) {
            this.eventType = eventType;
            this.callMessageIntranet = callMessageIntranet;
        }

        public String getEventType() {
            return eventType;
        }

        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public CallMessageIntranet getcallMessageIntranet() {
            return callMessageIntranet;
        }

        public void setcallMessageIntranet(CallMessageIntranet callMessageIntranet) {
            this.callMessageIntranet = callMessageIntranet;
        }
    }
}
