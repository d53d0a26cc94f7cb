/*
 * Tags an arbitrary object with one of three kinds (TYPE_GROUP 0, TYPE_CP 1 or TYPE_DEV 2),
 * letting one list hold entries of different kinds; nothing checks that viewObj matches type.
 */
package com.yf.qinkeshi.domain;

public class MixedItem {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CP = 1;
    public static final int TYPE_DEV = 2;
    private int type;
    private Object viewObj;

    public MixedItem() {
    }

    public MixedItem(int type, Object viewObj) {
        this.type = type;
        this.viewObj = viewObj;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getViewObj() {
        return viewObj;
    }

    public void setViewObj(Object viewObj) {
        this.viewObj = viewObj;
    }
}
