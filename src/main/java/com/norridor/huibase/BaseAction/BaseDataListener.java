package com.norridor.huibase.BaseAction;

import com.norridor.huibase.BaseAsyncManager.AsyncResult;
import com.norridor.huibase.BaseAsyncManager.HttpException;

/**
 * Callbacks of a request run by {@link com.norridor.huibase.BaseAsyncManager.AsyncTaskManager}:
 * doInBackground runs on the worker thread, onSuccess/onFailure on the main thread.
 */
public interface BaseDataListener {

    /**
     * @param requestCode the code given to request(...)
     * @param result      the reply text (never null)
     */
    void onSuccess(int requestCode, Object result);

    /**
     * @param requestCode the code given to request(...)
     * @param state       the HTTP status of a failed reply, or -1 when there was none
     * @param result      the exception that ended the request
     */
    void onFailure(int requestCode, int state, Object result);

    /**
     * Does the blocking work of the request, normally one
     * {@link BasePresenter#requestTunaiCardPostHttpData} call that fills {@code result}.
     */
    void doInBackground(int requestCode, AsyncResult result) throws HttpException;
}
