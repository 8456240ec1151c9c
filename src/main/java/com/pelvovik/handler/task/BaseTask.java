package com.pelvovik.handler.task;

/**
 * A background job of the editor (e.g. auto subtitles) that the task list runs and can cancel.
 */
public interface BaseTask {
    String getName();

    /** Starts the job; its end is told to the listener given by addState. */
    boolean startTask();

    void cancelTask();

    void addState(TaskListener listener);

    boolean isCancel();
}
