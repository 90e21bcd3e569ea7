/*
 * Common operations the UI uses to start, take over, stop and query an audio or video recording.
 */
package com.solvifen.recorder;

public interface RecordController {
    String getAudioMode();

    boolean startRecord(int resolution);

    boolean takeOverRecord();

    void stop();

    void setAccompanimentPath(String accompanimentPath);

    long getRecordedTime();

    boolean isRecording();

    String getFilePath();

    void onFileSaved(String fileName, long filesize);
}
