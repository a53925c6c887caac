package com.norridor.huibase.BaseAsyncManager;

/**
 * Holds the reply of one request: filled by BasePresenter in doInBackground and handed to
 * onSuccess as its text.
 */
public class AsyncResult {

    /** The reply text. */
    private String result;

    public void setResult(String result) {
        this.result = result;
    }

    /** The reply text, or "" when there is none. */
    @Override
    public String toString() {
        return result == null ? "" : result;
    }
}
