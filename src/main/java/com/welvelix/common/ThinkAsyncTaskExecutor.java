package com.welvelix.common;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An async task executor built upon {@link AsyncTask}.
 */

public final class ThinkAsyncTaskExecutor {

    /**
     * The number of available processors.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The core pool size, CPU_COUNT + 1.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    /**
     * The maximum pool size.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * The specific thread factory.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Numbers threads from 1 in creation order so that each thread name is unique.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThinkAsyncTaskHighPriority #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * The work queue capacity of executor.
     */
    private static final int INITIAL_WORK_QUEUE_CAPACITY = 128;

    /**
     * keep 1 second for each idle thread
     */
    private static final long KEEP_ALIVE_TIME_SECOND = 1L;

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR;

    /**
     * The bounded work queue of the executor.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>(
            INITIAL_WORK_QUEUE_CAPACITY);

    static {
        // The work queue is bounded at 128, so extra threads up to the maximum start only once the
        // queue is full; further tasks are then rejected by the pool's default handler, which
        // throws.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME_SECOND,
                TimeUnit.SECONDS,
                WORK_QUEUE,
                THREAD_FACTORY);
    }

    /**
     * Convenience method to directly execute an {@link AsyncTask} on the
     * thread pool of this class.
     *
     * @param task The {@link AsyncTask} to execute.
     * @param <Result> The task's result.
     * @param <Params> The types of the parameters sent to the task upon execution.
     * @param params The parameters of the task.
     *
     * @return A reference to {@code task}.
     *
     * @throws IllegalArgumentException If task is null.
     */
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task,
            Params... params) {
        // Fails fast with a clear message instead of a later NullPointerException.
        if (task == null) {
            throw new IllegalArgumentException("task can not be null");
        }

        // executeOnExecutor allows one run per AsyncTask instance, so a reused task throws.
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        return task;
    }
}
