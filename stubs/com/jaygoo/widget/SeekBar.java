/*
 * Stand-in for jaygoo's SeekBar, which no registry here serves: one thumb of a RangeSeekBar, its
 * value and the label drawn above it. Only the members that this app calls.
 */
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar rangeSeekBar;
    float value;
    String indicatorText;

    SeekBar(RangeSeekBar rangeSeekBar) {
        this.rangeSeekBar = rangeSeekBar;
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        rangeSeekBar.invalidate();
    }
}
