// Stand-in for Play Core's com.google.android.play.core.tasks.Task (no registry serves Play Core):
// a task that has already completed successfully when it is handed out, so each listener runs at
// once.
package com.google.android.play.core.tasks;

public class Task<ResultT> {

    private final ResultT result;

    private Task(ResultT result) {
        this.result = result;
    }

    /** A task that has completed successfully with the given result. */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<ResultT>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<ResultT> listener) {
        listener.onSuccess(result);
        return this;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
