package com.solvifen.service;

/**
 * Whether a recording is running, shared by the service and the screens.
 */
public class RecordState {

    public enum RecordStatus {
        START, STOP
    }

    public static RecordStatus recordStatus = RecordStatus.STOP;
}
