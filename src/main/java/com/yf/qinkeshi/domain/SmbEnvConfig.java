/*
 * Holds three lists of strings offered as the mattress type, thickness and size choices, stored
 * under the SmbEnvConfig table name.
 */
package com.yf.qinkeshi.domain;

import java.util.List;

public class SmbEnvConfig {
    public static final String TBL_NAME = "SmbEnvConfig";

    /**
     * Each list stays null until its setter is called, and each getter returns the stored list
     * itself.
     */
    private List<String> mattressType;
    private List<String> mattressThickness;
    private List<String> mattressSize;

    public List<String> getMattressType() {
        return mattressType;
    }

    public void setMattressType(List<String> mattressType) {
        this.mattressType = mattressType;
    }

    public List<String> getMattressThickness() {
        return mattressThickness;
    }

    public void setMattressThickness(List<String> mattressThickness) {
        this.mattressThickness = mattressThickness;
    }

    public List<String> getMattressSize() {
        return mattressSize;
    }

    public void setMattressSize(List<String> mattressSize) {
        this.mattressSize = mattressSize;
    }
}
