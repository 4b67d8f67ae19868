package com.welvelix.common.async;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The TaskManager keeps weak references to running tasks, keyed by task id.
 * It is a singleton instance.
 */
public class TaskManager {

    //========================================================================================
    // Instance
    //========================================================================================

    private static TaskManager instance;

    /** Gets the singleton instance of this class. */
    public static TaskManager getInstance() {
        // Lazily created; the second null check inside the lock stops two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    //========================================================================================
    // Objects
    //========================================================================================

    /** The map of tasks. */
    public Map<String,WeakReference<CancelableTask>> tasks;

    //========================================================================================
    // Constructors
    //========================================================================================

    /** Creates a new task manager. */
    private TaskManager() {
        // Entries are weak references and are removed only in onPostExecute, so get() on an entry
        // can return null after the task is collected.
        tasks = new HashMap<>();
    }
}
