package com.yf.qinkeshi.view.wheelview;

/**
 * Told when the user starts moving a WheelView and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
