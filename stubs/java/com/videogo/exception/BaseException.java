// Stand-in for the EZVIZ SDK's BaseException (com.videogo.exception), which no registry serves:
// an error answered by the camera cloud, with its error code.
package com.videogo.exception;

public class BaseException extends Exception {

    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
