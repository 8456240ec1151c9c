/*
 * Keeps the list of running BaseTasks and posts TASK_ADD or TASK_REMOVE on taskLiveData when a
 * task is registered or unregistered; release cancels every task and clears the list without
 * posting anything.
 */
package com.pelvovik.handler.task;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * Task manager
 */
public class TaskViewModel extends AndroidViewModel {

    public final static String TASK_ADD = "add";
    public final static String TASK_REMOVE = "remove";
    private final ArrayList<BaseTask> taskList = new ArrayList<>();
    /**
     * Notifies task additions and removals
     */
    private final MutableLiveData<String> taskLiveData = new MutableLiveData<>();

    public TaskViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<String> getTaskLiveData() {
        return taskLiveData;
    }

    public ArrayList<BaseTask> getTaskList() {
        return taskList;
    }

    /**
     * Returns the most recently registered task still in the list, or null when the list is empty.
     */
    public BaseTask getLastTask() {
        if (taskList.size() > 0){
            return taskList.get(taskList.size() - 1);
        }
        return null;
    }

    public void release() {
        for (BaseTask baseTask : taskList) {
            baseTask.cancelTask();
        }
        taskList.clear();
    }

    public void registerTask(BaseTask task) {
        taskList.add(task);
        // postValue may be called from any thread; if several posts happen before the main thread
        // runs, observers see only the latest value.
        taskLiveData.postValue(TASK_ADD);
    }

    public void unRegisterTask(BaseTask task) {
        if (task != null) {
            task.cancelTask();
            taskList.remove(task);
        }
        // TASK_REMOVE is posted even when task is null and nothing was removed.
        taskLiveData.postValue(TASK_REMOVE);
    }

}
