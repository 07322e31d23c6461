package com.moengage.core.executor;

import androidx.annotation.NonNull;

import com.moengage.core.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks tags of queued or running tasks so that unique tasks are not scheduled twice.
 */
public class TaskManager {

    /**
     * A plain HashSet with no locking; concurrent callers can race between isNotQueued and add.
     */
    public Set<String> tags;
    public static TaskManager instance;

    public TaskManager() {
        tags = new HashSet<>();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }

        return instance;
    }

    /**
     * Adds a Task to the beginning of queue
     *
     * @param task Instance of the task
     * @return True if task was added to the beginning of the queue else false.
     */
    public boolean addTaskToQueueBeginning(@NonNull ITask task) {

        // Check if task isNull
        if(task == null) {
            return false;
        }

        Logger.verbose("TaskManager addTaskToQueueBeginning() Trying to add " + task.getTaskTag() + " to the queue");
        // The check and the add are separate steps, so two threads can both pass the check for the
        // same unique tag.
        if (isNotQueued(task)) {
            Logger.verbose("TaskManager addTaskToQueueBeginning() " + task.getTaskTag() + " added to beginning of queue");
            // The tag is recorded before handing off so a repeat call sees it at once; for
            // non-unique tasks the duplicate tag collapses into one set entry.
            tags.add(task.getTaskTag());
            TaskProcessor.getInstance().addTaskToQueueBeginning(task);
            return true;
        }
        Logger.verbose("TaskManager addTaskToQueueBeginning() : Task is already queued. Cannot add it to queue.");
        return false;

    }

    /**
     * Determines if this task is available in queue or not
     * @param task Task in question.
     * @return False if the task is unique and a task with the same tag is already queued, else true.
     */
    public final boolean isNotQueued(ITask task)
    {
        // Non-unique tasks always pass, whatever tags are present.
        if(!task.isUnique()) {
            return true;
        }

        // A unique task is blocked while any task with the same tag is still listed, until
        // removeTaskFromList drops the tag.
        return !(tags.contains(task.getTaskTag()));
    }

    /**
     * Start a task without adding it to queue.
     * @param task Instance of the task
     * @return True if the task was started else false.
     */
    public boolean startTask(@NonNull ITask task) {
        if (task == null) {
            return false;
        }
        Logger.verbose("TaskManager startTask() : Try to start task " + task.getTaskTag());
        // Same rule as queueing: a unique task already queued cannot also be started directly.
        if (isNotQueued(task)) {
            Logger.verbose("TaskManager Starting task " + task.getTaskTag());
            tags.add(task.getTaskTag());
            TaskProcessor.getInstance().startTask(task);
            return true;
        }

        Logger.verbose("TaskManager startTask() : Cannot start task. Task is already in progress or queued. " + task.getTaskTag());
        return false;
    }

    /**
     * Tries to add a task to queue if possible
     * @param task Instance of the task
     * @return True if task was added to queue else false.
     */
    public boolean addTaskToQueue(@NonNull ITask task)
    {
        // Check if task isNull
        if(task == null) {
            return false;
        }

        Logger.verbose("TaskManager addTaskToQueue() Trying to add " + task.getTaskTag() + " to the queue");
        if(isNotQueued(task)) {
            Logger.verbose(task.getTaskTag() + " added to queue");
            tags.add(task.getTaskTag());
            TaskProcessor.getInstance().addTaskToQueue(task);
            return true;
        }

        Logger.verbose("TaskManager addTaskToQueue() Task is already queued. Cannot add it to queue. Task : " + task.getTaskTag());
        return false;
    }

    /**
     * Remove tag from the tagList
     * @param taskTag Tag of the task to remove
     */
    public void removeTaskFromList(String taskTag) {
        Logger.verbose("TaskManager removeTaskFromList() : Removing tag from list: " + taskTag);
        // Removing one tag clears it for every task sharing it, so a finished non-unique task can
        // unblock a unique one still running.
        tags.remove(taskTag);
    }
}
