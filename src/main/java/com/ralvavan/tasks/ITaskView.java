package com.ralvavan.tasks;

import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IView;

/**
 * Interface for an Android view of a {@link Task}.
 * 
 * 
 */
public interface ITaskView<Progress> extends IView, ITaskStatus {

	/**
	 * Update UI regarding task progress {@link Progress}
	 */
	public void setProgress(Progress progress);
	
	/**
	 * Update UI regarding global task progress {@link GlobalProgress}
	 */
	public void setProgress(GlobalProgress progress);

	/**
	 * Set the cancel listener to call when user request the cancellation of the
	 * task
	 */
	public void setCancelListener(SimpleEvent event);

	/**
	 * Set the task id to cancel when user request the cancellation of the task
	 */
	public void setTaskId(Long id);

	/**
	 * Set the presenter
	 */
	public void setPresenter(Object presenter);

	/**
	 * ALLCOMPLETED is listed apart from COMPLETED, one status after another.
	 */
	public enum TaskStatus {
		PENDING, RUNNING, COMPLETED, ALLCOMPLETED, CANCELLED, FAILED
	}
}
