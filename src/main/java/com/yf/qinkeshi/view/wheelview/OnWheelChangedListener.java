package com.yf.qinkeshi.view.wheelview;

/**
 * Told when the current item of a WheelView changes, by a drag, a fling or setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
