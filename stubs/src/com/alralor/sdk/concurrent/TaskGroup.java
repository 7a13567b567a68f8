package com.alralor.sdk.concurrent;

// Stands in for the maker's SDK task group: its tasks run one after another on one background
// thread, and the group fails on the first failure.

import java.util.ArrayList;
import java.util.List;

public class TaskGroup extends Task<Object> {

    private final List<Task<?>> mTasks = new ArrayList<Task<?>>();

    public TaskGroup() {
        super();
    }

    /** Queues a task; it runs when the group runs, after the tasks added before it. */
    public void addTask(Task<?> task) {
        synchronized (mTasks) {
            mTasks.add(task);
        }
    }

    /**
     * Runs the tasks in the order added. Each one's own callbacks hear its outcome; the first
     * failure stops the group and becomes the group's failure. The result is the number of tasks
     * run (0 for an empty group, which succeeds).
     */
    @Override
    protected Object run() throws Exception {
        List<Task<?>> tasks;
        synchronized (mTasks) {
            tasks = new ArrayList<Task<?>>(mTasks);
        }
        int done = 0;
        for (Task<?> task : tasks) {
            if (!task.claimStart()) {
                // already started on its own
                continue;
            }
            Error error = task.execute();
            if (error != null) {
                setError(error);
                return done;
            }
            done++;
            publishProgress(done);
        }
        return done;
    }
}
