// Stand-in for the EZVIZ SDK's ErrorInfo (com.videogo.errorlayer): what a player reports with a
// failure message (the field names are the SDK's, "sulution" included).
package com.videogo.errorlayer;

public class ErrorInfo {

    public int errorCode;
    public String moduleCode;
    public String description;
    public String sulution;

    public ErrorInfo(int errorCode, String moduleCode, String description, String sulution) {
        this.errorCode = errorCode;
        this.moduleCode = moduleCode;
        this.description = description;
        this.sulution = sulution;
    }

    @Override
    public String toString() {
        return errorCode + " " + description;
    }
}
