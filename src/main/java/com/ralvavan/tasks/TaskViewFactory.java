package com.ralvavan.tasks;

import android.content.Context;

/**
 * Makes the view that shows the state of a task.
 */
public interface TaskViewFactory {

	public ITaskStatus create(Context context, Task<?, ?, ?> task);
}
