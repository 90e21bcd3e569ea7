package com.torbelio.voice.mobile.widget;

/**
 * Drag callbacks from a RangeSeekBarView for start, left change, right change and end.
 */
public interface RangeListener {

    void onRangeStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onLeftChanged(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onRightChanged(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onRangeEnd(RangeSeekBarView rangeSeekBarView, int index, float value);
}
