package com.elroza.andlib.x.tasker;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * compute runs on whichever thread calls run; every callback is routed to the main thread through
 * Tasker.runOnUiThread.
 */
public abstract class FutureTask<T> implements Runnable {

    private static final String TAG = "FutureTask";

    private final AtomicReference<Thread> thread = new AtomicReference<>();
    private final AtomicBoolean cancelled = new AtomicBoolean(false);


    final void cancel() {
        cancelled.set(true);
        // The interrupt reaches compute only if run has already recorded its thread; before that
        // only the flag is set.
        final Thread theThread = thread.get();
        if (theThread != null) {
            theThread.interrupt();
        }
        // need to run in UI Thread
        Tasker.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCancelled();
            }
        });
    }

    /**
     * @param values values
     */
    protected final void publishProgress(final Object... values) {
        Tasker.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onProgress(values);
            }
        });
    }


    public boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * <p>
     * worker->do
     * (可抛出异常)
     */
    @WorkerThread
    public abstract T  compute() throws Exception;

    @Override
    public final void run() {
        // A task cancelled before it runs does not compute; onCancelled is its only callback.
        if (isCancelled()) {
            return;
        }
        try {
            // Posted rather than run inline when run is off the main thread, so onPreExecute may
            // execute after compute has begun.
            Tasker.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPreExecute();
                }
            });

            // worker -> do
            thread.compareAndSet(null, Thread.currentThread());

            /// do Worker
            final T result = compute();

            // Once cancelled, the result is dropped and onCancelled is the only callback.
            if (!isCancelled()) {
                Tasker.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            }

        } catch (Throwable e) {
            // Catches Errors too; after cancellation, failures such as an interrupt caused by
            // cancel are not reported.
            if (!isCancelled()) {
                Tasker.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(e);
                    }
                });
            }
        } finally {
            // A cancel after this point finds no thread, so it cannot interrupt the pool thread's
            // next work.
            thread.set(null);
        }
    }

    /**
     * <p>
     * 主线程响应
     * 无论入参类型，如何强制转换 (所回调的类对象,要转换成对应的业务类型)
     *
     * @param result ...
     */
    @MainThread
    public abstract void onSuccess(T result);


    /**
     * worker运行前
     */
    @MainThread
    protected void onPreExecute() {
    }


    /**
     * worker 异常信息
     *
     * @param throwable throwable
     */
    @MainThread
    protected void onError(Throwable throwable) {
    }

    /**
     * 运行时
     * <p>
     *
     * @see #publishProgress(Object...)
     */
    @MainThread
    protected void onProgress(Object... values) {
    }

    /**
     * worker 被cancel回调
     */
    @MainThread
    protected void onCancelled() {
    }

}
