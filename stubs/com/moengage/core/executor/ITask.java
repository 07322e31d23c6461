// Stand-in for MoEngage's ITask: a unit of background work with a tag.
package com.moengage.core.executor;

public interface ITask {
    void execute();

    String getTaskTag();

    boolean isUnique();
}
