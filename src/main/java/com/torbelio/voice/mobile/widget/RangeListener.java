package com.torbelio.voice.mobile.widget;

/**
 * Drag callbacks from a RangeSeekBarView for start, thumb moved, thumb pressed and end.
 */
public interface RangeListener {

    void onRangeStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onThumbMoved(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onThumbPressed(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onRangeEnd(RangeSeekBarView rangeSeekBarView, int index, float value);
}
