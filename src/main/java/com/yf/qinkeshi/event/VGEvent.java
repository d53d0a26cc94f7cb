/*
 * Groups two holders. One pairs a message string with a VGCallInfo, and both must be given at
 * construction. The other wraps a single status string.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.VGCallInfo;

public class VGEvent {

    public static class VGCallEvent {

        private String msgContent;
        private VGCallInfo vgCallInfo;

        public VGCallEvent(String msgContent, VGCallInfo vgCallInfo) {
            this.msgContent = msgContent;
            this.vgCallInfo = vgCallInfo;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public VGCallInfo getVgCallInfo() {
            return vgCallInfo;
        }

        public void setVgCallInfo(VGCallInfo vgCallInfo) {
            this.vgCallInfo = vgCallInfo;
        }
    }

    public static class VGP2pKeyStatusEvent {

        /**
         * The connection status is kept as a String, not a boolean, so readers compare its text.
         */
        private String isConnected;

        public VGP2pKeyStatusEvent(String isConnected) {
            this.isConnected = isConnected;
        }

        public String getIsConnected() {
            return isConnected;
        }

        public void setIsConnected(String isConnected) {
            this.isConnected = isConnected;
        }
    }
}
