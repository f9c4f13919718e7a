/*
 * Static scheduling helpers backed by a lazily created singleton that owns the executors and the
 * cache of named handlers. FutureTask work goes to the parallel executor, the serial executor or a
 * timeout pool, and the task routes its callbacks back through runOnUiThread, which posts to a
 * shared main-Looper TaskUIHandler. executeWithTimeout pairs each task with a watcher on the same
 * pool that cancels the task when it overruns. Delayed variants use a fresh Timer to hand work to
 * the parallel executor later, and named handlers give each key its own HandlerThread.
 */
package com.elroza.andlib.x.tasker;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 任务调度工具
 *
 */
public final class Tasker {

    private static final String TAG = "Tasker";
    private static final ThreadFactory THREAD_FACTORY;
    // 命名Handler缓存
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    // 并行线程池
    private Executor parallelExecutor;
    // 单个线程池
    private Executor serialExecutor;
    /**
     * Timeout pool: zero core threads and a SynchronousQueue, so each submit goes straight to an
     * idle thread or starts a new one, up to MAX_POOL_SIZE (CPU_COUNT * 2 + 1, e.g. 17 on 8
     * cores), after which ThreadPoolExecutor's default policy rejects it; idle threads end after
     * 60 seconds. Each executeWithTimeout call holds two threads, task and watcher.
     */
    private ExecutorService executorService;
    /**
     * On 8 cores CORE_POOL_SIZE is max(2, min(7, 4)) = 4; on 2 cores it is max(2, min(1, 4)) = 2.
     */
    private static final int CPU_COUNT;
    // 核心线程池
    private static final int CORE_POOL_SIZE;
    // 最大线程数
    private static final int MAX_POOL_SIZE;
    // 60秒不接触释放
    private static final int KEEP_ALIVE_SECONDS = 60;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built Tasker.
     */
    private static volatile Tasker instance;
    private static Handler uiHandler;



    //  初始化 CPU核心数 

    static {
        // 核心数 量
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        // 最小2线 & 2-4核心 -1
        CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

        // core *2 +1
        MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
        THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread thread = new Thread(r, "<-- FutureTask --> :  timeoutThread #" + threadCount.getAndIncrement());
                thread.setPriority(Thread.MAX_PRIORITY);
                return thread;
            }
        };
    }


    /**
     * 私有实
     *
     */
    private Tasker() {
        parallelExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask.SERIAL_EXECUTOR runs one runnable at a time in submission order, on threads of
        // AsyncTask's parallel pool.
        serialExecutor = AsyncTask.SERIAL_EXECUTOR;
        // 线程池释放 (int corePoolSize,int maximumPoolSize,long keepAliveTime, TimeUnit unit,BlockingQueue<Runnable> workQueue,ThreadFactory threadFactory)
        // 0: 核心池数量 ; ? :  最大池数量 ;  60 :task60秒不接触释放 ;
        executorService = new ThreadPoolExecutor(0, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY);
    }

    /**
     * 工作在子线程 - 核心池中 (核心池随对象数新增,而新增池 )
     *
     */
    public static void execute(@NonNull FutureTask<?> task) {
        getInstance().parallelExecutor.execute(task);
    }


    public static Handler getUiHandler() {
        if (uiHandler == null) {
            synchronized (AsyncTask.class) {
                if (uiHandler == null) {
                    uiHandler = new TaskUIHandler(Looper.getMainLooper());
                }
            }
        }
        return uiHandler;
    }

    /**
     * 获取实例
     *
     * @return
     */
    private static Tasker getInstance() {
        if (instance == null) {
            synchronized (Tasker.class) {
                if (instance == null) {
                    instance = new Tasker();
                }
            }
        }
        return instance;
    }

    /**
     * 主线程运行
     *
     * @param action 存在worker-do create Task Thread -> callback from main
     */
    public static void runOnUiThread(@NonNull Runnable action) {
        // On the main thread the action runs before this returns; elsewhere it is only posted, so
        // a worker continues without waiting, e.g. FutureTask.run may start compute while its
        // onPreExecute is still queued.
        if (!isMainThread()) {
            getUiHandler().post(action);
        } else {
            action.run();
        }
    }

    /**
     * 添加timeOut任务超期
     * tag: 异步任务不再关注
     */
    public static void executeWithTimeout(@NonNull final FutureTask<?> task, final long timeout) {
        // The task goes in through submit so the watcher below has a Future to wait on.
        final Future<?> future = getInstance().executorService.submit(task);
        getInstance().executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns normally if the task ends within timeout milliseconds. With timeout
                    // 500 and a compute of 800 ms, TimeoutException arrives at 500, cancel is
                    // posted, and when compute returns FutureTask sees the cancelled flag and
                    // skips onSuccess.
                    future.get(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
                    // cancel interrupts the worker if it is still computing and posts onCancelled;
                    // the Future itself is not cancelled, so a compute that ignores interrupts
                    // runs to its end.
                    if (!task.isCancelled()) {
                        Tasker.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                task.cancel();
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 工作在子线程 - 单线程池
     * 当前串行任务无回调
     */
    @MainThread
    public static void executeSerial(@NonNull Runnable r) {
        getInstance().serialExecutor.execute(r);
    }


    /**
     * 主线程延迟2 (反弹)
     *
     * @param task        task
     * @param delayMillis delayMillis
     */
    public static void postDelayed2(@NonNull Runnable task, long delayMillis) {
        getUiHandler().postDelayed(task, delayMillis);
    }


    public static boolean isMainThread() {
        // True only on the thread of the main Looper, since the UI handler is always built on
        // Looper.getMainLooper().
        return Thread.currentThread() == getUiHandler().getLooper().getThread();
    }

    /**
     * 设置并行task
     *
     * @param parallelExecutor parallelExecutor
     */
    public static void setParallelExecutor(Executor parallelExecutor) {
        getInstance().parallelExecutor = parallelExecutor;
    }


    /**
     * 串行任务
     * (可定时、可循环)
     * （非共享线程池）
     *
     * @param task task
     */
    @MainThread
    public static void executeSerialTask(@NonNull FutureTask<?> task) {
        getInstance().serialExecutor.execute(task);
    }


    /**
     * 并发执行任务
     * 宿主需自行处理调度器
     *
     * @param r r
     */
    public static void executeParallel(@NonNull Runnable r) {
        getInstance().parallelExecutor.execute(r);
    }

    /**
     * 从主线程移除回调
     *
     */
    public static void removeFromMainThread(Runnable task) {
        // The UI handler is searched from any thread: runOnUiThread and postDelayed2 post there.
        getUiHandler().removeCallbacks(task);
    }


    /**
     * 并行被延迟
     *
     * @param taskRunnable taskRunnable
     * @param delayTime    delayTime
     */
    // 并行被延迟
    public static void executeParallelDelayed(@NonNull final Runnable taskRunnable, long delayTime) {
        try {
            if (delayTime <= 0) {
                executeParallel(taskRunnable);
            } else {
                // 隔多久 执行一次worker任务
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Each call makes its own Timer, which fires once and only hands the
                        // runnable to the parallel executor.
                        executeParallel(taskRunnable);
                    }
                }, delayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟执行(并行)
     *
     * @param futureTask futureTask
     * @param delayTime  delayTime
     */
    public static void executeDelayed(@NonNull final FutureTask<?> futureTask, long delayTime) {
        try {
            if (delayTime <= 0) {
                execute(futureTask);
            } else {
                // 隔多久 执行一次worker任务
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        execute(futureTask);
                    }
                }, delayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * inner handler
     * 任务cancel
     *
     * @param task task
     */
    public static void cancelTask(@NonNull FutureTask task) {
        // The check keeps a repeated cancelTask from interrupting again and posting onCancelled a
        // second time.
        if (!task.isCancelled()) {
            task.cancel();
        }
    }

    /**
     * synchronized so two callers asking for the same new name cannot each start a HandlerThread;
     * the handler stays cached, so later calls with that name reuse it.
     */
    public static synchronized Handler getNamedHandler(@NonNull String worker) {
        if (getInstance().handlers.containsKey(worker)) {
            return getInstance().handlers.get(worker);
        } else {
            HandlerThread handlerThread = new HandlerThread(worker, Thread.MAX_PRIORITY);
            // Started before getLooper, which blocks until the thread has prepared its Looper.
            handlerThread.start();
            TaskUIHandler handler = new TaskUIHandler(handlerThread.getLooper());
            getInstance().handlers.put(worker, handler);
            return handler;
        }
    }

    /***
     * 移除回调:主线程时从主线程Handler移除,否则从key对应的Handler移除
     * @param key
     * @param task
     */
    public static void removeCallbacks2(@NonNull String key, Runnable task) {
        // The branch follows the calling thread, not where the runnable was posted: from the main
        // thread, key is ignored and only the UI handler is searched.
        if (isMainThread()) {
            getUiHandler().removeCallbacks(task);
        } else {
            if (getInstance().handlers.containsKey(key) && getInstance().handlers.get(key) != null) {
                getInstance().handlers.get(key).removeCallbacks(task);
            }
        }
    }
}
