// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis: a value axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean customMin;
    private float axisMinValue;

    /** Fixes the bottom of the value range. */
    public void setAxisMinValue(float min) {
        customMin = true;
        axisMinValue = min;
    }

    public boolean hasCustomMin() {
        return customMin;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
