package com.welvelix.common.async;

/**
 * A long-running task whose running state can be queried.
 */
public interface CancelableTask {

    /**
     * Reports whether the task's work is still in progress.
     */
    boolean isRunning();
}
