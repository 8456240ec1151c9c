package com.pelvovik.handler.task;

import com.pelvovik.model.CustomException;

/**
 * The end of a task: done, or failed with its code.
 */
public interface TaskListener {
    void complete();

    void error(CustomException e);
}
