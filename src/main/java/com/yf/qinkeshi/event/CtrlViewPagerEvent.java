package com.yf.qinkeshi.event;

/**
 * Carries one flag read by getScrollble.
 */
public class CtrlViewPagerEvent {
    /**
     * False until setScrollble is called; no constructor takes it.
     */
    private boolean isScrollble = false;

    public void setScrollble(boolean isScrollble) {
        this.isScrollble = isScrollble;
    }

    public boolean getScrollble() {
        return isScrollble;
    }
}
