package com.norridor.huibase.BaseAsyncManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norridor.huibase.BaseAction.BaseDataListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests one at a time, in the order they were submitted, on a single worker thread, and
 * delivers each result on the main thread. Delivery order therefore equals submission order.
 */
public class AsyncTaskManager {

    private static final String TAG = "AsyncTaskManager";

    private static AsyncTaskManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "huibase-request");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Raised by cancelRequest(); tasks submitted under an older value are dropped. */
    private final AtomicInteger generation = new AtomicInteger();

    private AsyncTaskManager() {
    }

    /** The app-wide manager (one worker thread for all screens). */
    public static synchronized AsyncTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new AsyncTaskManager();
        }
        return instance;
    }

    /**
     * Queues a request.
     *
     * @param requestCode passed back to every callback of {@code listener}
     * @param isModify    kept for the callers' signature; it does not change how the request runs
     */
    public void request(int requestCode, boolean isModify, BaseDataListener listener) {
        submit(requestCode, listener);
    }

    /**
     * Queues a request; {@code requestName} only labels it in the log.
     */
    public void request(String requestName, int requestCode, BaseDataListener listener) {
        Log.d(TAG, "request " + requestName + " (" + requestCode + ")");
        submit(requestCode, listener);
    }

    /**
     * Drops every request submitted so far: queued ones do not run, and a running one delivers
     * no result.
     */
    public void cancelRequest() {
        generation.incrementAndGet();
    }

    private void submit(final int requestCode, final BaseDataListener listener) {
        final int submittedIn = generation.get();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (submittedIn != generation.get()) {
                    return;
                }
                final AsyncResult asyncResult = new AsyncResult();
                Runnable delivery;
                try {
                    listener.doInBackground(requestCode, asyncResult);
                    final String text = asyncResult.toString();
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(requestCode, text);
                        }
                    };
                } catch (final Exception e) {
                    Log.w(TAG, "request " + requestCode + " failed", e);
                    final int state = e instanceof HttpException ? ((HttpException) e).getCode() : -1;
                    delivery = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(requestCode, state, e);
                        }
                    };
                }
                final Runnable deliver = delivery;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (submittedIn == generation.get()) {
                            deliver.run();
                        }
                    }
                });
            }
        });
    }
}
