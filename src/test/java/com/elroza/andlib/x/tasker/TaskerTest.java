/*
 * Runs FutureTask subclasses through Tasker and records which thread computed, which thread
 * reported, and the reported result or throwable. Two tests wait with TestApp.idleUntil for work
 * executed by Tasker to report back on the main thread; the other two call run() directly to check
 * cancelling before the work starts and cancelling after it has finished.
 */
package com.elroza.andlib.x.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.elroza.andlib.x.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskerTest {

    /**
     * JUnit creates a new instance per test, so these references start empty in every test.
     */
    private final AtomicReference<Thread> worker = new AtomicReference<>();
    private final AtomicReference<Thread> reporter = new AtomicReference<>();
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    /**
     * Builds a task that returns "done", or throws the given failure when it is not null,
     * recording the computing and reporting threads in the shared references.
     */
    private FutureTask<String> task(final RuntimeException failure) {
        return new FutureTask<String>() {
            @Override
            public String compute() {
                worker.set(Thread.currentThread());
                if (failure != null) {
                    throw failure;
                }
                return "done";
            }

            @Override
            public void onSuccess(String result) {
                reporter.set(Thread.currentThread());
                outcome.set(result);
            }

            @Override
            protected void onError(Throwable throwable) {
                reporter.set(Thread.currentThread());
                outcome.set(throwable);
            }
        };
    }

    @Test
    public void workRunsOffTheMainThreadAndReportsOnIt() throws Exception {
        Tasker.execute(task(null));
        TestApp.idleUntil(() -> outcome.get() != null);
        assertEquals("done", outcome.get());
        // Computation ran off the main thread while the report ran on it.
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertSame(Looper.getMainLooper().getThread(), reporter.get());
    }

    @Test
    public void failedWorkReportsItsErrorOnTheMainThread() throws Exception {
        RuntimeException failure = new IllegalStateException("boom");
        Tasker.execute(task(failure));
        TestApp.idleUntil(() -> outcome.get() != null);
        // onError receives the thrown object itself, not a wrapper around it.
        assertSame(failure, outcome.get());
        assertSame(Looper.getMainLooper().getThread(), reporter.get());
    }

    @Test
    public void aTaskCancelledBeforeItRunsDoesNotCompute() {
        FutureTask<String> task = task(null);
        // Cancelled before run, so running it on the test thread and idling the looper must not
        // call compute or any callback.
        Tasker.cancelTask(task);
        task.run();
        ShadowLooper.idleMainLooper();
        assertTrue(task.isCancelled());
        assertNull(worker.get());
        assertNull(outcome.get());
    }

    @Test
    public void cancellingAFinishedTaskInterruptsNoThread() {
        FutureTask<String> task = task(null);
        // Runs on the test thread; outcome already holds "done" afterwards without any explicit
        // looper idle.
        task.run();
        Tasker.cancelTask(task);
        assertEquals("done", outcome.get());
        // Thread.interrupted checks and clears the test thread's flag, showing that cancelling the
        // finished task interrupted nothing.
        assertFalse(Thread.interrupted());
    }
}
