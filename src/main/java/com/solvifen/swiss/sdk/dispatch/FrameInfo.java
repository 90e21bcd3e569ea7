/*
 * Holds the fields decoded from one response frame; the initial values false, -1 and null mean
 * nothing has been decoded yet.
 */
package com.solvifen.swiss.sdk.dispatch;

import com.solvifen.swiss.sdk.core.model.CommandType;

public class FrameInfo {
    public boolean valid = false;
    public int frameLength = -1;
    public CommandType type = null;
    public int length = -1;
    public int subCode = -1;
}
