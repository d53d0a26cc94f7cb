package com.yf.qinkeshi.view.wheelview;

import android.content.Context;

/**
 * Wheel items for the whole numbers minValue..maxValue, item 0 being minValue. Each is shown with
 * the given String.format pattern (null shows the plain number) followed by the label, if set:
 * with "%02d" and label "m", 5 shows as "05m".
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, 0, 0, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
