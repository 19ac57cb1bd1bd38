package com.ralvavan.tasks;

/**
 * What shows the state of a {@link Task}: its status and, on failure, the error message.
 */
public interface ITaskStatus {

	public void setStatus(ITaskView.TaskStatus status);

	public void setErrorMessage(String errorMessage);
}
