// Stand-in for MoEngage's TaskProcessor: runs tasks one at a time on a single background thread, front of the queue first.
package com.moengage.core.executor;

import com.moengage.core.Logger;
import com.moengage.core.logger.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class TaskProcessor {
    private static final TaskProcessor INSTANCE = new TaskProcessor();
    private final LinkedBlockingDeque<ITask> queue = new LinkedBlockingDeque<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MoEngageTaskProcessor");
        t.setDaemon(true);
        return t;
    });

    private TaskProcessor() {
    }

    public static TaskProcessor getInstance() {
        return INSTANCE;
    }

    public void addTaskToQueue(ITask task) {
        queue.addLast(task);
        executor.execute(this::runNext);
    }

    public void addTaskToQueueBeginning(ITask task) {
        queue.addFirst(task);
        executor.execute(this::runNext);
    }

    public void startTask(ITask task) {
        addTaskToQueueBeginning(task);
    }

    private void runNext() {
        ITask task = queue.pollFirst();
        if (task == null) {
            return;
        }
        try {
            task.execute();
        } catch (Exception e) {
            Logger.debug("TaskProcessor runNext() : " + task.getTaskTag() + " failed: " + LogUtils.getStackTrace(e));
        } finally {
            TaskManager.getInstance().removeTaskFromList(task.getTaskTag());
        }
    }
}
