// Stand-in for Play services' task completion source (obfuscated `l`, as GoogleApi.java names it):
// eR() is its task, which setResult or setException completes.
package com.google.android.gms.tasks;

public class l<TResult> {
    private final k<TResult> task = new k<>();

    public k<TResult> eR() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
