package com.yf.qinkeshi.domain;

/**
 * The session the server opens at sign-in (userAuthenticate.json, JSON text parsed with Gson):
 * sessionId goes with every later request, expiredTime is how long it still lasts in ms.
 */
public class SessionInfo {
    private String sessionId;
    private long expiredTime;

    public SessionInfo() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
