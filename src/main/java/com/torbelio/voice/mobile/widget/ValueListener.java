package com.torbelio.voice.mobile.widget;

public interface ValueListener {

    /**
     * Reports an offset for the given scope and index.
     */
    void onValueChanged(int scope, int index, float offset);

}
